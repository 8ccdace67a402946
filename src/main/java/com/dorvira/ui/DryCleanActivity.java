/*
 * Category menu with a custom action bar. Six text buttons each open DryListActivity with a "type"
 * extra holding one of the codes PT01 to PT06, and the back arrow finishes the screen. Category
 * listeners are set once in onCreate. The back arrow's listener is set in onStart, where the
 * action bar views are looked up.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class  DryCleanActivity extends BaseActivity implements View.OnClickListener{
     private ActionBar actionBar;
     private ImageView iv_back;
	 private TextView iv_zhuce_btn;
	 private TextView action_title;
	 private TextView shangzhuang;
	 private TextView xiazhuang;
	 private TextView hungqing;
	 private TextView jiaju;
	 private TextView cheshi;
	 private TextView xiangbao;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.dry_clean_layout);
	 initCustomActionBar();
	 init();
	addListeners();
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Looked up on every start, and only after initCustomActionBar has installed
		// actionbar_layout, so this step requires a non-null actionBar.
		iv_back = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView)actionBar.getCustomView().findViewById(R.id.action_title);
		action_title.setText("干洗");
		iv_back.setOnClickListener(this);
	}


	private void addListeners() {
		shangzhuang.setOnClickListener(this);
		xiazhuang.setOnClickListener(this);
		hungqing.setOnClickListener(this);
	    jiaju.setOnClickListener(this);
	    cheshi.setOnClickListener(this);
	    xiangbao.setOnClickListener(this);
	}

	private void initCustomActionBar() {
       // getActionBar returns null when the window has no action bar; in that case no custom view
       // is installed.
       actionBar = getActionBar();
	   if(actionBar!=null){
		   actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		   actionBar.setDisplayShowCustomEnabled(true);
		   actionBar.setCustomView(R.layout.actionbar_layout);
	   }
	}
  
	private void init() {
		shangzhuang = (TextView) findViewById(R.id.shangzhuang);
		xiazhuang = (TextView) findViewById(R.id.xiazhuang);
		hungqing = (TextView) findViewById(R.id.hungqing);
		jiaju = (TextView) findViewById(R.id.jiaju);
	    cheshi = (TextView) findViewById(R.id.cheshi);
	    xiangbao = (TextView) findViewById(R.id.xiangbao);
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.shangzhuang:
			toActivity(this, DryListActivity.class, createBundle("PT01"));
			break;
		case R.id.xiazhuang:
			toActivity(this, DryListActivity.class, createBundle("PT02"));
			break;
		// Codes do not follow declaration order: hungqing sends PT04 and jiaju sends PT03, so
		// check each case when reordering.
		case R.id.hungqing:
			toActivity(this, DryListActivity.class, createBundle("PT04"));
			break;
		case R.id.jiaju:
			toActivity(this, DryListActivity.class, createBundle("PT03"));
			break;
		case R.id.cheshi:
			toActivity(this, DryListActivity.class, createBundle("PT05"));
			break;
		case R.id.xiangbao:
			toActivity(this, DryListActivity.class, createBundle("PT06"));
			break;
		default:
			break;
		}
		
	}

	/**
	 * A fresh Bundle per click whose only entry is "type".
	 */
	private Bundle createBundle(String type) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		return bundle;
	}
}
