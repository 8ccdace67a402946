package com.dorvira.entity;

public class AddressUpdateBean {
	private String code;

	public String getCode() {
		return code;
	}
}
