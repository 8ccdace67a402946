package com.dorvira.entity;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private String orderId;
	private String orderType;
	private String payStatus;
	private String payChannel;
	private String orderAmount;
	private String createTime;
	private String sendName;
	private String sendPhone;
	private String sendAdress;
	private String receiveName;
	private String receivePhone;
	private String receiveAdress;
	private String expressNumber;
	private String goodsName;
	private String saleUserName;
	private List<DryProductBean> productList;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSendName() {
		return sendName;
	}

	public String getSendPhone() {
		return sendPhone;
	}

	public String getSendAdress() {
		return sendAdress;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public String getReceivePhone() {
		return receivePhone;
	}

	public String getReceiveAdress() {
		return receiveAdress;
	}

	public String getExpressNumber() {
		return expressNumber;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getSaleUserName() {
		return saleUserName;
	}

	public List<DryProductBean> getProductList() {
		return productList;
	}
}
