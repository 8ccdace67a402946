package com.dorvira.entity;

import java.util.List;

public class BannerListBean {
	private String code;
	private List<BannerListItem> bannerList;

	public String getCode() {
		return code;
	}

	public List<BannerListItem> getBannerList() {
		return bannerList;
	}
}
