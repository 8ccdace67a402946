package com.dorvira.entity;

public class RefreashTokenBean {
	private String token;

	public String getToken() {
		return token;
	}
}
