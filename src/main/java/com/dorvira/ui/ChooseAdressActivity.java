/*
 * Lists the user's addresses and, depending on the global AppContext.toWhere, lets them be edited,
 * added or used for an order. Every onResume runs AsynHttpAddressRequest, which parses the
 * response into userAddressList and feeds its address list to the swipe list adapter. Confirm
 * picks the first address with sort "1": for "fajian" it opens FaKuaiDiOlderActivity with it, and
 * for "ganxi" it stores it in AppContext so AsynHttpDryCleanOlder can create an order and open
 * PayActivity. Each request answers code "E005" by refreshing the token with its own callback,
 * which stores the new token and reruns the same task.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.adapter.ChooseAdressAdapter;
import com.dorvira.app.AppContext;
import com.dorvira.entity.DryCleanOlderResultBean;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.entity.UserAddress;
import com.dorvira.entity.UserAddressList;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.widget.SpotsDialog;
import com.dorvira.widget.SwipeListView;

import java.util.List;

public class ChooseAdressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
 	private ActionBar actionBar;
 	private ImageView iv_back;
	private TextView iv_zhuce_btn;
	private TextView action_title;
	private TextView add_address;
	private TextView confirm_address;
	private TextView add_address_my;
	private SwipeListView dizhi_lv;
	private ChooseAdressAdapter chooseAdressAdapter;
	/**
	 * Last parsed address response; it is null before the first answer arrives or when the answer
	 * could not be parsed, and every reader checks for that first.
	 */
	private UserAddressList userAddressList;
	/**
	 * Kept across confirm clicks; whichActivity overwrites it only when a sort "1" address is
	 * found.
	 */
	private UserAddress selectUserAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouhuodizhi_layout);
		initCustomActionBar();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first after onCreate, so the list is fetched again
		// each time the screen comes back to the front.
		new AsynHttpAddressRequest().execute();
	}
	private void addListeners() {
		add_address.setOnClickListener(this);
		confirm_address.setOnClickListener(this);
		add_address_my.setOnClickListener(this);
		dizhi_lv.setOnItemClickListener(this);
		iv_back.setOnClickListener(this);
	}


	@Override
	protected void onStart() {
		super.onStart();
		// addListeners is called from this method because it needs iv_back, which is only looked
		// up here; this relies on initCustomActionBar having installed the custom view.
		iv_back = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView)actionBar.getCustomView().findViewById(R.id.action_title);
		action_title.setText("选择地址");
		addListeners();
	}
	private void initCustomActionBar() {
       actionBar = getActionBar();
	   if(actionBar!=null){
		   actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		   actionBar.setDisplayShowCustomEnabled(true);
		   actionBar.setCustomView(R.layout.actionbar_layout);
	   }
	}
  
	private void init() {
		dizhi_lv = (SwipeListView) findViewById(R.id.dizhi_lv);
		add_address = (TextView) findViewById(R.id.add_address);
		confirm_address = (TextView) findViewById(R.id.confirm_address);
		add_address_my = (TextView) findViewById(R.id.add_address_my);
		
		// The adapter starts with no data and is filled by changeData once a list arrives.
		chooseAdressAdapter = new ChooseAdressAdapter(this, null, dizhi_lv.getRightViewWidth());
		dizhi_lv.setAdapter(chooseAdressAdapter);
		// AppContext.toWhere must be set before this screen opens; "myAddress" shows only
		// add_address_my, and any other value shows add_address and confirm_address.
		if(AppContext.toWhere.equals("myAddress")){
			add_address.setVisibility(View.GONE);
			confirm_address.setVisibility(View.GONE);
			add_address_my.setVisibility(View.VISIBLE);
		}else{
			add_address.setVisibility(View.VISIBLE);
			confirm_address.setVisibility(View.VISIBLE);
			add_address_my.setVisibility(View.GONE);
		}
	}
 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		// The shared home menu is reused with its settings item hidden.
		menu.findItem(R.id.action_settings).setVisible(false);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.add_address_my:
			// Both add buttons open InputActivity without extras and finish this screen, so the
			// address list is loaded anew when this screen is opened again.
			toActivity(this, InputActivity.class, null);
			this.finish();
			break;
		case R.id.add_address:
			toActivity(this, InputActivity.class, null);
			this.finish();
			break;
		case R.id.confirm_address:
			whichActivity();
			break;
		default:
			break;
		}
		
	}
	

	private void whichActivity() {
		// Does nothing until a list request has brought a list. The default address is the first one
		// with sort "1". If none has it, selectUserAddress keeps its previous value; while that is
		// null nothing is done.
		if(userAddressList == null || userAddressList.getAddressList() == null){
			return;
		}
		List<UserAddress> userAddress = userAddressList.getAddressList();
		for (UserAddress address : userAddress) {
			if(address.getSort().equals("1")){
				selectUserAddress = address;
				break;
			}
		}
		if(selectUserAddress == null){
			return;
		}
		// The two mode checks are independent ifs; a toWhere other than "fajian" or "ganxi" only
		// records the selection.
		if(AppContext.toWhere.equals("fajian")){
			Bundle bunle = new Bundle();
			bunle.putSerializable("selectUserAddress", selectUserAddress);
			toActivity(this, FaKuaiDiOlderActivity.class, bunle);
			finish();
		}
		if(AppContext.toWhere.equals("ganxi")){
			// Stored globally first because AsynHttpDryCleanOlder reads the address id from
			// AppContext.selectUserAddress on its background thread.
			AppContext.selectUserAddress = selectUserAddress;
			new AsynHttpDryCleanOlder().execute();
		}
	}
	/**
	 * Kept separate from mCallBack so that a refreshed token reruns the order request rather than
	 * the address list request.
	 */
	public RefreashTokenCallBack mCallBackRef = new RefreashTokenCallBack() {
		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			 AppContext.token = refreashTokenBean.getToken();
			new AsynHttpDryCleanOlder().execute();
		}
	};
	class AsynHttpAddressRequest extends AsyncTask<String, String, String>{
		private SpotsDialog dialog;
		{
			dialog = new SpotsDialog(ChooseAdressActivity.this);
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
			// A null or unparseable response, and any code other than "0000" and "E005", ends in
			// the failure toast. A "0000" answer with a missing or empty list leaves the adapter's
			// current rows in place.
			if(userAddressList != null && userAddressList.getCode().equals("0000")){
				 if(userAddressList.getAddressList()==null || userAddressList.getAddressList().size() == 0){
				   
				 }else{
					    List<UserAddress> addressList = userAddressList.getAddressList();
					    chooseAdressAdapter.changeData(addressList);
				 }
			}else if(userAddressList != null && userAddressList.getCode().equals("E005")){
				// The stored refresh token is copied into AppContext.refreashToken before the
				// refresh is requested with mCallBack.
				String refreashToken = ChooseAdressActivity.this.getSharedPreferences("accountInfo", ChooseAdressActivity.MODE_PRIVATE).getString("refreshToken", null);
				AppContext.refreashToken = refreashToken;
				HttpManager.getRefreashToken(mCallBack);
			}else {
				Toast.makeText(ChooseAdressActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();
			}
			// Reached on every branch, so the dialog closes whatever the outcome.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(userAddressList == null || userAddressList.getAddressList() == null){
			return;
		}
		Bundle bundle = new Bundle();
		// position indexes straight into the response list, which matches the rows because that
		// same list was handed to the adapter. The chosen address goes to InputActivity under
		// "modify".
		bundle.putSerializable("modify", userAddressList.getAddressList().get(position));
		toActivity(this, InputActivity.class, bundle);
		this.finish();
	}
	 public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() {
			@Override
			public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
				 AppContext.token = refreashTokenBean.getToken();
					new AsynHttpAddressRequest().execute();
			}
		};
		
		
		/**
		 * The default back handling runs first. Afterwards, when the loaded list has an address
		 * with sort "1", the whole response is passed to MorenAddressActivity under
		 * "userAddressList".
		 */
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			if(userAddressList == null || userAddressList.getAddressList() == null){
				return;
			}
			Bundle bun = new Bundle();
			List<UserAddress> userAddress = userAddressList.getAddressList();
			for (UserAddress address : userAddress) {
				if(address.getSort().equals("1")){
					 bun.putSerializable("userAddressList", userAddressList);
					 toActivity(ChooseAdressActivity.this, MorenAddressActivity.class, bun);
					 break;
				}
				this.finish();
			}
		}
	    class AsynHttpDryCleanOlder  extends AsyncTask<String, String, String>{
	    	private SpotsDialog dialog;
	    	{
	    		dialog = new SpotsDialog(ChooseAdressActivity.this);
	    	}
	    	@Override
	    	protected void onPreExecute() {
	    		dialog.show();
	    		super.onPreExecute();
	    	}
	    	@Override
	    	protected String doInBackground(String... params) {
	    		Gson gson = new Gson();
	    		// Sends the selected address id, the cart AppContext.DryCleanCartBeans serialized
	    		// to JSON by Gson, and AppContext.totalPrice converted to a string.
	    		// AppContext.selectUserAddress must already be set, as whichActivity does before
	    		// starting this task.
	    		String response = HttpManager.dryCleanOlderCreate(AppContext.token, "", AppContext.selectUserAddress.getAddressId(), gson.toJson(AppContext.DryCleanCartBeans), AppContext.totalPrice + "", "");
	    		return response;
	    	}
	    	@Override
	    	protected void onPostExecute(String result) {
	    		super.onPostExecute(result);
	    		Gson gson = new Gson();
	    		DryCleanOlderResultBean bean = gson.fromJson(result, DryCleanOlderResultBean.class);
	    		if(bean!=null){
	    			// On "0000" the dialog closes and PayActivity opens with totalPrice, orderType
	    			// "OT02" and the returned orderId, then this screen finishes.
	    			if(bean.getCode().equals("0000")){
	    				if(dialog.isShowing()){
	    			    	dialog.dismiss();
	    			    }
	    			    Bundle bundle = new Bundle();
	    			    bundle.putString("totalPrice", AppContext.totalPrice + "");
	    			    bundle.putString("orderType", "OT02");
	    			    bundle.putString("orderId", bean.getOrderId());
	    			    toActivity(ChooseAdressActivity.this, PayActivity.class, bundle);
	    			    finish();
	    			}else if(bean.getCode().equals("E005")){
	    				String refreashToken = getSharedPreferences("accountInfo", MODE_PRIVATE).getString("refreshToken", null);
	    				AppContext.refreashToken = refreashToken;
	    				HttpManager.getRefreashToken(mCallBackRef);
	    			}else{
	    				Toast.makeText(ChooseAdressActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();
	    			}
	    		}else{
	    			Toast.makeText(ChooseAdressActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();
	    		}
	    		// The isShowing check keeps the success branch, which already dismissed the
	    		// dialog, from dismissing it twice.
	    		if(dialog.isShowing()){
	    			dialog.dismiss();
	    		}
	    	}
	    }
	

}
