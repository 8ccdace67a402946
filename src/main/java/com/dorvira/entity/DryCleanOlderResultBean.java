package com.dorvira.entity;

public class DryCleanOlderResultBean {
	private String code;
	private String orderId;

	public String getCode() {
		return code;
	}

	public String getOrderId() {
		return orderId;
	}
}
