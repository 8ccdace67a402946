/*
 * Lets the user enter or edit a delivery address: a name, a phone number, detail text, and a
 * province, city and area picked from three drop-down lists. A "modify" UserAddress extra puts the
 * screen into edit mode, which prefills the fields and sends an update instead of an add. onStart
 * fetches the area tree. changeEveryData rebuilds all three lists from that tree, filtered by the
 * texts the fields currently show, and runs again after each province or city pick. All requests
 * share the static AppContext.token; on code E005 a task fetches a new token and its own callback
 * reruns it. A successful save returns to ChooseAdressActivity.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.adapter.AreaQuAdapter;
import com.dorvira.adapter.CityAdapter;
import com.dorvira.adapter.ShengAdapter;
import com.dorvira.app.AppContext;
import com.dorvira.entity.AddressAddBean;
import com.dorvira.entity.AddressUpdateBean;
import com.dorvira.entity.AreaItemDetailBean;
import com.dorvira.entity.AreaResult;
import com.dorvira.entity.CityBean;
import com.dorvira.entity.CityListBean;
import com.dorvira.entity.ProvinceListBean;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.entity.UserAddress;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.widget.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

public class InputActivity extends BaseActivity implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	private EditText xingming, tel, xiangxidizhi;
	private TextView seleted_area, shi, qu;
	private Button save;
	private ActionBar actionBar;
	private ImageView iv_back;
	private TextView iv_zhuce_btn, action_title;
	/**
	 * 省、市、区下拉框宽度；
	 */
	private int shengWidth, shiWidth, quWidth;
	/**
	 * Snapshot of the form texts taken by obtainInformation; isEmpty and the background tasks read
	 * these copies, not the views, so they must be filled before a save task starts.
	 */
	private String tvName, tvTel, tvSheng, tvShi, tvQu, tvDetailAddress;

	/**
	 * A new window is created on each click of its field; a list-item click dismisses it, which
	 * works because the lists are only reachable through their window.
	 */
	private PopupWindow AreaShengWindow, AreaShiWindow, AreaQuWindow;

	/**
	 * Each is inflated once from the same area layout and reused as the content of every new popup
	 * for its level.
	 */
	private View areaShenglayout, areaShilayout, areaQulayout;
	private ListView areaShenglv, areaShilv, areaQulv;

	private ShengAdapter areaShengAdapter;
	private CityAdapter cityAdapter;
	private AreaQuAdapter areaQuAdapter;
	/**
	 * Last parsed area response; it stays null until the first area request returns, and
	 * changeEveryData does nothing until then.
	 */
	private AreaResult areaResult;

	/**
	 * Replaced on each changeEveryData call; the item-click handlers index into these, and the
	 * positions line up because each adapter gets the same list object.
	 */
	private ArrayList<ProvinceListBean> provinceListBeans;
	private ArrayList<CityListBean> cityListBeans;
	private ArrayList<AreaItemDetailBean> areaItemDetailBeans;
	/**
	 * Id of the chosen area, sent with add and update; it comes from the edited address or from a
	 * click in the area list.
	 */
	private String areaId;

	/**
	 * Non-null only when the launching intent carried a "modify" extra; every add-versus-edit
	 * choice below tests it.
	 */
	private UserAddress userAddress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shurudizhi_layout);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// Without a bundle the screen stays in add mode.
			userAddress = (UserAddress) bundle.getSerializable("modify");
		}
		// The action bar is set up before onStart reads its custom view, and init runs before
		// addListeners because the listeners attach to views and list views that init creates.
		initCustomActionBar();
		init();
		addListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Action-bar views are looked up on every start and rely on the custom view that
		// initCustomActionBar set.
		iv_back = (ImageView) actionBar.getCustomView().findViewById(
				R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(
				R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
		if(userAddress != null){
			action_title.setText("修改地址");
		}else{
			action_title.setText("添加地址");
		}
		
		iv_back.setOnClickListener(this);
		// The area tree is requested on every start. In edit mode the prefilled texts act as
		// filters, so the city and area lists fill without any new pick.
		new AsynHttpArea().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		menu.findItem(R.id.action_settings).setVisible(false);
		return true;
	}

	private void initCustomActionBar() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}

	/**
	 * @Description 点击事件监听；
	 */
	private void addListeners() {
		// The same listener is registered on all three fields, and each layout pass refreshes all
		// three widths, so every popup matches the last measured width of its field.
		ViewTreeObserver viewTreeObserverSheng = seleted_area
				.getViewTreeObserver();
		viewTreeObserverSheng.addOnGlobalLayoutListener(this);

		ViewTreeObserver viewTreeObserverShi = shi.getViewTreeObserver();
		viewTreeObserverShi.addOnGlobalLayoutListener(this);

		ViewTreeObserver viewTreeObserverQu = qu.getViewTreeObserver();
		viewTreeObserverQu.addOnGlobalLayoutListener(this);

		seleted_area.setOnClickListener(this);
		shi.setOnClickListener(this);
		qu.setOnClickListener(this);
		save.setOnClickListener(this);

		areaShenglv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Picking a province clears the city and area texts before the rebuild, so the
				// city list shows that province's cities and the area list ends up empty.
				String name = provinceListBeans.get(position)
						.getProvinceName();
				seleted_area.setText(name);
				shi.setText("");
				qu.setText("");
				changeEveryData();
				if (AreaShengWindow.isShowing()) {
					AreaShengWindow.dismiss();
				}
			}
		});

		areaShilv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Same reset one level down: the rebuild fills the area list for the new city.
				String city = cityListBeans.get(position).getCityName();
				shi.setText(city);
				qu.setText("");
				changeEveryData();
				if (AreaShiWindow.isShowing()) {
					AreaShiWindow.dismiss();
				}
			}
		});

		areaQulv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// An area pick needs no rebuild; it only records the text and the id that a save
				// sends.
				String quName = areaItemDetailBeans.get(position).getAreaName();
				areaId = areaItemDetailBeans.get(position).getAreaId();
				qu.setText(quName);
				if (AreaQuWindow.isShowing()) {
					AreaQuWindow.dismiss();
				}
			}
		});
	}

	/**
	 * @Description 初始化；
	 */
	private void init() {
		xingming = (EditText) findViewById(R.id.xingming);
		tel = (EditText) findViewById(R.id.tel);
		xiangxidizhi = (EditText) findViewById(R.id.xiangxidizhi);
		seleted_area = (TextView) findViewById(R.id.seleted_area);
		shi = (TextView) findViewById(R.id.shi);
		qu = (TextView) findViewById(R.id.qu);
		save = (Button) findViewById(R.id.save);
		
		// Prefilled texts later serve as the filters in changeEveryData.
		if(userAddress != null){
			xingming.setText(userAddress.getReceiveName());
			tel.setText(userAddress.getReceivePhone());
			xiangxidizhi.setText(userAddress.getAddressDetail());
			seleted_area.setText(userAddress.getProvinceName());
			shi.setText(userAddress.getCityName());
			qu.setText(userAddress.getAreaName());
			areaId = userAddress.getAreaId();
			save.setText("修改地址");
		}else{
			save.setText("添加地址");
		}
		
		
		// Popup content and list views must exist before addListeners attaches the item listeners.
		initAreaPopView();
	}

	private void initAreaPopView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		areaShenglayout = inflater.inflate(R.layout.area_layout, null);
		areaShilayout = inflater.inflate(R.layout.area_layout, null);
		areaQulayout = inflater.inflate(R.layout.area_layout, null);
		initAreaListView();
	}

	private void initAreaListView() {
		areaShenglv = (ListView) areaShenglayout.findViewById(R.id.area_lv);
		areaShilv = (ListView) areaShilayout.findViewById(R.id.area_lv);
		areaQulv = (ListView) areaQulayout.findViewById(R.id.area_lv);
		// Adapters start with null data; changeEveryData supplies the lists once the area request
		// succeeds.
		areaShengAdapter = new ShengAdapter(this, null);
		cityAdapter = new CityAdapter(this, null);
		areaQuAdapter = new AreaQuAdapter(this, null);
		areaShenglv.setAdapter(areaShengAdapter);
		areaShilv.setAdapter(cityAdapter);
		areaQulv.setAdapter(areaQuAdapter);

	}

	private void showShengAreaPopWindow(View view) {
		// Width comes from the field's last layout pass and height is a fixed 200; a background is
		// set so that touching outside dismisses the focusable popup.
		AreaShengWindow = new PopupWindow(view, shengWidth, 200);
		AreaShengWindow.setFocusable(true);
		AreaShengWindow.setBackgroundDrawable(new BitmapDrawable());
		AreaShengWindow.showAsDropDown(seleted_area);
	}

	private void showShiAreaPopWindow(View view) {
		AreaShiWindow = new PopupWindow(view, shiWidth, 200);
		AreaShiWindow.setFocusable(true);
		AreaShiWindow.setBackgroundDrawable(new BitmapDrawable());
		AreaShiWindow.showAsDropDown(shi);
	}

	private void showQuAreaPopWindow(View view) {
		AreaQuWindow = new PopupWindow(view, quWidth, 200);
		AreaQuWindow.setFocusable(true);
		AreaQuWindow.setBackgroundDrawable(new BitmapDrawable());
		AreaQuWindow.showAsDropDown(qu);
	}

	@Override
	public void onGlobalLayout() {
		shengWidth = seleted_area.getWidth();
		shiWidth = shi.getWidth();
		quWidth = qu.getWidth();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back opens the address list explicitly instead of relying on the back stack.
		case R.id.iv_back:
			toActivity(InputActivity.this, ChooseAdressActivity.class, null);
			finish();
			break;
		case R.id.seleted_area:
			showShengAreaPopWindow(areaShenglayout);
			break;
		case R.id.shi:
			showShiAreaPopWindow(areaShilayout);
			break;
		case R.id.qu:
			showQuAreaPopWindow(areaQulayout);
			break;
		case R.id.save:
			// The texts are copied first, because isEmpty and the save tasks read the copies.
			obtainInformation();
			// If any field is empty, nothing happens and no message is shown.
			if (isEmpty()) {
				
			} else {
				// Edit mode updates the existing record; otherwise a new address is added.
				if(userAddress != null){
					new AsynHttpAddressUpdate().execute();
				} else {
					AsynHttpAddressAdd add = new AsynHttpAddressAdd();
					add.execute();
				}
			}
			break;
		}
	}

	private boolean isEmpty() {
		// True when any of the six texts equals the empty string; a text of only spaces counts as
		// filled.
		return tvName.equals("") || tvTel.equals("") || tvSheng.equals("")
				|| tvShi.equals("") || tvQu.equals("")
				|| tvDetailAddress.equals("") || tvName == null || tvTel == null
				|| tvSheng == null || tvShi == null || tvQu == null
				|| tvDetailAddress == null;
	}

	private void obtainInformation() {
		tvName = xingming.getText().toString();
		tvTel = tel.getText().toString();
		tvSheng = seleted_area.getText().toString();
		tvShi = shi.getText().toString();
		tvQu = qu.getText().toString();
		tvDetailAddress = xiangxidizhi.getText().toString();
		Log.i("test", "tvDetailAddress---" + tvDetailAddress);
	}

	/**
	 * The three callbacks differ only in which task they rerun after storing the new token; each
	 * task's E005 branch passes its own callback.
	 */
	public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() {

		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			new AsynHttpArea().execute();
		}
	};

	public RefreashTokenCallBack mCallBack_ = new RefreashTokenCallBack() {

		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			new AsynHttpAddressAdd().execute();
		}
	};
	
	public RefreashTokenCallBack mCallBackModifyAddress = new RefreashTokenCallBack() {

		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			new AsynHttpAddressUpdate().execute();
		}
	};

	class AsynHttpArea extends AsyncTask<String, String, String> {
		private SpotsDialog dialog = new SpotsDialog(InputActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; the raw JSON text goes to onPostExecute.
			String result = HttpManager.Areas(AppContext.token, "");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			// Gson returns null for a null or empty result, which skips both branches and only
			// closes the dialog.
			areaResult = gson.fromJson(result, AreaResult.class);
			if (areaResult != null && areaResult.getCode().equals("0000")) {
				changeEveryData();
			} else if (areaResult != null && areaResult.getCode().equals("E005")) {
				// The refresh token is reread from preferences into AppContext before a new token
				// is requested; mCallBack then stores the token and starts a fresh area task.
				SharedPreferences preferences = getSharedPreferences(
						"accountInfo", MODE_PRIVATE);
				String resreshToken = preferences.getString("refreshToken", null);
				AppContext.refreashToken = resreshToken;
				HttpManager.getRefreashToken(mCallBack);
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	class AsynHttpAddressAdd extends AsyncTask<String, String, String> {
		private SpotsDialog dialog = new SpotsDialog(InputActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Sends the copies taken at click time, so edits made while the request runs are not
			// sent.
			String result = HttpManager.AddressAddList(AppContext.token, tvName, tvTel, tvSheng, tvShi, tvQu, areaId, tvDetailAddress, "");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			AddressAddBean bean = gson.fromJson(result, AddressAddBean.class);
			if (bean != null) {
				// Code 0000 returns to the address list, E005 refreshes the token and retries,
				// E014 shows a phone-format message; any other code only closes the dialog.
				if (bean.getCode().equals("0000")) {
					toActivity(InputActivity.this, ChooseAdressActivity.class, null);
					finish();
				} else if (bean.getCode().equals("E005")) {
					SharedPreferences preferences = getSharedPreferences(
							"accountInfo", MODE_PRIVATE);
					String resreshToken = preferences.getString("refreshToken", null);
					AppContext.refreashToken = resreshToken;
					HttpManager.getRefreashToken(mCallBack_);
				} else if (bean.getCode().equals("E014")){
					Toast.makeText(InputActivity.this, "请输入正确的手机号码格式", Toast.LENGTH_LONG).show();
				}
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	class AsynHttpAddressUpdate extends AsyncTask<String, String, String> {
		private SpotsDialog dialog = new SpotsDialog(InputActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Identifies the record by the edited address's id and sends back its sort value
			// unchanged.
			String result = HttpManager.AddressUpdate(AppContext.token, userAddress.getAddressId(), userAddress.getSort() , tvName, tvTel, tvSheng, tvShi, tvQu, areaId, tvDetailAddress, "");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			AddressUpdateBean bean = gson.fromJson(result, AddressUpdateBean.class);
			// Only codes 0000 and E005 are handled; any other answer just closes the dialog.
			if (bean != null && bean.getCode().equals("0000")) {
				toActivity(InputActivity.this, ChooseAdressActivity.class, null);
				finish();
			} else if (bean != null && bean.getCode().equals("E005")) {
				SharedPreferences preferences = getSharedPreferences(
						"accountInfo", MODE_PRIVATE);
				String resreshToken = preferences.getString("refreshToken", null);
				AppContext.refreashToken = resreshToken;
				HttpManager.getRefreashToken(mCallBackModifyAddress);
			} 
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	
	/**
	 * 将省份、所选省的市、所选市的区填充到各自的列表；选择省、市时也会调用，
	 * 此时若地区请求未成功则不做处理；
	 */
	private void changeEveryData() {
		if (areaResult == null || areaResult.getRegion() == null) {
			return;
		}
		List<CityBean> cityBeans = areaResult.getRegion().getProvinceList();

		// All three lists are rebuilt from scratch on every call, so a new pick never leaves
		// entries from an earlier one.
		provinceListBeans = new ArrayList<ProvinceListBean>();
		cityListBeans = new ArrayList<CityListBean>();
		areaItemDetailBeans = new ArrayList<AreaItemDetailBean>();

		// Every province is listed, but only the one whose name equals the province field text
		// goes deeper. Example: with provinces A and B and the field showing B, the province list
		// holds A and B, the cities come only from B, and if no city text is shown yet, no area is
		// added.
		for (int i = 0; i < cityBeans.size(); i++) {
			CityBean ctBean = cityBeans.get(i);
			ProvinceListBean provinceBean = new ProvinceListBean();
			provinceBean.setProvinceId(ctBean.getProvinceId());
			provinceBean.setProvinceName(ctBean.getProvinceName());
			provinceListBeans.add(provinceBean);
			if (!ctBean.getProvinceName().equals(seleted_area.getText().toString())) {
				continue;
			}

			for (int j = 0; j < ctBean.getCityList().size(); j++) {
				CityListBean cityListBean = new CityListBean();
				String cityId = ctBean.getCityList().get(j).getCityId();
				String cityName = ctBean.getCityList().get(j).getCityName();
				cityListBean.setCityId(cityId);
				cityListBean.setCityName(cityName);
				cityListBeans.add(cityListBean);
				// Only the city matching the city field text contributes its areas; the other
				// cities are still listed.
				if (!cityName.equals(shi.getText().toString())) {
					continue;
				}

				List<AreaItemDetailBean> beans = ctBean.getCityList().get(j)
						.getAreaList();
				for (int k = 0; k < beans.size(); k++) {
					AreaItemDetailBean areaItemDetailBean = new AreaItemDetailBean();
					String areaId = beans.get(k).getAreaId();
					String areaName = beans.get(k).getAreaName();
					areaItemDetailBean.setAreaId(areaId);
					areaItemDetailBean.setAreaName(areaName);
					areaItemDetailBeans.add(areaItemDetailBean);
				}
			}
		}
		areaShengAdapter.changeData(provinceListBeans);
		cityAdapter.changeData(cityListBeans);
		areaQuAdapter.changeData(areaItemDetailBeans);
	}

	@Override
	public void onBackPressed() {
		// The default handling finishes the activity; the address list is then opened explicitly.
		super.onBackPressed();
		toActivity(InputActivity.this, ChooseAdressActivity.class, null);
		finish();
	}

}
