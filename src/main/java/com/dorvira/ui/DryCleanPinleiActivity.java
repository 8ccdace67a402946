/*
 * Detail screen for one dry-cleaning item passed in the intent as "dryProductbean": it shows the
 * name and whole-yuan price, lets the user step a quantity with minus and plus, choose a cleaning
 * type, and post the item to the server cart. init parses the price into decime, and
 * countTotalPrice updates the quantity label and clothesNumber and returns quantity × price, which
 * onClick shows in total_price. Both cart buttons overwrite the bean's price with that total and
 * its count with clothesNumber, then run AsynHttpAddCart. toWhere decides whether success closes
 * this screen or opens DryCleanCartActivity with the chosen dryType.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.app.AppContext;
import com.dorvira.entity.AddCartResultBean;
import com.dorvira.entity.DryProductBean;
import com.dorvira.net.HttpManager;
import com.dorvira.widget.SpotsDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 干洗品类的详细页面
 */
public class DryCleanPinleiActivity extends BaseActivity implements
		View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private ImageView iv_pinlei_icon;
	private TextView pinlei_name;
	private TextView bendian_price;
	private TextView yuan_price;
	private TextView clothes_num;
	private RadioGroup dryCleanTypeRg;
	private RadioButton putong;
	private RadioButton jiaji_and_jingxi;
	private RadioButton jingxi;
	private RadioButton jiaji;
	private TextView total_price;
	private TextView jian;
	private TextView add;
	private TextView add_cart;
	private TextView toPay;
	private DryProductBean dryProductbean;
	private ActionBar actionBar;
	private ImageView iv_back;
	private TextView iv_zhuce_btn;
	private TextView action_title;
	/**
	 * Whole-yuan unit price; only its intValue is used when multiplying.
	 */
	private BigDecimal decime;
	private String clothesPrice;
	/**
	 * Last quantity set by countTotalPrice; this, not the label text, becomes the bean's count.
	 */
	private int clothesNumber;
	/**
	 * Either "add_cart" or "toPay", set just before AsynHttpAddCart runs and read when it
	 * finishes.
	 */
	private String toWhere;
	/**
	 * Stays null until a radio button is checked, and is then passed on to the cart screen.
	 */
	private String dryType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dry_clean_pinlei_layout);
		initCustomActionBar();
		// Expects the intent extras to be present and to hold the serialized bean; init reads its
		// name and price right away.
		dryProductbean = (DryProductBean) this.getIntent().getExtras().getSerializable("dryProductbean");
		init();
		addListerers();
	}
	@Override
	protected void onStart() {
		super.onStart();
		iv_back = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
		action_title.setText("选择衣物");
		// The back arrow goes through this activity's onClick, which finishes on iv_back.
		iv_back.setOnClickListener(this);
	}
	private void initCustomActionBar() {
		actionBar = getActionBar();
		if (actionBar!= null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}
	private void addListerers() {
		// Most of these views have no case in onClick, so tapping them only reads the quantity
		// text.
		iv_pinlei_icon.setOnClickListener(this);
		pinlei_name.setOnClickListener(this);
		bendian_price.setOnClickListener(this);
		yuan_price.setOnClickListener(this);
		clothes_num.setOnClickListener(this);
		total_price.setOnClickListener(this);
		clothes_num.setOnClickListener(this);
		add_cart.setOnClickListener(this);
		toPay.setOnClickListener(this);
		jian.setOnClickListener(this);
		add.setOnClickListener(this);
		dryCleanTypeRg.setOnCheckedChangeListener(this);
	}
	private void init() {
		iv_pinlei_icon = (ImageView) findViewById(R.id.iv_pinlei_icon);
		pinlei_name = (TextView) findViewById(R.id.pinlei_name);
		bendian_price = (TextView) findViewById(R.id.bendian_price);
		yuan_price = (TextView) findViewById(R.id.yuan_price);
		clothes_num = (TextView) findViewById(R.id.clothes_num);
		dryCleanTypeRg = (RadioGroup) findViewById(R.id.dryCleanTypeRg);
		putong = (RadioButton) findViewById(R.id.putong);
		jiaji_and_jingxi = (RadioButton) findViewById(R.id.jiaji_and_jingxi);
		jingxi = (RadioButton) findViewById(R.id.jingxi);
		jiaji = (RadioButton) findViewById(R.id.jiaji);
		total_price = (TextView) findViewById(R.id.total_price);
		clothes_num = (TextView) findViewById(R.id.clothes_num);
		add_cart = (TextView) findViewById(R.id.add_cart);
		toPay = (TextView) findViewById(R.id.toPay);
		jian = (TextView) findViewById(R.id.jian);
		add = (TextView) findViewById(R.id.add);
		pinlei_name.setText(dryProductbean.getName());
		String price = dryProductbean.getPrice();
		// Keeps only the whole-yuan part before a ".". Example: "18.00" gives "18", and decime
		// becomes 18; a price without "." is taken whole.
		int indexOf = price.indexOf(".");
		String clothesPrice_ = indexOf < 0 ? price : price.substring(0,indexOf);
		clothesPrice = clothesPrice_;
		// A price that is not numeric before the "." makes this constructor throw.
		decime = new BigDecimal(clothesPrice);
		bendian_price.setText(clothesPrice+"元");
	}
	@Override
	public void onClick(View v) {
		// Read once before the switch, so minus, plus and both cart buttons all work from the
		// number currently shown.
		String clothesNum = clothes_num.getText().toString();
		switch (v.getId()) {
		case R.id.iv_back: 
			finish();
			break;
		case R.id.jian: //TAG 选择衣物的数量 + 和 -
			int countTotalPrice = countTotalPrice(clothesNum, clothesPrice, 0);
			// The label holds a bare number with no unit, because this text later becomes the
			// bean's price.
			total_price.setText(countTotalPrice+"");
			break;
		case R.id.add:  //TAG 选择衣物的数量 + 和 -
			int countTotalPrice2 = countTotalPrice(clothesNum, clothesPrice, 1);
			total_price.setText(countTotalPrice2+"");
			break;
		case R.id.add_cart:  //TAG 添加到购物车
			// Empty quantity text does nothing; a zero quantity gets the toast and sends no
			// request.
			if (!((clothesNum.equals("")) || (clothesNum== null))) {
				if (Integer.parseInt(clothesNum)>0) {
					// The bean's price becomes the line total, not the unit price: unit 18 with
					// quantity 3 sends "54".
					dryProductbean.setPrice(total_price.getText().toString());
					dryProductbean.setCount(clothesNumber);
					toWhere = "add_cart";
					new AsynHttpAddCart().execute();
				} else {
					Toast.makeText(DryCleanPinleiActivity.this, "选择的衣服数量必须大于0件", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.toPay:  //TAG 跳转到购物车
			if (!((clothesNum.equals("")) || (clothesNum== null))) {
				if (Integer.parseInt(clothesNum)>0) {
					dryProductbean.setPrice(total_price.getText().toString());
					dryProductbean.setCount(clothesNumber);
					toWhere = "toPay";
					new AsynHttpAddCart().execute();
				} else {
					Toast.makeText(DryCleanPinleiActivity.this, "选择的衣服数量必须大于0件", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
	/**
	 * 
	 * @Description: 供多个键使用   0:减少状态； 1：增加状态
	 * @param operation_modo
	 */
	private int countTotalPrice(String clothesNum,String price,int operation_modo) {
		int totalPrice = 0;
		switch (operation_modo) {
		case 0:
			if (!((clothesNum.equals("")) || (clothesNum== null))) {
				int clothesNum_ = Integer.parseInt(clothesNum);
				// The quantity stops at zero, so minus on "0" keeps 0 and returns a total of 0.
				if (clothesNum_ !=0) {
					clothesNum_ = clothesNum_-1;
				} 
				clothesNumber = clothesNum_;
				totalPrice = decime.intValue() * clothesNum_;
				clothes_num.setText(clothesNum_+"");
			}
			break;
		case 1:
			if (!((clothesNum.equals("")) || (clothesNum== null))) {
				int clothesNum_ = Integer.parseInt(clothesNum);
				clothesNum_ = clothesNum_ + 1;
				totalPrice = decime.intValue() * clothesNum_;
				clothesNumber = clothesNum_;
				clothes_num.setText(clothesNum_+"");
			}
			break;
		}
		return totalPrice;
	}
	
	class AsynHttpAddCart extends AsyncTask<String, String, String> {

		private SpotsDialog dialog;

		public AsynHttpAddCart() {
			dialog = new SpotsDialog(DryCleanPinleiActivity.this);
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Gson gson = new Gson();
			// The single bean is wrapped in a list, so the request body is a JSON array with one
			// element.
			List<DryProductBean> beans = new ArrayList<DryProductBean>();
			beans.add(dryProductbean);
			String response = HttpManager.cartAdd(AppContext.token, gson.toJson(beans), "");
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			AddCartResultBean productResult = gson.fromJson(result, AddCartResultBean.class);
			if (productResult != null) {
				if (productResult.getCode().equals("0000")) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						Toast.makeText(DryCleanPinleiActivity.this, "添加干洗车成功", Toast.LENGTH_LONG).show();
					}
					// After "toPay" the cart screen opens and this activity stays on the back
					// stack; after "add_cart" this screen closes.
					if (toWhere.equals("toPay")) {
						Bundle bundle = new Bundle();
						bundle.putString("dryType", dryType);
						toActivity(DryCleanPinleiActivity.this, DryCleanCartActivity.class, bundle);
					}
					if(toWhere.equals("add_cart")){
						finish();
					}
				} else {
					// Any code other than "0000" closes the dialog and shows the failure toast.
					dialog.dismiss();
					Toast.makeText(DryCleanPinleiActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();
				}
			} else {
				dialog.dismiss();
				Toast.makeText(DryCleanPinleiActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case marks the checked button and records the type label that "toPay" passes to the
		// cart screen.
		switch (checkedId) {
		case R.id.putong:
			changeBc(putong, jiaji_and_jingxi, jingxi, jiaji);
			dryType = "普通";
			break;
		case R.id.jiaji_and_jingxi:
			changeBc(jiaji_and_jingxi, putong, jingxi, jiaji);
			dryType = "加急精洗";
			break;
		case R.id.jingxi:
			changeBc(jingxi, jiaji_and_jingxi, putong, jiaji);
			dryType = "精洗";
			break;
		case R.id.jiaji:
			changeBc(jiaji, putong, jingxi, jiaji_and_jingxi);
			dryType = "加急";
			break;
		}
	}
	
	/**
	 * The first button gets the selected background and the other three are reset to the plain
	 * one, so the caller must pass all four buttons with the chosen one first.
	 */
	public void changeBc(RadioButton changeBtn,RadioButton btn1,RadioButton btn2,RadioButton btn3) {
		changeBtn.setBackgroundResource(R.drawable.dry_clean_type_bcc);
		btn1.setBackgroundResource(R.drawable.edit_text_bc);
		btn2.setBackgroundResource(R.drawable.edit_text_bc);
		btn3.setBackgroundResource(R.drawable.edit_text_bc);
	}
}
