/*
 * Serializable record of one step in a parcel's tracking history, holding its status text, time
 * and address, each as a String with a getter and setter.
 */
package com.dorvira.entity;

import java.io.Serializable;

/**
 * 物流每一步的状况描述 和所在地点，以及时间
 *
 */
public class ExpDetailBean implements Serializable{

	/**
	 * 序列化支持
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * //描述的是物流包裹已经到达那个地方
	 */
	private String expStatus;
	
	/*描述信息到达的时间*/
	private String expTime; 
	
	/*描述的是详细公司名称*/
	private String expDetailAddress;

	public String getExpStatus() {
		return expStatus;
	}

	public void setExpStatus(String expStatus) {
		this.expStatus = expStatus;
	}

	public String getExpTime() {
		return expTime;
	}

	public void setExpTime(String expTime) {
		this.expTime = expTime;
	}

	public String getExpDetailAddress() {
		return expDetailAddress;
	}

	public void setExpDetailAddress(String expDetailAddress) {
		this.expDetailAddress = expDetailAddress;
	}

	/**
	 * Static accessor for the serialization version constant; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
