package com.dorvira.entity;

public class AddressRemoveBean {
	private String code;

	public String getCode() {
		return code;
	}
}
