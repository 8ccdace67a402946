package com.dorvira.entity;

public class AliasHistoryResultBean {
	private String code;

	public String getCode() {
		return code;
	}
}
