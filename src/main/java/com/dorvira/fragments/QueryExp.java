/*
 * Shows the user's orders in a pull-to-refresh XListView, one page at a time. onCreateView starts
 * the first load. onRefresh resets page to 1 and onLoadMore advances it, and AsynHttpOlderList
 * reads page when it runs. In onPostExecute, the isRefresh and isOnloadMore flags decide whether
 * the new orders replace or extend orderList, which then feeds the adapter. Tapping an order opens
 * PayActivity or OrderDetailActivity depending on its pay status. An "E005" code refreshes the
 * token through mCallBack, which repeats the load.
 */
package com.dorvira.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.adapter.OrderListAdapter;
import com.dorvira.adapter.QueryExpAdapter;
import com.dorvira.app.AppContext;
import com.dorvira.entity.Order;
import com.dorvira.entity.OrderListBean;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.ui.HomeActivity;
import com.dorvira.ui.OrderDetailActivity;
import com.dorvira.ui.PayActivity;
import com.dorvira.ui.R;
import com.dorvira.widget.SpotsDialog;
import com.dorvira.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class QueryExp extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private HomeActivity context;
	private XListView orderListView;
	private OrderListAdapter adapter;
	private QueryExpAdapter queryExpAdapter;
	private Gson gson;
	/**
	 * Current page number, starting at 1. Only onRefresh, onLoadMore and the failure branch of
	 * onPostExecute change it.
	 */
	private Integer page = 1;
	private SpotsDialog dialog;
	private boolean isRefresh = false;
	private boolean isOnloadMore = false;
	/**
	 * Orders behind the list rows; onItemClick indexes into it.
	 */
	private List<Order> orderList = new ArrayList<Order>();

	@Override
	public void onAttach(Activity activity) {
		context = (HomeActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_layout, null);
		orderListView = (XListView) view.findViewById(R.id.orderListView);
		orderListView.setPullLoadEnable(true);
		orderListView.setPullRefreshEnable(true);
		// The adapter starts with no data and is filled through changeData after each successful
		// load.
		adapter = new OrderListAdapter(context, null);
		orderListView.setXListViewListener(this);
		orderListView.setOnItemClickListener(this);
		orderListView.setAdapter(adapter);
		// A single dialog is shared by every load in this fragment.
		dialog = new SpotsDialog(context);
		new AsynHttpOlderList().execute();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// List positions are one ahead of orderList, so the row at position 1 is orderList.get(0).
		Order order = orderList.get(position - 1);
		String payStatus = order.getPayStatus();
		Intent intent;
		// Pay status "PS00" or "PS01" opens PayActivity with the amount, the id and the order. Any
		// other status opens OrderDetailActivity with the order only.
		if (payStatus.equals("PS00") || payStatus.equals("PS01")) {
			intent = new Intent(context, PayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("totalPrice", order.getOrderAmount());
			bundle.putString("orderId", order.getOrderId());
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);

		} else {
			intent = new Intent(context, OrderDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
		}
		startActivity(intent);

	}

	@Override
	public void onRefresh() {
		Log.i("test", "onRefresh");
		// The pull indicator stops at once; the shared dialog shows progress while the load runs.
		orderListView.stopRefresh();
		isRefresh = true;
		page = 1;
		new AsynHttpOlderList().execute("true");
	}

	@Override
	public void onLoadMore() {
		Log.i("test", "onLoadMore");
		isOnloadMore = true;
		// The page moves on before the request is made. If the request fails, the failure branch
		// moves it back: from page 2, load-more asks for page 3 and returns to 2 on failure.
		page = page + 1;
		new AsynHttpOlderList().execute(page.toString());
	}

	/**
	 * 获取订单列表
	 */
	class AsynHttpOlderList extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = HttpManager.olderList(AppContext.token, "",
					"", "", "", "", page.toString(), "10",
					"1", "");
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			gson = new Gson();
			// A null response makes Gson return null, which lands in the last branch.
			OrderListBean bean = gson.fromJson(result, OrderListBean.class);
			if (bean != null && bean.getCode().equals("0000")) {
				List<Order> orderListNew = bean.getOrderList();
				// An empty answer on refresh only stops the indicators. On the first load or a
				// load-more, it also turns load-more off, because no further page is expected.
				if (orderListNew == null || orderListNew.size() <= 0) {
					if (isRefresh) {
						orderListView.stopRefresh();
						orderListView.stopLoadMore();
						isRefresh = false;
					} else {
						isOnloadMore = false;
						orderListView.stopLoadMore();
						orderListView.setPullLoadEnable(false);
					}
				} else {
					// Load-more appends to orderList. The first load or a refresh replaces it and
					// turns load-more back on.
					if (isOnloadMore) {
						orderListView.stopLoadMore();
						orderList.addAll(orderListNew);
						isOnloadMore = false;
					} else {
						orderList.clear();
						orderList.addAll(orderListNew);
						orderListView.stopRefresh();
						// Clears the shared AppContext.DryCleanCartBeans when the newest order has
						// type "OT02" and status "PS04".
						if (orderList.get(0).getOrderType().equals("OT02")
								&& orderListNew.get(0).getPayStatus()
										.equals("PS04")) {
							AppContext.DryCleanCartBeans.clear();
						}
						orderListView.setPullLoadEnable(true);
						isRefresh = false;
					}

				}
				adapter.changeData(orderList);
				dialog.dismiss();

			} else if (bean != null && bean.getCode().equals("E005")) {

				// The dialog stays up here. mCallBack's retry loads again and dismisses it on
				// success.
				SharedPreferences sp = context.getSharedPreferences(
						"accountInfo", Context.MODE_PRIVATE);
				String refreashToken = sp.getString("refreshToken", null);
				AppContext.refreashToken = refreashToken;
				HttpManager.getRefreashToken(mCallBack);
			} else {
				// A failed load-more gives its page back and stops its indicator.
				if (isOnloadMore) {
					page = page - 1;
					isOnloadMore = false;
				}
				isRefresh = false;
				orderListView.stopLoadMore();
				Toast.makeText(context, "未知错误", Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		}
	}

	/**
	 * Stores the new token globally and reloads the current page.
	 */
	public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() {
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			new AsynHttpOlderList().execute();
		}
	};
}
