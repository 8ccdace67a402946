package com.dorvira.entity;

import java.io.Serializable;
import java.util.List;

public class CityBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String provinceId;
	private String provinceName;
	private List<CityListBean> cityList;

	public String getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public List<CityListBean> getCityList() {
		return cityList;
	}
}
