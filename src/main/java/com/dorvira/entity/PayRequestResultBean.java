package com.dorvira.entity;

public class PayRequestResultBean {
	private String code;
	private String payId;
	private String payVoucher;
	private String payStatus;

	public String getCode() {
		return code;
	}

	public String getPayId() {
		return payId;
	}

	public String getPayVoucher() {
		return payVoucher;
	}

	public String getPayStatus() {
		return payStatus;
	}
}
