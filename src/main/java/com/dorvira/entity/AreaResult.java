package com.dorvira.entity;

public class AreaResult {
	private String code;
	private ProvinceBean region;

	public String getCode() {
		return code;
	}

	public ProvinceBean getRegion() {
		return region;
	}
}
