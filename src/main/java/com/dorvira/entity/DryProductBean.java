package com.dorvira.entity;

import java.io.Serializable;

public class DryProductBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String productId;
	private String name;
	private String pic;
	private String price;
	private String oldPrice;
	private String remark;
	private int count;

	public String getProductId() {
		return productId;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getRemark() {
		return remark;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
