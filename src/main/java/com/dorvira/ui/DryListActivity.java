/*
 * Lists the dry-cleaning products for the category code passed in the launching intent under
 * "type", fetching them on a background task and showing them through DryListAdapter. Quantities
 * already in the shared cart (AppContext.DryCleanCartBeans) are copied onto products with the same
 * id, and ids queued in AppContext.deletes are reset to zero, all in checkCartData, which runs on
 * each onStart and after each successful fetch. A red badge in the action bar shows the summed
 * cart count and opens the cart screen; the adapter reports cart changes back through
 * setDryCleanCartBean. A response code of "E005" refreshes the token, after which mCallBack stores
 * it and repeats the fetch.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.adapter.DryListAdapter;
import com.dorvira.app.AppContext;
import com.dorvira.callback.DryCleanCartCallBack;
import com.dorvira.entity.DryCleanBean;
import com.dorvira.entity.DryProductBean;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.widget.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 干洗列表
 */
public class DryListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, DryCleanCartCallBack {
	private ListView ganxi_zhu_list_lv;
	private DryListAdapter dryCleanAdapter;
	private Bundle bundle;
	/**
	 * Holds the raw category code until init replaces it with the display label used as the action
	 * bar title.
	 */
	private String type;// 类型
	private ImageView iv_back;
	private ImageView iv_cart_btn;
	private TextView tv_red;
	private TextView iv_zhuce_btn;
	private TextView action_title;
	private ActionBar actionBar;
	/**
	 * Sum of getCount over the cart beans, shown on the badge.
	 */
	private int count;
	/**
	 * Starts empty so checkCartData can run before the first fetch returns; a successful fetch
	 * replaces it with the server's list.
	 */
	private List<DryProductBean> productList = new ArrayList<DryProductBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ganxi_zhu_list_layout);
		initCustomActionBar();
		bundle = getIntent().getExtras();
		// Starts before init() runs, but onPostExecute is delivered on the main thread only after
		// onCreate returns, so dryCleanAdapter exists by the time the result is handled.
		new AsynHttpDryCleanProductRequest().execute(bundle.getString("type"));
		init();
		addListerers();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The views are looked up in the custom view that initCustomActionBar installed, so this
		// relies on that action bar being present.
		iv_back = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_back);
		iv_cart_btn = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_cart_btn);
		iv_cart_btn.setVisibility(View.VISIBLE);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		tv_red = (TextView) actionBar.getCustomView().findViewById(R.id.tv_red);
		iv_zhuce_btn.setVisibility(View.GONE);
		iv_cart_btn.setBackgroundResource(R.drawable.dry_cart_);
		action_title = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
		action_title.setText(type);
		// Running this on every onStart picks up cart changes made on other screens before the
		// badge is redrawn from count.
		checkCartData();
		 if(count > 0){
			 tv_red.setVisibility(View.VISIBLE);
	           tv_red.setText( count + "");
	        }else{
	           tv_red.setVisibility(View.GONE);
	        }
		iv_back.setOnClickListener(this);
		tv_red.setOnClickListener(this);
	}
	
	/**
	 * Resets count and adds up every cart bean's count; for each bean, the first product with an
	 * equal productId takes that bean's count. Example: cart A(2), B(3) gives count 5 and badge
	 * "5", and products A and B show 2 and 3. Ids in AppContext.deletes are then set to zero and
	 * the set is cleared, so each deletion is applied once.
	 */
	private void checkCartData() {
		
			count = 0;
			if(AppContext.DryCleanCartBeans.size()>0 && productList!=null){
		  	  for (int i = 0; i < AppContext.DryCleanCartBeans.size(); i++) {
		  		  DryProductBean productBean= AppContext.DryCleanCartBeans.get(i);
		  		count+=productBean.getCount();
		  		 // The badge is redrawn on each iteration, so after the loop it shows the full
		  		 // sum.
		  		 if(count > 0){
					 tv_red.setVisibility(View.VISIBLE);
			           tv_red.setText(count + "");
			        }else{
			           tv_red.setVisibility(View.GONE);
			        }
		  		  for (int j = 0; j < productList.size(); j++) {
		  			  if(productBean.getProductId().equals(productList.get(j).getProductId())){
		  				  productList.get(j).setCount(productBean.getCount());
		  				  dryCleanAdapter.changeData(productList);
		  				  break;
		  			  }
		  		  }
		  	  }
		  	  }else{
		  		// Empty cart: every product's count is reset to zero.
		  		for (int j = 0; j < productList.size(); j++) {
		  			productList.get(j).setCount(0);
		  		    dryCleanAdapter.changeData(productList);
		  		  }
		  	  }
			  if(AppContext.deletes!=null && AppContext.deletes.size()>0){
		  		 for (int i = 0; i < AppContext.deletes.size(); i++) {
		  			 for (int j = 0; j < productList.size(); j++) {
		  				 if(AppContext.deletes.get(i).equals(productList.get(j).getProductId())){
		  					 productList.get(j).setCount(0);
		  					dryCleanAdapter.changeData(productList);
		  					 break;
		  				 }
		  			}
		  		 }
		  		AppContext.deletes.clear();
		  	  } 
	}


	private void addListerers() {
		ganxi_zhu_list_lv.setOnItemClickListener(this);
	}

	private void initCustomActionBar() {
		actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}

	private void init() {
		type = bundle.getString("type");
		// Codes PT01 to PT06 map to display labels; any other code is shown as it was passed.
		if (type.equals("PT01")) {
			type = "上衣类";
		} else if (type.equals("PT02")) {
			type = "下装类";
		} else if (type.equals("PT03")) {
			type = "家居类";
		} else if (type.equals("PT04")) {
			type = "婚礼类";
		} else if (type.equals("PT05")) {
			type = "车饰类";
		} else if (type.equals("PT06")) {
			type = "箱包类";
		}
		ganxi_zhu_list_lv = (ListView) findViewById(R.id.ganxi_zhu_list_lv);

		// Starts with no data; rows appear once the fetch hands productList to changeData. The
		// cart callback routes the adapter's cart updates to setDryCleanCartBean.
		dryCleanAdapter = new DryListAdapter(this, null);
		dryCleanAdapter.setCartCallBack(this);
		ganxi_zhu_list_lv.setAdapter(dryCleanAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Bundle bun = new Bundle();
		// The clicked position indexes productList, the same list the adapter was given.
		bun.putSerializable("dryProductbean", productList.get(arg2));
		toActivity(this, DryCleanPinleiActivity.class, bun);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// The badge doubles as the cart button.
		case R.id.tv_red:
			toActivity(DryListActivity.this, DryCleanCartActivity.class, null);
			   break;
		default:
			break;
		}
	}

	@Override
	public void clothesNumber(Integer number) {

	}

	@Override
	public void clothesTotalPrice(Integer totlePrice) {

	}

	/**
	 * Recomputes the badge from the adapter's cart list: beans with counts 1 and 4 give "5"; an
	 * empty list hides the badge. productList is left untouched.
	 */
	@Override
	public void setDryCleanCartBean(List<DryProductBean> mlist) {
		count=0;
		if(mlist.size()>0){
			tv_red.setVisibility(View.VISIBLE);
			for (DryProductBean bean : mlist) {
				 count+=bean.getCount();
			  }
			tv_red.setText(count + "");
		}else{
			tv_red.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes the category code as params[0] and returns the raw JSON response.
	 */
	class AsynHttpDryCleanProductRequest extends AsyncTask<String, String, String> {
		private SpotsDialog dialog = new SpotsDialog(DryListActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultStr = HttpManager.dryCleanProductlist(params[0], "");
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gosn = new Gson();
			DryCleanBean bean = gosn.fromJson(result, DryCleanBean.class);
			// "0000" marks success.
			if (bean != null && bean.getCode().equals("0000")) {
				productList = bean.getProductList();
				// Cart quantities are overlaid on the new list before the adapter is given it, so
				// rows show the counts already in the cart.
				checkCartData();
				dryCleanAdapter.changeData(productList);
			} else if (bean != null && bean.getCode().equals("E005")) {
			    // The stored refresh token is placed in AppContext before the refresh call, which
			    // reports back through mCallBack.
			    String refreshToken = getSharedPreferences("accountInfo", MODE_PRIVATE).getString("refreshToken", null);
			    AppContext.refreashToken = refreshToken;
				HttpManager.getRefreashToken(mCallBack);
			} else {
				Toast.makeText(DryListActivity.this, "网络异常，请重新访问", Toast.LENGTH_LONG).show();
			}
			// Reached on every branch, so the progress dialog closes whatever the result.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() {

		@Override
		public void onRefreashToken(RefreashTokenBean b) {
			AppContext.token = b.getToken();
			new AsynHttpDryCleanProductRequest().execute(bundle.getString("type"));
		}
	};
}
