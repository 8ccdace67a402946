/*
 * Lists the user's orders page by page in a pull-to-refresh XListView. HomeActivity.isFromWhat
 * picks the list: "myExp" requests order type "OT01" and "myDryClean" requests "OT02". onResume,
 * onRefresh and a token refresh all reload page 1, while onLoadMore raises page and asks for the
 * next one. AsynHttpOlderList then either replaces orderList or appends to it, depending on
 * isLoadMore, and hands it to the adapter. Tapping an order opens payment when its pay status is
 * "PS00" or "PS01", and the detail screen otherwise; every request shares the one dialog.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.adapter.OrderListAdapter;
import com.dorvira.app.AppContext;
import com.dorvira.entity.Order;
import com.dorvira.entity.OrderListBean;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.widget.SpotsDialog;
import com.dorvira.widget.XListView;
import com.dorvira.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

public class MyExpActivity extends BaseActivity implements IXListViewListener, OnItemClickListener{

	private ActionBar actionBar;
	private ImageView iv_back;
	private TextView iv_zhuce_btn;
	private TextView action_title;
	
	private XListView orderListView;
	/**
	 * A 1-based page number. onLoadMore raises it before sending, and a failed load-more lowers it
	 * again.
	 */
	private Integer page = 1;
	private OrderListAdapter adapter;
	
	private List<Order> orderList= new ArrayList<Order>();
	private SpotsDialog dialog;
	/**
	 * Holds the text "true" or "false" and is compared with equals. It tells onPostExecute whether
	 * the reply is appended to the list or replaces it.
	 */
	private String isLoadMore = "false";
	
	private boolean isRefresh = false;
	@SuppressWarnings("unused")
	private String refresh = "";
	
	/**
	 * Sent as text with every list request, and nothing in this class changes it from 0.
	 */
	private int status = 0;
	
	public RefreashTokenCallBack mCallBack= new RefreashTokenCallBack(){

		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			// A retry after a token refresh always restarts at page 1, with isLoadMore reset, even
			// if the expired token interrupted a load-more.
			page=1;
			isLoadMore="false";
			if(HomeActivity.isFromWhat.equals("myExp")) {
				new AsynHttpOlderList().execute("1", "OT01");
			}else if(HomeActivity.isFromWhat.equals("myDryClean")) {
				new AsynHttpOlderList().execute("1", "OT02");
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		initCustomActionBar();
		
		orderListView=(XListView)findViewById(R.id.orderListView);
		orderListView.setPullLoadEnable(true);
		orderListView.setPullRefreshEnable(true);
		// The adapter starts with no data and receives the list through changeData after each
		// successful reply.
		adapter=new OrderListAdapter(this,null);
		orderListView.setXListViewListener(this);
		orderListView.setOnItemClickListener(this);
		orderListView.setAdapter(adapter);
		
		dialog=new SpotsDialog(this);
	}
	
	private void initCustomActionBar() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}

	protected void onStart() {
		super.onStart();
		iv_back = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_back);
		iv_back.setVisibility(View.INVISIBLE);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
		if(HomeActivity.isFromWhat.equals("myExp")) {
			action_title.setText("我的寄件");
		}else if(HomeActivity.isFromWhat.equals("myDryClean")) {
			action_title.setText("我的干洗记录");
		}
	}
	
	class AsynHttpOlderList extends AsyncTask<String, String, String>{

		private Gson gson;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the page number and params[1] the order type, with the page size fixed
			// at "10".
			String response = HttpManager.olderList(AppContext.token, params[1], "", "", "", "",
					params[0], "10", status + "", "");
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			gson = new Gson();
			OrderListBean bean = gson.fromJson(result, OrderListBean.class);
			// The pull header is stopped and the dialog dismissed before the reply is checked, so
			// both end on every outcome.
			orderListView.stopRefresh();
			dialog.dismiss();
			if(bean != null && bean.getCode().equals("0000")) {
				List<Order> orderListNew=bean.getOrderList();
				// For example, with isLoadMore "true" and 10 new orders, a list of 10 grows to 20.
				// On a reload the list is cleared first, the 10 replace it, and load-more is
				// enabled again.
				if(orderListNew!=null&&orderListNew.size()>0){
					if(isLoadMore.equals("true")){
						orderList.addAll(orderListNew);
						isLoadMore="false";
					}else{
						orderList.clear();
						orderList.addAll(orderListNew);
						orderListView.setPullLoadEnable(true);
					}
				}else{
					// An empty first page (not a load-more) clears the old orders.
					if(!isLoadMore.equals("true")){
						orderList.clear();
					}
					if(isLoadMore.equals("true")){
						isLoadMore="false";
					}
					orderListView.stopLoadMore();
					// An empty page turns load-more off until a later non-empty first page turns
					// it back on.
					orderListView.setPullLoadEnable(false);
				}
				adapter.changeData(orderList);
			}else if(bean != null && bean.getCode().equals("E005")) {
				SharedPreferences sp = getSharedPreferences("accountInfo", MODE_PRIVATE);
				String refreashToken = sp.getString("refreshToken", null);
				AppContext.refreashToken = refreashToken;
				// The list is left unchanged here; mCallBack reloads page 1 once the new token
				// arrives.
				HttpManager.getRefreashToken(mCallBack);
				dialog.dismiss();
			}else {
				// A failed load-more gives its page back, so the next pull asks for it again.
				if(isLoadMore.equals("true")){
					page--;
					isLoadMore="false";
				}
				dialog.dismiss();
				Toast.makeText(MyExpActivity.this, "未知错误", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onResume() {
		// Reloading on every resume refreshes the list after returning from the payment or detail
		// screens, replacing it with page 1.
		page=1;
		if(HomeActivity.isFromWhat.equals("myExp")) {
			new AsynHttpOlderList().execute("1", "OT01");
		}else if(HomeActivity.isFromWhat.equals("myDryClean")) {
			new AsynHttpOlderList().execute("1", "OT02");
		}
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long arg3) {
		// the list has a header row, so item positions start at 1
		Order order = orderList.get(position-1);
		String payStatus=order.getPayStatus();
		Intent intent=null;;
		// Orders with pay status "PS00" or "PS01" go to PayActivity with their amount and id, and
		// every other status goes to the detail screen.
		if(payStatus.equals("PS00")||payStatus.equals("PS01")){
			intent=new Intent(this,PayActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("totalPrice", order.getOrderAmount());
			bundle.putString("orderId", order.getOrderId());
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
		}else{
			intent=new Intent(this, OrderDetailActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		Log.i("test", "onRefresh");
		orderListView.stopLoadMore();
		// execute only starts the task, so isRefresh is already false again before the reply
		// arrives.
		isRefresh = true;
		page=1;
		if(HomeActivity.isFromWhat.equals("myExp")) {
			new AsynHttpOlderList().execute("1", "OT01");
		}else if(HomeActivity.isFromWhat.equals("myDryClean")) {
			new AsynHttpOlderList().execute("1", "OT02");
		}
		isRefresh = false;
	}

	@Override
	public void onLoadMore() {
		// The footer is stopped at once; appended rows appear only when the task's reply reaches
		// onPostExecute.
		orderListView.stopLoadMore();
		orderListView.setRefreshTime("刚刚");
		isLoadMore="true";
		// page is raised before the request is sent, so the first load-more after a reload asks
		// for page 2.
		page++;
		if(HomeActivity.isFromWhat.equals("myExp")) {
			new AsynHttpOlderList().execute(page + "", "OT01");
		}else if(HomeActivity.isFromWhat.equals("myDryClean")) {
			new AsynHttpOlderList().execute(page + "", "OT02");
		}
	}
	
}
