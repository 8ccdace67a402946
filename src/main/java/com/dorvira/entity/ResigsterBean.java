package com.dorvira.entity;

public class ResigsterBean {
	private String code;

	public String getCode() {
		return code;
	}
}
