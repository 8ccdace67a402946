package com.dorvira.entity;

public class AddressAddBean {
	private String code;

	public String getCode() {
		return code;
	}
}
