package com.dorvira.entity;

import java.io.Serializable;

public class UserAddress implements Serializable {
	private static final long serialVersionUID = 1L;
	private String addressId;
	private String receiveName;
	private String receivePhone;
	private String provinceName;
	private String cityName;
	private String areaName;
	private String areaId;
	private String addressDetail;
	private String sort;
	private String isChoose;

	public String getAddressId() {
		return addressId;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public String getReceivePhone() {
		return receivePhone;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getIsChoose() {
		return isChoose;
	}
}
