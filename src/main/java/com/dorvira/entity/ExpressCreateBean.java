package com.dorvira.entity;

public class ExpressCreateBean {
	private String code;
	private String orderId;

	public String getCode() {
		return code;
	}

	public String getOrderId() {
		return orderId;
	}
}
