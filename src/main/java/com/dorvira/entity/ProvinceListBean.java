package com.dorvira.entity;

public class ProvinceListBean {
	private String provinceId;
	private String provinceName;

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
