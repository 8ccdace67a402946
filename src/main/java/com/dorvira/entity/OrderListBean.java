package com.dorvira.entity;

import java.util.List;

public class OrderListBean {
	private String code;
	private List<Order> orderList;

	public String getCode() {
		return code;
	}

	public List<Order> getOrderList() {
		return orderList;
	}
}
