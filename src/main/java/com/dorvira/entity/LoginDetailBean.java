package com.dorvira.entity;

public class LoginDetailBean {
	private String code;
	private String token;
	private String refreshToken;
	private String phoneNumber;

	public String getCode() {
		return code;
	}

	public String getToken() {
		return token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
