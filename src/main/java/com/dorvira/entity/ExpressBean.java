package com.dorvira.entity;

import java.util.List;

public class ExpressBean {
	private String code;
	private String exName;
	private String expressNumber;
	private List<ExpData> data;

	public String getCode() {
		return code;
	}

	public String getExName() {
		return exName;
	}

	public String getExpressNumber() {
		return expressNumber;
	}

	public List<ExpData> getData() {
		return data;
	}
}
