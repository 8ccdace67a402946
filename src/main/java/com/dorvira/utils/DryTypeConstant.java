/*
 * Holds string codes PT01 to PT06 for six dry-goods categories, with each category's Chinese name
 * beside its constant.
 */
package com.dorvira.utils;

/**
 * 干货类名常量
 * 
 * 
 */
public class DryTypeConstant {
	public static final String SHANGYI = "PT01";// 上衣
	public static final String XIAZHUANG = "PT02";// 下装
	public static final String JIAJU = "PT03";// 家居
	public static final String HUNQING = "PT04";// 婚庆
	public static final String CHESHI = "PT05";// 车饰
	public static final String XIANGBAO = "PT06";// 箱包
}
