/*
 * Delivers a refreshed token; the shown implementations store it and retry.
 */
package com.dorvira.net;

import com.dorvira.entity.RefreashTokenBean;

public interface RefreashTokenCallBack {
	public void onRefreashToken(RefreashTokenBean refreashTokenBean);
}
