/*
 * Shows the dry-cleaning cart held in the shared list AppContext.DryCleanCartBeans, totals it, and
 * starts placing an order. onCreate builds the custom action bar and binds the list view to a
 * DryCartAdapter over that same list. It then writes the whole-yuan total into
 * AppContext.totalPrice and the price label. Pressing the order button with a non-empty cart runs
 * AsynHttpAddressRequest, which fetches the user's addresses, opens MorenAddressActivity with them
 * and closes this screen. An "E005" reply reloads the saved refresh token, asks for a new token
 * and reruns the same task from a RefreashTokenCallBack. AsynHttpDryCleanOlder creates the order
 * from AppContext.selectUserAddress and the total, then opens PayActivity.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.adapter.DryCartAdapter;
import com.dorvira.app.AppContext;
import com.dorvira.callback.DryCleanCartCallBack;
import com.dorvira.entity.DryCleanOlderResultBean;
import com.dorvira.entity.DryProductBean;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.entity.UserAddressList;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.widget.SpotsDialog;

import java.util.List;

public class DryCleanCartActivity extends BaseActivity implements DryCleanCartCallBack,View.OnClickListener{
	
	private String dryType;
	private ActionBar actionBar;
	private ImageView iv_back;
	private TextView iv_zhuce_btn;
	private TextView action_title;
	private ListView dry_clean_cart_lv;
	private Button goShopping;
	private Button xiadan;
	private DryCartAdapter adapter;
	/**
	 * Holds the same list object the adapter was given, so the order check and the total see
	 * exactly the rows the list view shows.
	 */
	private List<DryProductBean> cartProducts;
	/**
	 * Shows the cart total followed by "元".
	 */
	private TextView cartTotalPrice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dry_clean_cart_layout);
		initCustomActionBar();
		// The adapter has to exist before init(), which attaches it to the list view.
		adapter = new DryCartAdapter(DryCleanCartActivity.this, AppContext.DryCleanCartBeans);
		cartProducts = AppContext.DryCleanCartBeans;
		init();
		addListeners();
		// Must run after init(), because it writes into cartTotalPrice, which init() looks up.
		productTotalPrice();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Relies on initCustomActionBar having installed actionbar_layout in onCreate, since the
		// back, register and title views are looked up in that custom view on every start.
		iv_back = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
		action_title.setText("干洗车");
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initCustomActionBar() {
		actionBar = getActionBar();
		if (actionBar!= null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}
	private void addListeners() {
		goShopping.setOnClickListener(this);
		xiadan.setOnClickListener(this);
	}
	private void init() {
		dry_clean_cart_lv = (ListView) findViewById(R.id.dry_clean_cart_lvs);
		goShopping = (Button) findViewById(R.id.goShopping);
		xiadan = (Button) findViewById(R.id.xiadan);
		cartTotalPrice = (TextView) findViewById(R.id.cartTotalPrice);
		dry_clean_cart_lv.setAdapter(adapter);
	}

	@Override
	public void clothesNumber(Integer clothesNumber) {
	}
	@Override
	public void clothesTotalPrice(Integer totalPrices) {
		// Kept in AppContext so the order request and the PayActivity bundle use the same figure
		// the label shows.
		AppContext.totalPrice = totalPrices;
		cartTotalPrice.setText(totalPrices+"元");
	}

	@Override
	public void setDryCleanCartBean(List<DryProductBean> DryCleanCartBeans) {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goShopping:    //继续购物
			finish();
			break;
		case R.id.xiadan:  //立即下单
			// A null or empty cart gets a toast and sends no request.
			if (cartProducts != null && cartProducts.size()>0) {
				new AsynHttpAddressRequest().execute();
			} else {
				Toast.makeText(DryCleanCartActivity.this, "您还没有选择商品，不能下单", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	/**
	 * 订单创建异步请求
	 */
	class AsynHttpDryCleanOlder extends AsyncTask<String, String, String> {

		private SpotsDialog dialog;

		public AsynHttpDryCleanOlder() {
			dialog = new SpotsDialog(DryCleanCartActivity.this);
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Gson gson = new Gson();
			// Sends the token, the selected address id, the whole cart serialized as a JSON array
			// and the total as text; it needs a user address already selected in AppContext.
			String response = HttpManager.dryCleanOlderCreate(AppContext.token, "", AppContext.selectUserAddress.getAddressId(), gson.toJson(cartProducts), AppContext.totalPrice+"", "");
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			Gson gson = new Gson();
			// Gson gives null for a null or empty response, and then neither branch runs.
			DryCleanOlderResultBean orderResult = gson.fromJson(result, DryCleanOlderResultBean.class);
			if (orderResult != null) {
				// On "0000" the PayActivity bundle carries the total, order type "OT02" and the
				// order id from the server.
				if (orderResult.getCode().equals("0000")) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					Bundle bundle = new Bundle();
					bundle.putString("totalPrice", AppContext.totalPrice+"");
					bundle.putString("orderType", "OT02");
					bundle.putString("orderId", orderResult.getOrderId());
					toActivity(DryCleanCartActivity.this, PayActivity.class, bundle);
				} else if(orderResult.getCode().equals("E005")){   //token过期
					// The stored refresh token is copied into AppContext.refreashToken before the
					// refresh call; mCallBack then retries this order with the new token.
					SharedPreferences sp = getSharedPreferences("accountInfo", MODE_PRIVATE);
					String refreashToken = sp.getString("refreshToken", null);
					AppContext.refreashToken = refreashToken;
					HttpManager.getRefreashToken(mCallBack);
				}
			}
		}
	}
	/**
	 * Stores the refreshed token and starts a fresh order-creation task, because an AsyncTask
	 * instance can run only once.
	 */
	public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() {
		
		@Override
		public void onRefreashToken(RefreashTokenBean bean) {
			AppContext.token =bean.getToken();
			new AsynHttpDryCleanOlder().execute();	
		}
	};
	public RefreashTokenCallBack mCallBack_ = new RefreashTokenCallBack() {
		
		@Override
		public void onRefreashToken(RefreashTokenBean bean) {
			AppContext.token =bean.getToken();
			new AsynHttpDryCleanOlder().execute();	
		}
	};
	
	class AsynHttpAddressRequest extends AsyncTask<String, String, String> {

		private UserAddressList userAddressList;
		private SpotsDialog dialog;

		public AsynHttpAddressRequest() {
			dialog = new SpotsDialog(DryCleanCartActivity.this);
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = HttpManager.AddressList(AppContext.token, "");
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			userAddressList = gson.fromJson(result, UserAddressList.class);
				Bundle bun = new Bundle();
				// On success the whole parsed list goes to the next screen under
				// "userAddressList", and this cart screen finishes.
				if(userAddressList != null && userAddressList.getCode().equals("0000")){
					bun.putSerializable("userAddressList", userAddressList);
					toActivity(DryCleanCartActivity.this, MorenAddressActivity.class, bun);
					finish();
				} else if (userAddressList != null && userAddressList.getCode().equals("E005")) {   //token过期
					SharedPreferences sp = getSharedPreferences("accountInfo", MODE_PRIVATE);
					String refreashToken = sp.getString("refreshToken", null);
					AppContext.refreashToken = refreashToken;
					HttpManager.getRefreashToken(mCallBackRef);
				}else {
					Toast.makeText(DryCleanCartActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();
				}
			// Runs after every branch, so the dialog closes whatever the outcome.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	/**
	 * Retries the address request with the refreshed token, again through a new task instance.
	 */
	public RefreashTokenCallBack mCallBackRef = new RefreashTokenCallBack() {
		
		@Override
		public void onRefreashToken(RefreashTokenBean bean) {
			AppContext.token =bean.getToken();
			new AsynHttpAddressRequest().execute();	
		}
	};
	/**
	 * 商品总价的运算
	 */
	private void productTotalPrice() {
		// Reset to 0 first, so calling this again recomputes the total instead of adding to the
		// old one.
		AppContext.totalPrice = 0;
		for (int i = 0; i < cartProducts.size(); i++) {
			DryProductBean cartBean = cartProducts.get(i);
			String price = cartBean.getPrice();
			// Only the part before a "." is kept. Example: "25.50" becomes 25, and with count 3
			// the item adds 75; a price without "." is taken whole.
			int indexOf = price.indexOf(".");
			String clothesPrice_ = indexOf < 0 ? price : price.substring(0, indexOf);
			int prices = Integer.parseInt(clothesPrice_);
			// Example: items "10" with count 2 and "5.9" with count 1 give 20 + 5 = 25.
			AppContext.totalPrice = (AppContext.totalPrice + cartBean.getCount()*prices);
		}
		cartTotalPrice.setText(AppContext.totalPrice+"元");
	}
}
