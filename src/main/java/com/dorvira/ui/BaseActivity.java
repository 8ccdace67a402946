/*
 * Base screen adding toActivity, which starts toCls from fromCls with an explicit intent and
 * attaches bun as extras only when it is non-null.
 */
package com.dorvira.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class  BaseActivity extends FragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    public  void toActivity(Context fromCls, Class<?> toCls,Bundle bun){
		Intent intent = new Intent(fromCls,toCls);
		if(bun!=null){
			intent.putExtras(bun);
		}
		startActivity(intent);
	}
	
}
