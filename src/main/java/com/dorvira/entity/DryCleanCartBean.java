/*
 * Serializable holder for a single list of DryCleanBean items, exposed through a plain getter and
 * setter so the whole list can travel as one object.
 */
package com.dorvira.entity;

import java.io.Serializable;
import java.util.List;

public class DryCleanCartBean implements Serializable {

	/**
	 * 干洗购物车实体类
	 */
	private static final long serialVersionUID = 1L;
	private List<DryCleanBean> DryCleanCartBeans;

	public List<DryCleanBean> getDryCleanCartBeans() {
		return DryCleanCartBeans;
	}

	public void setDryCleanCartBeans(List<DryCleanBean> dryCleanCartBeans) {
		DryCleanCartBeans = dryCleanCartBeans;
	}
	
}
