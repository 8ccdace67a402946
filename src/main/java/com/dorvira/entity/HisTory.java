/*
 * Serializable holder for expressNumber, exName, exTel, errCode and alias strings plus a list of
 * ExpData entries, each with a plain getter and setter.
 */
package com.dorvira.entity;

import java.io.Serializable;
import java.util.List;

public class HisTory implements Serializable{
	/**
	 *序列化支持 
	 */
	private static final long serialVersionUID = 1L;
	private String expressNumber;
	private String exName;
	private String exTel;
	
	
	/**
	 * errCode is a String, so callers compare it as text rather than as a number.
	 */
	private String errCode;
	private String alias;
	
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getErrCode() {
		return errCode;
	}
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
	/**
	 * The list reference is stored and returned as given, so a caller that changes the list
	 * changes this object's data.
	 */
	private List<ExpData> data;
	
	public List<ExpData> getData() {
		return data;
	}
	public void setData(List<ExpData> data) {
		this.data = data;
	}
	public String getExpressNumber() {
		return expressNumber;
	}
	public void setExpressNumber(String expressNumber) {
		this.expressNumber = expressNumber;
	}
	public String getExName() {
		return exName;
	}
	public void setExName(String exName) {
		this.exName = exName;
	}
	public String getExTel() {
		return exTel;
	}
	public void setExTel(String exTel) {
		this.exTel = exTel;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
