/*
 * Shows dry_clean_cart_layout with its ListView backed by a DryCartAdapter created with null data;
 * this class never fills or updates that adapter.
 */
package com.dorvira.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.dorvira.adapter.DryCartAdapter;

public class  CleanMLGB extends Activity{
	
	private ListView dry_clean_cart_lv;
	private DryCartAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dry_clean_cart_layout);
		dry_clean_cart_lv = (ListView) findViewById(R.id.dry_clean_cart_lvs);
		adapter = new DryCartAdapter(this, null);
		dry_clean_cart_lv.setAdapter(adapter);
	}
	
}
