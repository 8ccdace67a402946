/*
 * Acts as a menu of the user's account sections, with an action bar that shows only a title. Each
 * handled row first writes a static marker that the next screen reads: HomeActivity.isFromWhat for
 * the order and query screens, or AppContext.toWhere for the address picker. It then opens that
 * screen and finishes this one.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvira.app.AppContext;

public class MyBeeActivity extends BaseActivity implements OnClickListener{
	
	private ActionBar actionBar;
	private RelativeLayout myExp;
	private RelativeLayout myQueryExp;
	private RelativeLayout myDryClean;
	private RelativeLayout myAddress;
	private RelativeLayout myServiceTel;
	
	private ImageView iv_back;
	private TextView iv_zhuce_btn;
	private TextView action_title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bee_layout);
		initCustomActionBar();
		init();
		addListeners();
	}
	
	private void addListeners() {
		myExp.setOnClickListener(this);
		myQueryExp.setOnClickListener(this);
		myDryClean.setOnClickListener(this);
		myAddress.setOnClickListener(this);
		// myServiceTel gets this listener, but onClick has no case for its id, so a tap falls
		// through to default.
		myServiceTel.setOnClickListener(this);
	}
	
	private void initCustomActionBar() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		iv_back = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_back);
		// The back button is hidden but still given this activity's listener. onClick has no case
		// for it, so a tap does nothing.
		iv_back.setVisibility(View.INVISIBLE);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		
		action_title = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
		action_title.setText("我的小蜜蜂");
		
		iv_back.setOnClickListener(this);
	}
	
	private void init() {
		myExp = (RelativeLayout) findViewById(R.id.myExp);
		myQueryExp = (RelativeLayout) findViewById(R.id.myQueryExp);
		myDryClean = (RelativeLayout) findViewById(R.id.myDryClean);
		myAddress = (RelativeLayout) findViewById(R.id.myAddress);
		myServiceTel = (RelativeLayout) findViewById(R.id.myServiceTel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myExp:
			// MyExpActivity reads isFromWhat to choose its title and order type, so the marker
			// must be set before that screen starts. "myExp" and "myDryClean" open the same
			// activity with different lists.
			HomeActivity.isFromWhat = "myExp";
			toActivity(MyBeeActivity.this, MyExpActivity.class, null);
			finish();
			break;
		case R.id.myQueryExp:
			HomeActivity.isFromWhat = "myQueryExp";
			toActivity(MyBeeActivity.this, ExpressQueryActivity.class, null);
			finish();
			break;
		case R.id.myDryClean:
			HomeActivity.isFromWhat = "myDryClean";
			toActivity(MyBeeActivity.this, MyExpActivity.class, null);
			finish();
			break;
		case R.id.myAddress:
			// toWhere is also read by MorenAddressActivity to pick its next step, so this replaces
			// any order-flow value such as "fajian" or "ganxi".
			AppContext.toWhere = "myAddress";
			toActivity(MyBeeActivity.this, ChooseAdressActivity.class, null);
			finish();
			break;
		default:
			break;
		}
	}

}
