/*
 * Creates a parcel-send order for the address passed in as "selectUserAddress" and shows its
 * details. onCreate reads that address, fills the contact, phone and address text, and at once
 * runs AsynHttpFaKuaiDiOlder, which writes the returned order id into olderNo. The send button
 * sets AppContext.toWhere to "fajian" and, when the network is available, fetches the user's
 * address list: a non-empty list opens MorenAddressActivity and closes this screen, an empty one
 * opens InputActivity. An "E005" reply in either task refreshes the token, and a matching callback
 * re-runs that same task.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.app.AppContext;
import com.dorvira.entity.ExpressCreateBean;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.entity.UserAddress;
import com.dorvira.entity.UserAddressList;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.widget.SpotsDialog;

public class FaKuaiDiOlderActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView olderNo, expressLianxiren, expressTel, expressAdd,
			iv_zhuce_btn, action_title;
	private ImageView iv_back;
	private Button back_btn, fajian_exp_btn;
	private ActionBar actionBar;
	/**
	 * Must come from the launching intent; bindText and the order request both read it.
	 */
	private UserAddress userAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fakuaidi_older_layout);
		initCustomActionBar();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userAddress = (UserAddress) bundle
					.getSerializable("selectUserAddress");
		}
		init();
		// bindText has to follow init because it writes into the views init looks up.
		bindText();
		addListeners();
		// The order is created once per onCreate, not on each resume.
		new AsynHttpFaKuaiDiOlder().execute();
	}

	private void addListeners() {
		back_btn.setOnClickListener(this);
		fajian_exp_btn.setOnClickListener(this);
	}

	private void bindText() {
		expressLianxiren.setText(userAddress.getReceiveName());
		expressTel.setText(userAddress.getReceivePhone());
		// Parts are joined with no separator, so city "A", area "B" and detail "C" show as "ABC".
		expressAdd.setText(userAddress.getCityName() + userAddress.getAreaName()
				+ userAddress.getAddressDetail());
	};

	private void init() {
		olderNo = (TextView) findViewById(R.id.olderNo);
		expressLianxiren = (TextView) findViewById(R.id.expressLianxiren);
		expressTel = (TextView) findViewById(R.id.expressTel);
		expressAdd = (TextView) findViewById(R.id.expressAdd);
		back_btn = (Button) findViewById(R.id.back_btn);
		fajian_exp_btn = (Button) findViewById(R.id.fajian_exp_btn);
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
		iv_back = (ImageView) actionBar.getCustomView().findViewById(
				R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(
				R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.action_title);
		action_title.setText("快递订单");
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.fajian_exp_btn:
			// The flag is set before the network check, so it changes even when no request is
			// sent.
			AppContext.toWhere = "fajian";
			if (AppContext.isNetworkAvailable(FaKuaiDiOlderActivity.this)) {
				new AsynHttpAddressRequest().execute();
			} else {
				Toast.makeText(FaKuaiDiOlderActivity.this, "请检查您的网络是否链接正常",
						Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}

	}

	public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() {
		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			new AsynHttpFaKuaiDiOlder().execute();
		}
	};

	public RefreashTokenCallBack mCallBackExp = new RefreashTokenCallBack() {
		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			// Repeats only the address-list request, not the order creation.
			new AsynHttpAddressRequest().execute();
		}
	};

	class AsynHttpAddressRequest extends AsyncTask<String, String, String> {
		private SpotsDialog dialog = new SpotsDialog(FaKuaiDiOlderActivity.this);
		private UserAddressList userAddressList;

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = HttpManager
					.AddressList(AppContext.token, "");
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null response skips parsing and shows the connection toast.
			if (result != null) {
				Gson gson = new Gson();
				userAddressList = gson
						.fromJson(result, UserAddressList.class);
				Bundle bun = new Bundle();
				if (userAddressList != null && userAddressList.getCode().equals("0000")) {
					if (userAddressList.getAddressList() != null
							&& userAddressList.getAddressList().size() > 0) {
						bun.putSerializable("userAddressList", userAddressList);
						toActivity(FaKuaiDiOlderActivity.this,
								MorenAddressActivity.class, bun);
						// Only the non-empty branch closes this screen; after opening
						// InputActivity this activity stays on the back stack.
						finish();
					} else {
						toActivity(FaKuaiDiOlderActivity.this,
								InputActivity.class, null);
					}
				} else if (userAddressList != null && userAddressList.getCode().equals("E005")) {
					// token expired: refresh it, the callback repeats the request
					String refreashToken = getSharedPreferences("accountInfo",
							Context.MODE_PRIVATE).getString("refreshToken",
							null);
					AppContext.refreashToken = refreashToken;
					HttpManager.getRefreashToken(mCallBackExp);
				} else {
					Toast.makeText(FaKuaiDiOlderActivity.this, "网络访问失败",
							Toast.LENGTH_LONG).show();
				}
				// Runs after every branch, including the token refresh, so the spinner never
				// outlives the task; the isShowing guard avoids a redundant dismiss.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} else {
				Toast.makeText(FaKuaiDiOlderActivity.this, "请检查您的网络是否链接正常",
						Toast.LENGTH_LONG).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		}
	}

	class AsynHttpFaKuaiDiOlder extends AsyncTask<String, String, String> {
		private SpotsDialog dialog = new SpotsDialog(FaKuaiDiOlderActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = HttpManager
					.expressCreate(AppContext.token,
							userAddress.getAddressId(), "");
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			ExpressCreateBean bean = gson.fromJson(result,
					ExpressCreateBean.class);
			if (bean != null) {
				if (bean.getCode().equals("0000")) {
					olderNo.setText(bean.getOrderId());
					// Dismissed here and checked again at the end, where isShowing is then false,
					// so the success path dismisses once.
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} else if (bean.getCode().equals("E005")) {
					// token expired: refresh it, the callback repeats the order creation
					String refreashToken = getSharedPreferences("accountInfo",
							Context.MODE_PRIVATE).getString("refreshToken",
							null);
					AppContext.refreashToken = refreashToken;
					// mCallBack, not mCallBackExp, is used so that the refresh repeats the order
					// creation.
					HttpManager.getRefreashToken(mCallBack);
				} else {
					Toast.makeText(FaKuaiDiOlderActivity.this, "网络访问失败",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(FaKuaiDiOlderActivity.this, "请检查您的网络是否链接正常",
						Toast.LENGTH_LONG).show();
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
