package com.dorvira.entity;

public class RemoveHistoryResultBean {
	private String code;

	public String getCode() {
		return code;
	}
}
