/*
 * Plain data holder for one dry-clean category entry, with getters and setters; every field,
 * including prices, counts and the total, is a String.
 */
package com.dorvira.entity;

public class DryCleanPinleiBean {
	/**
	 * 干洗品类的实体类
	 */
	String ivPinleiIcon;
	String pinleiName;
	/**
	 * Fields have package access, so classes in com.dorvira.entity can read them without the
	 * accessors; numeric values must be parsed by callers before any arithmetic.
	 */
	String benDianPrice;
	String yuanjia;
	String clothesNum;
	String ganxiType;
	String totalPrice;
	
	public String getIvPinleiIcon() {
		return ivPinleiIcon;
	}
	public void setIvPinleiIcon(String ivPinleiIcon) {
		this.ivPinleiIcon = ivPinleiIcon;
	}
	public String getPinleiName() {
		return pinleiName;
	}
	public void setPinleiName(String pinleiName) {
		this.pinleiName = pinleiName;
	}
	public String getBenDianPrice() {
		return benDianPrice;
	}
	public void setBenDianPrice(String benDianPrice) {
		this.benDianPrice = benDianPrice;
	}
	public String getYuanjia() {
		return yuanjia;
	}
	public void setYuanjia(String yuanjia) {
		this.yuanjia = yuanjia;
	}
	public String getClothesNum() {
		return clothesNum;
	}
	public void setClothesNum(String clothesNum) {
		this.clothesNum = clothesNum;
	}
	public String getGanxiType() {
		return ganxiType;
	}
	public void setGanxiType(String ganxiType) {
		this.ganxiType = ganxiType;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	
}
