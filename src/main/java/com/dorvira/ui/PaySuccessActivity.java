/*
 * Confirmation screen shown after payment, with a custom action bar and two buttons. One opens
 * HomeActivity and closes this screen; the other only closes it.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class PaySuccessActivity extends BaseActivity implements
		OnClickListener {
	private Button goShopping_pay_success,xiadan_pay_success;
	private ImageView iv_back;
	private TextView iv_zhuce_btn;
	private TextView action_title;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the custom action bar view before the layout. onStart later reads its back
		// button, title and right button.
		initCustomActionBar();
		setContentView(R.layout.pay_success_layout);
		init();
		addListeners();
	}

	private void addListeners() {
		goShopping_pay_success.setOnClickListener(this);
		xiadan_pay_success.setOnClickListener(this);
	}

	private void init() {
		goShopping_pay_success = (Button) findViewById(R.id.goShopping_pay_success);
		xiadan_pay_success = (Button) findViewById(R.id.xiadan_pay_success);
	}
	
	/**
	 * Runs on every start, so it fetches the action bar views again, hides the right button,
	 * titles the screen and makes back close it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		iv_back = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
		action_title.setText("下单成功");
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initCustomActionBar() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}

	/**
	 * Clicks from any other view are ignored, since the switch has no default.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goShopping_pay_success:
			toActivity(this, HomeActivity.class, null);
			finish();
			break;
		case R.id.xiadan_pay_success:
			finish();
			break;
		}
	}
}
