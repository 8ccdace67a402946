package com.dorvira.callback;

import com.dorvira.entity.DryProductBean;

import java.util.List;

/*
 * 干洗购物车的数据回调
 */
public interface DryCleanCartCallBack {
	/*
	 * 设置数据集
	 */
	public void setDryCleanCartBean(List<DryProductBean> DryCleanCartBean);

	/*
	 * 干洗是一共消费了多少钱，提供给干洗购物车的主页面
	 */
	public void clothesTotalPrice(Integer clothesNumber);

	/*
	 * 消费品的总件数，提供给干洗购物车的主页面
	 */
	public void clothesNumber(Integer clothesNumber);
}
