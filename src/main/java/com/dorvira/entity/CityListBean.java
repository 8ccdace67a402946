package com.dorvira.entity;

import java.io.Serializable;
import java.util.List;

public class CityListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cityId;
	private String cityName;
	private List<AreaItemDetailBean> areaList;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public List<AreaItemDetailBean> getAreaList() {
		return areaList;
	}
}
