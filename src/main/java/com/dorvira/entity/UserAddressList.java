package com.dorvira.entity;

import java.io.Serializable;
import java.util.List;

public class UserAddressList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private List<UserAddress> addressList;

	public String getCode() {
		return code;
	}

	public List<UserAddress> getAddressList() {
		return addressList;
	}
}
