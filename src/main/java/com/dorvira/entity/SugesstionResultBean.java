package com.dorvira.entity;

public class SugesstionResultBean {
	private String code;

	public String getCode() {
		return code;
	}
}
