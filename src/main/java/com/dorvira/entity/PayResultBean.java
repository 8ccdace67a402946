package com.dorvira.entity;

public class PayResultBean {
	private String code;

	public String getCode() {
		return code;
	}
}
