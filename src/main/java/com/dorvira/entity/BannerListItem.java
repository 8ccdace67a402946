package com.dorvira.entity;

public class BannerListItem {
	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}
}
