package com.dorvira.entity;

public class ModifyPassWordResultBean {
	private String code;

	public String getCode() {
		return code;
	}
}
