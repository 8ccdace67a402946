/*
 * Serializable wrapper around a list of CityBean entries. The fixed serialVersionUID keeps saved
 * or sent instances compatible while the class fields stay the same.
 */
package com.dorvira.entity;

import java.io.Serializable;
import java.util.List;

public class ProvinceBean implements Serializable{

	private static final long serialVersionUID = 993497720831330513L;
	private List<CityBean> provinceList;
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public List<CityBean> getProvinceList() {
		return provinceList;
	}
	public void setProvinceList(List<CityBean> provinceList) {
		this.provinceList = provinceList;
	}
	
	
}
