/*
 * Shows the user's default delivery address and then either passes it on for a courier order or
 * creates a dry-clean order with it. onCreate takes the UserAddressList from the intent extras,
 * and findSortData picks the address whose sort is "1", storing it in both sortAddress and
 * AppContext.selectUserAddress; init then fills the contact views from it. On the order button,
 * AppContext.toWhere decides the path: "fajian" hands the address to the next screen, and "ganxi"
 * starts AsynHttpDryCleanOlder. That task sends the cart and total price from AppContext and, on a
 * "0000" reply, opens PayActivity with the new order id. An "E005" reply refreshes the token and
 * reruns the order request through mCallBack.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvira.app.AppContext;
import com.dorvira.entity.DryCleanOlderResultBean;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.entity.UserAddress;
import com.dorvira.entity.UserAddressList;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.widget.SpotsDialog;

import java.util.List;

public class MorenAddressActivity extends BaseActivity implements OnClickListener{

	
	private ActionBar actionBar;
	private ImageView iv_back;
	private TextView iv_zhuce_btn;
	private TextView action_title;
	private TextView moreContacts;
	private TextView lianxirenTel;
	private TextView lianxirenAddress;
	private Button chooseAdd;
	private Button xiadan_exp_tv;
	
	private UserAddressList userAddressList;
	private List<UserAddress> userAllAddress;
	private UserAddress sortAddress;
	
	/**
	 * Stores the refreshed token in AppContext before rerunning the order, because doInBackground
	 * reads the token from there.
	 */
	public RefreashTokenCallBack mCallBack= new RefreashTokenCallBack(){

		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			new AsynHttpDryCleanOlder().execute();
		}
		
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moren_choose_address_layout);
		Bundle bun = getIntent().getExtras();
		if(bun != null) {
			// If no extras are passed, sortAddress stays null and the contact views keep their
			// layout text.
			userAddressList = (UserAddressList) bun.getSerializable("userAddressList");
			userAllAddress = userAddressList.getAddressList();
			findSortData();
		}
		initCustomActionBar();
		init();
		addListeners();
	}
	
	/**
	 * The loop scans the whole list without stopping, so if several addresses have sort "1" the
	 * last one wins. If none does, sortAddress stays null and AppContext.selectUserAddress keeps
	 * whatever value it had before.
	 */
	public void findSortData() {
		for(UserAddress address : userAllAddress) {
			if(address.getSort().equals("1")) {
				sortAddress = address;
				AppContext.selectUserAddress = address;
			}
		}
	}
	
	private void init() {
		moreContacts = (TextView) findViewById(R.id.moreContacts);
		lianxirenTel = (TextView) findViewById(R.id.lianxirenTel);
		lianxirenAddress = (TextView)findViewById(R.id.lianxirenAddress);
		chooseAdd = (Button) findViewById(R.id.chooseAdd);
		xiadan_exp_tv = (Button) findViewById(R.id.xiadan_exp_tv);
		if(sortAddress != null) {
			moreContacts.setText(sortAddress.getReceiveName());
			lianxirenTel.setText(sortAddress.getReceivePhone());
			// The full address is built by joining province, city, area and detail with no
			// separators.
			lianxirenAddress.setText(sortAddress.getProvinceName() + sortAddress.getCityName() + sortAddress.getAreaName() + sortAddress.getAddressDetail());
		}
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
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		
		action_title = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
		action_title.setText("选择地址");
		
		// The back button is routed through onClick, where the R.id.iv_back case finishes the
		// screen.
		iv_back.setOnClickListener(this);
	}
	
	private void addListeners() {
		chooseAdd.setOnClickListener(this);
		xiadan_exp_tv.setOnClickListener(this);
	}

	class AsynHttpDryCleanOlder extends AsyncTask<String, String, String>{

		private SpotsDialog dialog = new SpotsDialog(MorenAddressActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			Gson gson = new Gson();
			// The cart goes out as JSON and the total as text. The address comes from
			// AppContext.selectUserAddress, not sortAddress, so the order uses whatever address
			// was last stored there.
			String response =HttpManager.dryCleanOlderCreate(AppContext.token, "", AppContext.selectUserAddress.getAddressId(),
					gson.toJson(AppContext.DryCleanCartBeans), AppContext.totalPrice + "", "");
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			DryCleanOlderResultBean bean = gson.fromJson(result, DryCleanOlderResultBean.class);
			if(bean != null) {
				if(bean.getCode().equals("0000")) {
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
					Bundle bundle = new Bundle();
					// PayActivity gets the same total that was sent with the order, plus order
					// type "OT02" and the id the server returned.
					bundle.putString("totalPrice", AppContext.totalPrice + "");
					bundle.putString("orderType", "OT02");
					bundle.putString("orderId", bean.getOrderId());
					toActivity(MorenAddressActivity.this, PayActivity.class, bundle);
					finish();
				}else if(bean.getCode().equals("E005")) {
					SharedPreferences sp = getSharedPreferences("accountInfo", MODE_PRIVATE);
					String refreashToken = sp.getString("refreshToken", null);
					AppContext.refreashToken = refreashToken;
					HttpManager.getRefreashToken(mCallBack);
				}
			}
			// Every outcome reaches this dismiss, including a null bean or an unhandled code. An
			// E005 retry shows its own dialog from a new task.
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.chooseAdd:
			// The address picker replaces this screen instead of returning a result to it.
			toActivity(this, ChooseAdressActivity.class, null);
			finish();
			break;
		case R.id.xiadan_exp_tv:
			// toWhere picks the next step. "fajian" hands sortAddress to FaKuaiDiOlderActivity,
			// "ganxi" creates the order here, and any other value, or no address to use, does nothing.
			if(AppContext.toWhere.equals("fajian") && sortAddress != null) {
				Bundle bunle = new Bundle();
				bunle.putSerializable("selectUserAddress", sortAddress);
				toActivity(this, FaKuaiDiOlderActivity.class, bunle);
				finish();
			}else if(AppContext.toWhere.equals("ganxi") && AppContext.selectUserAddress != null) {
				new AsynHttpDryCleanOlder().execute();
			}
			break;
		default:
			break;
		}
	}

}
