/*
 * Builds the home screen: a banner pager that advances by itself, a row of indicator dots under
 * it, and shortcut buttons that open other screens. onCreateView inflates the layout, starts
 * AsynHttpBannerList and wires the views. When the banners arrive, initView replaces the one
 * placeholder page with one page and one dot per banner, then starts a thread that posts
 * CHANGE_VIEW_PAGER_ITEM to the handler every 2 seconds. The handler, onPageSelected and
 * changePointView share CurrentItem and positon. The send-parcel button loads the user's
 * addresses, and on an "E005" code it refreshes the token through mCallBack and repeats the
 * request.
 */
package com.dorvira.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.adapter.MyViewPagerAdapter;
import com.dorvira.app.AppContext;
import com.dorvira.entity.BannerListBean;
import com.dorvira.entity.BannerListItem;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.entity.UserAddressList;
import com.dorvira.net.HttpBitmap;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.ui.DryCleanActivity;
import com.dorvira.ui.ExpDetailActivity;
import com.dorvira.ui.ExpressQueryActivity;
import com.dorvira.ui.HomeActivity;
import com.dorvira.ui.InputActivity;
import com.dorvira.ui.MorenAddressActivity;
import com.dorvira.ui.MyBeeActivity;
import com.dorvira.ui.QRCodeActivity;
import com.dorvira.ui.R;
import com.dorvira.widget.CustomViewPager;
import com.dorvira.widget.SpotsDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class FirstPage extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private View firstPageView;
	/**
	 * Pages shown by the pager. init puts one placeholder page here, and initView replaces it with
	 * one page per banner. The same list object is handed to the adapter in both places.
	 */
	private List<View> containerViews = new ArrayList<View>();
	private MyViewPagerAdapter viewPagerAdapter;//广告轮播viewpager适配器
	private TextView tv_near_place;//附近网点
	private TextView fajian;
	private TextView qidai;
	private TextView chajian;
	private TextView gouwu;
	private TextView woyaoganxi;
	private TextView fuwu;

	
	//ui
	private HomeActivity context;
	private CustomViewPager myViewPager;
	private ImageLoader imageLoader;//图片异步缓存加载类
	
	//判断当前是哪个界面的参数
	private int CurrentItem;
	public static final int THREE_DATA = 3;
	public static final int TWO_DATA = 2;   
	/**
	 * The only message code the handler acts on, posted by the banner thread on every tick.
	 */
	public static final int CHANGE_VIEW_PAGER_ITEM = 1;
	private TextView my_bee;
	//上一次选中的指示点位置
	int positon = 0;
	private EditText et_input_older_no;
	private LinearLayout pointLinear;
	/**
	 * Set by initView to the number of banners. It is also the number of dots added to
	 * pointLinear.
	 */
	int itemNums;//广告轮播个数
	private ImageView tv_sweep;//扫码下单
	/**
	 * Kept so onDestroyView can interrupt it. It stays null until a banner response with at least
	 * one item arrives.
	 */
	private Thread bannerThread;//广告轮播线程，onDestroyView时停止
	
	
	
	/**
	 * Handles messages on the thread that created the fragment, so the pager is only touched there
	 * and never by the banner thread. CurrentItem is the page the next tick shows, and it moves
	 * one on after it is shown. With 3 pages the ticks show 0, 1 and 2, leaving CurrentItem at 3.
	 * The next tick takes the else branch, resets it to 0 and shows page 0 without moving on.
	 */
	private Handler handler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CHANGE_VIEW_PAGER_ITEM:
				if(CurrentItem<containerViews.size()){
					myViewPager.setCurrentItem(CurrentItem);
					changePointView(CurrentItem);
					CurrentItem++;
				}else{ 
					CurrentItem = 0;
					myViewPager.setCurrentItem(CurrentItem);
					changePointView(CurrentItem);
				}
				break;
			}
		};
	};
	
	
	@Override
	public void onAttach(Activity activity) {//重写OnAttach方法，强制类型转换
		super.onAttach(activity);
		// The host must be a HomeActivity, because toActivity and startActivity are called on this
		// cast reference throughout the fragment.
		context = (HomeActivity) activity;
		//构造图片下载类的实例工具类
		imageLoader = ImageLoader.getInstance();
		//完成对象的初始化
		imageLoader.init((ImageLoaderConfiguration.createDefault(context)));
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		firstPageView = inflater.inflate(R.layout.first_page_layout, null);
		// The request starts before init() has found the views. onPostExecute only runs on the
		// main thread after onCreateView has returned, so pointLinear and the adapter exist by the
		// time initView uses them.
		new AsynHttpBannerList().execute();
		init();
		addListerers();
		return firstPageView;
	}

	@Override
	public void onDestroyView() {
		// The view goes: stop the auto-advance and drop the old pager's pages. onCreateView loads
		// the banners again and initView starts a new auto-advance.
		if (bannerThread != null) {
			// interrupt makes the thread's sleep throw, so its loop returns. If the interrupt
			// lands while a message is being sent, the next sleep throws at once.
			bannerThread.interrupt();
		}
		containerViews.clear();
		super.onDestroyView();
	}
	
	
	
	
	
	/**
	 * Must run after init(), because every view used here is looked up there.
	 */
	private void addListerers() {
		fajian.setOnClickListener(this);
		woyaoganxi.setOnClickListener(this);
		chajian.setOnClickListener(this);
		fuwu.setOnClickListener(this);
		gouwu.setOnClickListener(this);
		tv_near_place.setOnClickListener(this);
		qidai.setOnClickListener(this);
		my_bee.setOnClickListener(this);
		myViewPager.setOnPageChangeListener(this);
		tv_sweep.setOnClickListener(this);
		et_input_older_no.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's send action opens ExpDetailActivity, with the typed text
				// under "expNo". The method returns true for every action, so no action falls
				// through to default handling.
				if(actionId==EditorInfo.IME_ACTION_SEND){
					Bundle bun=new Bundle();
					bun.putString("expNo", et_input_older_no.getText().toString());
					context.toActivity(context, ExpDetailActivity.class, bun);
				}
				return true;
			}
		});
	}

	/**
	 * The inflated item_main_viewpager view becomes a single placeholder page, so the pager has an
	 * adapter and one page before any banner arrives.
	 */
	public void init(){
		myViewPager = (CustomViewPager) firstPageView.findViewById(R.id.viewpager);
		pointLinear = (LinearLayout) firstPageView.findViewById(R.id.gallery_point_linear);
		View view = LayoutInflater.from(context).inflate(R.layout.item_main_viewpager, null);
		fajian = (TextView) firstPageView.findViewById(R.id.fajian);
		tv_sweep = (ImageView) firstPageView.findViewById(R.id.tv_sweep);
		woyaoganxi = (TextView) firstPageView.findViewById(R.id.woyaoganxi);
		chajian = (TextView) firstPageView.findViewById(R.id.chajian);
		fuwu = (TextView) firstPageView.findViewById(R.id.fuwu);
		qidai = (TextView) firstPageView.findViewById(R.id.qidai);
		my_bee = (TextView) firstPageView.findViewById(R.id.my_bee);
		gouwu = (TextView) firstPageView.findViewById(R.id.gouwu);
		tv_near_place = (TextView) firstPageView.findViewById(R.id.iv_near_place);
		et_input_older_no = (EditText) firstPageView.findViewById(R.id.et_input_older_no);

		containerViews.add(view);
		viewPagerAdapter = new MyViewPagerAdapter(containerViews);
		myViewPager.setAdapter(viewPagerAdapter);
		// Grey strip behind the dots, with alpha 200 of 255 so it is partly see-through.
		pointLinear.setBackgroundColor(Color.argb(200, 135, 135, 152));
	}
	
	
	/**
	 * Swaps the drawables of the previous dot (positon) and the dot at cur, then records cur. If
	 * either index has no child, for example before initView has added dots, nothing changes and
	 * positon keeps its old value.
	 */
	public void changePointView(int cur){//当前view界面
			LinearLayout pointLinear = (LinearLayout) firstPageView.findViewById(R.id.gallery_point_linear);
			View view = pointLinear.getChildAt(positon); 
			View curView = pointLinear.getChildAt(cur);
			if(view!=null&&curView!=null){
				ImageView pointView = (ImageView) view;
				ImageView curPointView  = (ImageView) curView;
				pointView.setBackgroundResource(R.drawable.feature_point);
				curPointView.setBackgroundResource(R.drawable.feature_point_cur);
				positon = cur;
			}
	}

	/**
	 * Called from AsynHttpBannerList only with a non-empty list.
	 */
	public void initView(List<BannerListItem> list) {
		itemNums = list.size();
		//创建指示点
		for(int i=0;i<itemNums;i++){
			ImageView pointView = new ImageView(context);
			// The first dot starts as current, to match page 0, which the pager shows first.
			if(i==0){
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			}else{
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLinear.addView(pointView);
		}
		// Drops the placeholder page from init so that only banner pages remain.
		containerViews.clear();
		for(int i=0;i<list.size();i++){//item包含内容ImageView
			View view = LayoutInflater.from(context).inflate(R.layout.item_main_viewpager, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.item_ImageView);
			// Each banner's image is loaded into its page's item_ImageView through the shared
			// ImageLoader.
			HttpBitmap.displayImage(imageLoader, context, list.get(i).getImgUrl(), imageView, null);
			containerViews.add(view);
		}
		viewPagerAdapter.changeData(containerViews);
		//通过多线程设置滚动时间
		bannerThread = new Thread(new Runnable(){
			@Override
			public void run() {
				//支持切换图片的播放
				while(true){
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;//onDestroyView停止轮播
					}
					Message message = new Message();
					message.what = CHANGE_VIEW_PAGER_ITEM;
					handler.sendMessage(message);
				}
			}
		});
		bannerThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_sweep:
				Intent intent=new Intent(context, QRCodeActivity.class);
				// The "first_sweep" extra tells QRCodeActivity it was opened from this screen.
				// Request code 0 comes back to onActivityResult, which passes it straight to the
				// superclass.
				intent.putExtra("first_sweep", "first_sweep");
				startActivityForResult(intent,0);
				break;
			case R.id.iv_near_place:
				Toast.makeText(context, "本功能暂未开放，请耐心等待", Toast.LENGTH_LONG).show();
				break;
			case R.id.woyaoganxi:
				// Records the chosen entry in the shared AppContext.toWhere before
				// DryCleanActivity opens.
				AppContext.toWhere="ganxi";
				toChooseActivity();
				break;
			case R.id.fuwu:
				Toast.makeText(context, "本功能暂未开放，请耐心等待", Toast.LENGTH_LONG).show();
				break;
			case R.id.fajian:
				AppContext.toWhere="fajian";
				// Without a network only a toast is shown, and no address request is started.
				if (AppContext.isNetworkAvailable(getActivity())) {
					new AsynHttpAddressRequest().execute();
				} else {
					Toast.makeText(context, "请检查您的网络是否链接正常", Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.my_bee:
				context.toActivity(context, MyBeeActivity.class, null);
				break;
			case R.id.qidai:
				Toast.makeText(context, "本功能暂未开放，请耐心等待", Toast.LENGTH_LONG).show();
				
				break;
			case R.id.chajian:
				
				HomeActivity.isFromWhat = "";//查件页显示扫码与单号输入，不沿用“我的查件”
				context.toActivity(context, ExpressQueryActivity.class, null);
				
				break;
			case R.id.gouwu:
				Toast.makeText(context, "本功能暂未开放，请耐心等待", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
	}
	 @Override  
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	       
	  super.onActivityResult(requestCode, resultCode, data);  
	 }  
	
	/**
	 * 干洗界面跳转
	 */
	private void toChooseActivity() {
		
		Intent intent = new Intent(context, DryCleanActivity.class);
		context.startActivity(intent);
		
	}	

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps CurrentItem in step with swipes. After a swipe to page 2, the next tick shows page
		// 2 again and then moves on to 3.
		CurrentItem = position;
		changePointView(CurrentItem);
	}
	
	/**
	 * 请求用户地址列表
	 */
	class AsynHttpAddressRequest extends AsyncTask<String, String, String> {
		private UserAddressList userAddressList;
		/**
		 * Each task builds its own dialog, so a retry from mCallBack shows a fresh one.
		 */
		private SpotsDialog dialog = new SpotsDialog(context);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the token held in AppContext at the moment the background step runs, so a token
			// refreshed by mCallBack is picked up by the retry.
			String response = HttpManager.AddressList(AppContext.token, "");
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null response means the request failed, and the else branch shows a network toast.
			if (result != null) {
				Gson gson = new Gson();
				userAddressList = gson.fromJson(result, UserAddressList.class);
				Bundle bun=new Bundle();
				// Code "0000" with at least one address opens MorenAddressActivity with the whole
				// list in the bundle. A missing or empty list opens InputActivity instead.
				if (userAddressList != null && userAddressList.getCode().equals("0000")) {
					if(userAddressList.getAddressList()!=null&&userAddressList.getAddressList().size()>0){
						bun.putSerializable("userAddressList", userAddressList);
						context.toActivity(context, MorenAddressActivity.class, bun);
					}else{
						context.toActivity(context, InputActivity.class, null);
					}
				} else if (userAddressList != null && userAddressList.getCode().equals("E005")) {
					// The stored refresh token goes into AppContext before
					// the refresh call reads it.
					SharedPreferences sp = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
					String refreashToken = sp.getString("refreshToken", null);
					AppContext.refreashToken = refreashToken;
					// The dialog is dismissed right after this call. The retry runs from mCallBack
					// and shows its own dialog.
					HttpManager.getRefreashToken(mCallBack);
				} else { //其他错误，或空的、读不出的回答
					Toast.makeText(context, "网络访问失败", Toast.LENGTH_LONG).show();
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} else {
				Toast.makeText(context, "请检查您的网络是否链接正常", Toast.LENGTH_LONG).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Stores the new token globally and starts a new address request. Each further "E005" answer
	 * leads to another refresh and another retry.
	 */
	public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() {
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			new AsynHttpAddressRequest().execute();
		}
	};
	
	/**
	 * 获取广告图
	 */
	class AsynHttpBannerList extends AsyncTask<String, String, String> {

		private SpotsDialog dialog = new SpotsDialog(context);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The banner request sends no token.
			String response = HttpManager.BannerList();
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				BannerListBean bean;
				Gson gson = new Gson();
				bean = gson.fromJson(result, BannerListBean.class);
				if(bean!=null&&bean.getCode().equals("0000")){
					List<BannerListItem> bannerList = bean.getBannerList();
					// A missing or empty banner list keeps the placeholder page, and no
					// auto-advance thread is started.
					if(bannerList != null && bannerList.size() > 0){
						initView(bannerList);
					}
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}else{ //其他错误，或空的、读不出的回答
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(context, "访问失败 请重新访问", Toast.LENGTH_LONG).show();
				}
			}else{
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(context, "访问失败 请重新访问", Toast.LENGTH_LONG).show();
			}
		}
	}
}
