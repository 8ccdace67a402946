package com.dorvira.entity;

import java.util.List;

public class ExpHistory {
	private String code;
	private List<HisTory> historyList;

	public String getCode() {
		return code;
	}

	public List<HisTory> getHistoryList() {
		return historyList;
	}
}
