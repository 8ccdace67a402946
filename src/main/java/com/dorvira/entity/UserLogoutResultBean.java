package com.dorvira.entity;

public class UserLogoutResultBean {
	private String code;

	public String getCode() {
		return code;
	}
}
