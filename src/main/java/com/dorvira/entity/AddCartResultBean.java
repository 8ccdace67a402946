package com.dorvira.entity;

public class AddCartResultBean {
	private String code;

	public String getCode() {
		return code;
	}
}
