package com.dorvira.entity;

import java.io.Serializable;
import java.util.List;

public class DryCleanBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private List<DryProductBean> productList;

	public String getCode() {
		return code;
	}

	public List<DryProductBean> getProductList() {
		return productList;
	}
}
