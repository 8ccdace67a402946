/*
 * Shows an order's details and lets the user pay it in cash or through the Alipay SDK, then opens
 * the success screen. onCreate reads the price, id, type and optional Order from the intent
 * extras. init fills the rows and shows or hides them based on order type, pay channel, the global
 * AppContext.toWhere flag and any selected address. The confirm button starts AsynHttpPayRequest
 * with the chosen channel. For Alipay, the reply carries a voucher that pay hands to PayTask on a
 * worker thread; the result returns through mHandler and AsynHttpPayResult reports it to the
 * server, using the payId saved from the request reply.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.dorvira.adapter.ProductListAdapter;
import com.dorvira.app.AppContext;
import com.dorvira.entity.Order;
import com.dorvira.entity.PayRequestResultBean;
import com.dorvira.entity.PayResultBean;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.entity.UserAddress;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.utils.PayResult;
import com.dorvira.widget.SpotsDialog;

import java.math.BigDecimal;

public class PayActivity extends BaseActivity implements OnClickListener {
	/**
	 * Parsed with BigDecimal both for display and for the pay request, so a null or non-numeric
	 * value makes init throw.
	 */
	private String totalPrice;
	private String orderId;
	/**
	 * Read only when no Order was passed, to choose the labels.
	 */
	private String orderType;
	/**
	 * When present, this decides the layout instead of orderType.
	 */
	private Order order;
	private TextView olderNo, tvOlderType, tvOlderPrice, lianxiren,
			lianxirenTel, lianxirenAddress;
	private TextView tv_exp_no,tv_exp_thing,tv_sale_name,tv_older_status;
	private RelativeLayout olderPriceRl;
	private TextView tv_receivePeople, receiveTel, receiveAddress;
	private TextView exp_or_dryclean;
	private RelativeLayout isYinCangZhifubao, isYinCangCash;
	private ImageView confirmAlipay, confirmCash;
	private ImageView queren;
	private LinearLayout pay_type_ll;
	private LinearLayout exp_shoujian_ll;
	private LinearLayout receive_exp_ll;
	private ListView dryCleanLv;
	private ImageView iv_back;
	private TextView iv_zhuce_btn;
	private TextView action_title;
	private TextView pay_type;
	private ActionBar actionBar;
	/**
	 * Selected payment method, "isZhifubao" (the default) or "isCash". The option rows set it, and
	 * it is read on confirm and on the retry after a token refresh.
	 */
	private String isChooseWhat = "isZhifubao";
	private UserAddress userAddress;
	private RelativeLayout olderPayType,orderExpRl,orderExpThingRl,order_sale_Rl;

	private ProductListAdapter productListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_out);
		// Installs the custom action bar view that onStart looks up.
		initCustomActionBar();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			totalPrice = bundle.getString("totalPrice");
			orderId = bundle.getString("orderId");
			orderType = bundle.getString("orderType");
			order = (Order) bundle.getSerializable("order");
		}
		// Must run before addListeners, which uses the views init finds.
		init();
		addListeners();
	}

	private void addListeners() {
		isYinCangZhifubao.setOnClickListener(this);
		isYinCangCash.setOnClickListener(this);
		queren.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the action bar views are fetched again and the back listener is
		// set each time. It assumes initCustomActionBar found an action bar.
		iv_back = (ImageView) actionBar.getCustomView().findViewById(
				R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(
				R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.action_title);
		action_title.setText("订单详情");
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

	private void init() {
		olderNo = (TextView) findViewById(R.id.olderNo);
		tvOlderType = (TextView) findViewById(R.id.tvOlderType);
		tvOlderPrice = (TextView) findViewById(R.id.tvOlderPrice);
		lianxiren = (TextView) findViewById(R.id.lianxiren);
		lianxirenTel = (TextView) findViewById(R.id.lianxirenTel);
		lianxirenAddress = (TextView) findViewById(R.id.lianxirenAddress);
		olderPriceRl = (RelativeLayout) findViewById(R.id.olderPriceRl);
		olderPayType = (RelativeLayout) findViewById(R.id.olderPayType);
		orderExpRl = (RelativeLayout) findViewById(R.id.orderExpRl);
		orderExpThingRl = (RelativeLayout) findViewById(R.id.orderExpThingRl);
		order_sale_Rl = (RelativeLayout) findViewById(R.id.order_sale_Rl);
		tv_exp_no = (TextView) findViewById(R.id.tv_exp_no);
		tv_exp_thing =  (TextView) findViewById(R.id.tv_exp_thing);
		tv_sale_name =  (TextView) findViewById(R.id.tv_sale_name);
		tv_older_status = (TextView) findViewById(R.id.tv_older_status);
		pay_type = (TextView) findViewById(R.id.tvPayType);
		exp_or_dryclean = (TextView) findViewById(R.id.exp_or_dryclean);
		pay_type_ll = (LinearLayout) findViewById(R.id.pay_type_ll);
		exp_shoujian_ll = (LinearLayout) findViewById(R.id.exp_shoujian_ll);
		receive_exp_ll = (LinearLayout) findViewById(R.id.receive_exp_ll);
		tv_receivePeople = (TextView) findViewById(R.id.tv_receivePeople);
		receiveTel = (TextView) findViewById(R.id.receiveTel);
		receiveAddress = (TextView) findViewById(R.id.receiveAddress);
		isYinCangZhifubao = (RelativeLayout) findViewById(R.id.isYinCangZhifubao);
		isYinCangCash = (RelativeLayout) findViewById(R.id.isYinCangCash);
		dryCleanLv = (ListView) findViewById(R.id.dryCleanLv);
		// Without an order the pay-type row stays hidden. With an order it is shown below and may
		// be hidden again.
		if(order == null){
			olderPayType.setVisibility(View.GONE);
		}
		queren = (ImageView) findViewById(R.id.queren);
		confirmAlipay = (ImageView) findViewById(R.id.confirmAlipay);
		confirmCash = (ImageView) findViewById(R.id.confirmCash);
		olderNo.setText(orderId);
		// Drops trailing precision through doubleValue: "12.50" shows as "12.5元" and "12" shows as
		// "12.0元".
		tvOlderPrice.setText(new BigDecimal(totalPrice).doubleValue() + "元");

		if (order != null) {
			String orderType = order.getOrderType();
			olderPayType.setVisibility(View.VISIBLE);
			// For OT01 (express) the product list and cash option are hidden. The price row,
			// Alipay option and confirm button come back only when the channel is PC02.
			if (orderType.equals("OT01")) {
				// 快递
				tvOlderType.setText("快递");
				orderExpRl.setVisibility(View.VISIBLE);
				orderExpThingRl.setVisibility(View.VISIBLE);
				order_sale_Rl.setVisibility(View.VISIBLE);
				exp_shoujian_ll.setVisibility(View.VISIBLE);
				receive_exp_ll.setVisibility(View.VISIBLE);
				tv_exp_no.setText(order.getExpressNumber());
				tv_exp_thing.setText(order.getGoodsName());
				tv_sale_name.setText(order.getSaleUserName());
				tv_receivePeople.setText(order.getReceiveName());
				receiveTel.setText(order.getReceivePhone());
				receiveAddress.setText(order.getReceiveAdress());
				exp_or_dryclean.setText("寄件地址");
				// PC01 is shown as cash and PC02 as Alipay. Any other value, including null, shows
				// "无". Calling equals on the literal tolerates a null channel.
				if ("PC01".equals(order.getPayChannel())) {
					pay_type.setText("现金");
				} else if("PC02".equals(order.getPayChannel())){
					pay_type.setText("支付宝");
				}else {
					pay_type.setText("无");
				}
				dryCleanLv.setVisibility(View.GONE);
				queren.setVisibility(View.GONE);
				if (order.getPayChannel() != null) {
					if(order.getPayChannel().equals("PC02")){
						queren.setVisibility(View.VISIBLE);
						olderPriceRl.setVisibility(View.VISIBLE);
						isYinCangZhifubao.setVisibility(View.VISIBLE);
					}else{
						queren.setVisibility(View.GONE);
						olderPriceRl.setVisibility(View.GONE);
						isYinCangZhifubao.setVisibility(View.GONE);
					}
				} else {
					queren.setVisibility(View.GONE);
					olderPriceRl.setVisibility(View.GONE);
					isYinCangZhifubao.setVisibility(View.GONE);
				}
				pay_type_ll.setVisibility(View.GONE);
				isYinCangCash.setVisibility(View.GONE);
				// Hidden last, overriding the VISIBLE set above, so express orders never show the
				// pay-type row.
				olderPayType.setVisibility(View.GONE);
			} else {
				// 干洗
				tvOlderType.setText("干洗");
				// Any order type other than OT01 is treated as dry cleaning and gets the product
				// list.
				orderExpRl.setVisibility(View.GONE);
				orderExpThingRl.setVisibility(View.GONE);
				order_sale_Rl.setVisibility(View.GONE);
				exp_or_dryclean.setText("联系方式");
				productListAdapter = new ProductListAdapter(this,
						order.getProductList());
				dryCleanLv.setAdapter(productListAdapter);
				// PC01 shows only the price. PC02 offers the Alipay option and confirm. Any other
				// channel offers both options so the user can still choose.
				if ("PC01".equals(order.getPayChannel())) {
					olderPriceRl.setVisibility(View.VISIBLE);
					pay_type_ll.setVisibility(View.GONE);
					isYinCangZhifubao.setVisibility(View.GONE);
					isYinCangCash.setVisibility(View.GONE);
					queren.setVisibility(View.GONE);
					pay_type.setText("现金");
				} else if("PC02".equals(order.getPayChannel())) {
					olderPriceRl.setVisibility(View.VISIBLE);
					pay_type_ll.setVisibility(View.VISIBLE);
					isYinCangZhifubao.setVisibility(View.VISIBLE);
					isYinCangCash.setVisibility(View.GONE);
					queren.setVisibility(View.VISIBLE);
					pay_type.setText("支付宝");
				}else{
					olderPriceRl.setVisibility(View.VISIBLE);
					pay_type_ll.setVisibility(View.VISIBLE);
					isYinCangZhifubao.setVisibility(View.VISIBLE);
					isYinCangCash.setVisibility(View.VISIBLE);
					queren.setVisibility(View.VISIBLE);
					pay_type.setText("无");
				}
				dryCleanLv.setVisibility(View.VISIBLE);
			}
		} else {
			// With no order only the labels are set: "OT02" gets dry-cleaning labels and any other
			// value gets express labels.
			if (this.orderType.equals("OT02")) {
				// 干洗
				tvOlderType.setText("干洗");
				exp_or_dryclean.setText("联系方式");
			} else {
				tvOlderType.setText("快递");
				exp_or_dryclean.setText("寄件地址");
			}
		}
		
		// Runs after the order-based choices and overrides the price row and pay-type section.
		// "fajian" hides both, "ganxi" shows both, and any other value leaves them as set above.
		if(AppContext.toWhere.equals("fajian")){
			olderPriceRl.setVisibility(View.GONE);
			pay_type_ll.setVisibility(View.GONE);
		}else if(AppContext.toWhere.equals("ganxi")){
			olderPriceRl.setVisibility(View.VISIBLE);
			pay_type_ll.setVisibility(View.VISIBLE);
		}
		// A selected user address takes precedence over the sender details stored in the order;
		// with neither, the contact rows stay empty.
		UserAddress selectUserAddress = AppContext.selectUserAddress;
		if(selectUserAddress != null){
			lianxiren.setText(AppContext.selectUserAddress.getReceiveName());
			lianxirenTel.setText(AppContext.selectUserAddress.getReceivePhone());
			lianxirenAddress.setText(AppContext.selectUserAddress.getCityName()+AppContext.selectUserAddress.getAreaName()+AppContext.selectUserAddress.getAddressDetail());
		}else if(order != null){
			lianxiren.setText(order.getSendName());
			lianxirenTel.setText(order.getSendPhone());
			lianxirenAddress.setText(order.getSendAdress());
		}
	}

	/**
	 * The two option rows move the check mark and set isChooseWhat. Confirm maps the choice to a
	 * channel code, so confirming without tapping an option pays through Alipay.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.isYinCangZhifubao:
			confirmAlipay.setVisibility(View.VISIBLE);
			confirmCash.setVisibility(View.INVISIBLE);
			isChooseWhat = "isZhifubao";
			break;

		case R.id.isYinCangCash:
			confirmCash.setVisibility(View.VISIBLE);
			confirmAlipay.setVisibility(View.INVISIBLE);
			isChooseWhat = "isCash";
			break;

		case R.id.queren:
			if (isChooseWhat.equals("isZhifubao")) {
				// Each tap starts a new task. The codes match those displayed in init: "PC02" for
				// Alipay, "PC01" for cash.
				new AsynHttpPayRequest().execute("PC02");
			} else if (isChooseWhat.equals("isCash")) {
				new AsynHttpPayRequest().execute("PC01");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Message codes that mHandler switches on.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw result
	 * string is posted to mHandler to be handled on the main thread.
	 */
	public void pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	/**
	 * Created on the main thread with the no-argument constructor, so it is bound to that looper,
	 * and its toasts and AsyncTask launches run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					String resultInfo = payResult.getResult();
					Gson gson = new Gson();
					// Gson turns the String into a quoted JSON string before it is sent: abc is
					// sent as "abc", with the quotes.
					new AsynHttpPayResult().execute(gson.toJson(resultInfo));
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败
						Toast.makeText(PayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Filled from a successful pay request reply. payId is sent later with the result report, and
	 * patStatus is only stored.
	 */
	private String payVoucher;
	private String payId;
	private String patStatus;
	
	/**
	 * Takes the channel code as its one argument and posts the payment request with the current
	 * global token off the main thread. It then acts on the reply code on the main thread.
	 */
	class AsynHttpPayRequest extends AsyncTask<String, String, String> {
		/**
		 * A new dialog for each task, shown in onPreExecute.
		 */
		private SpotsDialog dialog = new SpotsDialog(PayActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strs) {
			// The amount is sent as given, fraction included: "12.50" is sent as "12.50".
			String result = HttpManager.payRequest(AppContext.token, orderId,
					strs[0], new BigDecimal(totalPrice).toPlainString(), "");
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			// Gson.fromJson returns null for a null or empty string, so no reply falls through to
			// the failure branch.
			PayRequestResultBean payRequestResultBean = gson.fromJson(result,
					PayRequestResultBean.class);
			// The success actions run only while this task's dialog is still showing, and they
			// dismiss it. Other codes and a missing response dismiss it too.
			if (payRequestResultBean != null && payRequestResultBean.getCode().equals("0000")) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					// Cash ends here: clear the dry-clean cart and go to the success screen.
					// Alipay instead keeps the reply fields and starts the SDK with the voucher.
					if (isChooseWhat.equals("isCash")) {
						Toast.makeText(PayActivity.this, "请求成功",
								Toast.LENGTH_LONG).show();
						AppContext.DryCleanCartBeans.clear();
						toActivity(PayActivity.this, PaySuccessActivity.class,
								null);
						finish();
					} else if (isChooseWhat.equals("isZhifubao")) {
						payVoucher = payRequestResultBean.getPayVoucher();
						payId = payRequestResultBean.getPayId();
						patStatus = payRequestResultBean.getPayStatus();
						pay(payVoucher);
					}
				}
			} else if (payRequestResultBean != null && payRequestResultBean.getCode().equals("E005")) {
				// On E005 the refresh token saved in "accountInfo" is copied into AppContext (null
				// if none was saved) and a new token is requested. mCallBack then repeats the
				// request.
				dialog.dismiss();
				SharedPreferences sp = getSharedPreferences("accountInfo",
						Context.MODE_PRIVATE);
				String refreashToken = sp.getString("refreshToken", null);
				AppContext.refreashToken = refreashToken;
				HttpManager.getRefreashToken(mCallBack);
			} else {
				dialog.dismiss();
				Toast.makeText(PayActivity.this.getApplicationContext(), "支付失败",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Replaces the global token, then starts a fresh AsynHttpPayRequest. A further E005 reply
	 * triggers another refresh.
	 */
	public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() {

		@Override
		public void onRefreashToken(RefreashTokenBean bean) {
			AppContext.token = bean.getToken();
			// 重试时沿用所选的支付方式
			new AsynHttpPayRequest().execute(isChooseWhat.equals("isCash") ? "PC01" : "PC02");
		}
	};

	/**
	 * Reports the Alipay result text to the server with payId and channel PC02. Success clears the
	 * dry-clean cart and opens the success screen; failure shows a toast.
	 */
	class AsynHttpPayResult extends AsyncTask<String, String, String> {
		private SpotsDialog dialog = new SpotsDialog(PayActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... strs) {
			String result = HttpManager.payResult(AppContext.token, orderId,
					payId, "PC02", strs[0], "");
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			PayResultBean payResultBean = gson.fromJson(result,
					PayResultBean.class);
			// Both outcomes act only while this task's dialog is still showing.
			if (payResultBean.getCode().equals("0000")) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					AppContext.DryCleanCartBeans.clear();
					toActivity(PayActivity.this, PaySuccessActivity.class, null);
					finish();
				}
			} else {
				if (dialog.isShowing()) {
					dialog.dismiss();
					Toast.makeText(PayActivity.this.getApplicationContext(), "支付失败",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

}
