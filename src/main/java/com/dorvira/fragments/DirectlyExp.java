/*
 * Fragment for sending a parcel: it inflates its layout, wires click, list-item, text and layout
 * listeners to itself, and shows the address fields only when a saved token exists. The area
 * picker is a PopupWindow holding a ten-entry ListView, and its width comes from a one-shot
 * global-layout callback that measures the selected-area frame. Picking an entry writes it into
 * the selected-area text, and each edit of the address box rebuilds the detail text. Without a
 * token, the send button hands off to LoginActivity.
 */
package com.dorvira.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvira.ui.HomeActivity;
import com.dorvira.ui.LoginActivity;
import com.dorvira.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 寄快递界面,以及与其之下的详情界面。
 * 
 */
public class DirectlyExp extends Fragment implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, TextWatcher {
	// 顶层父布局
	private View DirectlyExpView;

	// 顶部寄件按钮
	private ImageButton handle_btn;

	// 已选区域父布局
	private FrameLayout seleted_area_parent;

	// 区域选择弹出Popwindow
	private PopupWindow AreaPopWindow;

	// 选中地区
	private TextView seleted_area;

	// 获取区域Button
	private TextView seleter_tv;

	// PopWindow的显示内容
	private View area_layout;

	// PopWindow地区listview
	private ListView area_lv;
	// 地区名称
	private List<String> areaNames;

	// 输入详细寄件地址
	private EditText input_address;

	// 详细地址显示
	private TextView detail_address;

	// 列表选中地区的父布局的宽度,用于PopWindow的设置显示
	private int seletedAreaParentWidth;

	// 确认寄件按钮
	private Button confirm_btn;

	// 登录令牌。如果不为空，则不去LoginActivity
	private String token;

	/**
	 * Set in onAttach by casting the host, so this fragment must be attached to a HomeActivity;
	 * any other host throws ClassCastException.
	 */
	private HomeActivity context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = (HomeActivity) activity;
		areaNames = new ArrayList<String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("test", "DirectlyExp.......");
		DirectlyExpView = inflater.inflate(R.layout.directly_exp_layout, null);
		// init must run before addListeners, which calls methods on the views that init looks up.
		init();
		addListeners();
		
		// The token is read once per view creation, so a login that happens later is not seen
		// until the view is built again.
		token = getToken();
		if(token != null){
			seleted_area_parent.setVisibility(View.VISIBLE);
			input_address.setVisibility(View.VISIBLE);
			detail_address.setVisibility(View.VISIBLE);
			confirm_btn.setVisibility(View.VISIBLE);
		}
		return DirectlyExpView;
	}

	private void addListeners() {
		handle_btn.setOnClickListener(this);
		seleter_tv.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
		area_lv.setOnItemClickListener(this);
		input_address.addTextChangedListener(this);
		// 为选中对象绑定求其宽度的监听器
		ViewTreeObserver viewTreeObserver = seleted_area_parent
				.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(this);
	}

	private void init() {
		handle_btn = (ImageButton) DirectlyExpView
				.findViewById(R.id.handle_btn);
		seleted_area_parent = (FrameLayout) DirectlyExpView
				.findViewById(R.id.seleted_area_parent);
		seleted_area = (TextView) DirectlyExpView
				.findViewById(R.id.seleted_area);
		seleter_tv = (TextView) DirectlyExpView.findViewById(R.id.seleter_tv);
		input_address = (EditText) DirectlyExpView
				.findViewById(R.id.input_address);
		detail_address = (TextView) DirectlyExpView
				.findViewById(R.id.detail_address);
		confirm_btn = (Button) DirectlyExpView.findViewById(R.id.confirm_btn);
		// 初始化PopWindow里面的布局
		initAreaPopView();
	}

	// 初始化PopWindow里面的布局area_lv列表
	private void initAreaPopView() {
		area_layout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.area_layout, null);
		initAreaListView();
	}

	// 初始化地区列表视图的数据
	private void initAreaListView() {
		area_lv = (ListView) area_layout.findViewById(R.id.area_lv);
		// Fills ten entries for indexes 0 through 9, each built from the same prefix and suffix
		// around the index.
		for (int i = 0; i < 10; i++) {
			areaNames.add("\u0133" + i + "\u0421\ufffd\ufffd");
		}
		// Rows use area_layout_item with the name in community_name. Because the adapter reads
		// areaNames, positions in onItemClick index straight into that list.
		area_lv.setAdapter(new ArrayAdapter<String>(context, R.layout.area_layout_item, R.id.community_name, areaNames));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 寄件按钮
		case R.id.handle_btn:
			if(token != null){
				seleted_area_parent.setVisibility(View.VISIBLE);
				input_address.setVisibility(View.VISIBLE);
				detail_address.setVisibility(View.VISIBLE);
				confirm_btn.setVisibility(View.VISIBLE);
			}else{
				// Without a token the user is sent to LoginActivity and the host HomeActivity is
				// finished.
				context.toActivity(context, LoginActivity.class, null);
				context.finish();
			}
			break;
		// 选择按钮的监听器
		case R.id.seleter_tv:
			showAreaPopWindow(area_layout);
			break;

		default:
			break;
		}
	}

	public String getToken() {
		// The result is null if no token was ever saved.
		SharedPreferences preferences = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
		String token =preferences.getString("token", null);
		return token;
	}

	/**
	 * onGlobalLayout为了获取到控件的宽高，对于这个控件绑定一个监听器
	 * 对于 ViewTreeObserver来说，其对象的内部存在一个
	 * OnGlobalLayoutListener()监听器,会在控件Layout完成时主动调用，这与Measure和Draw方法类似。
	 */
	@Override
	public void onGlobalLayout() {
		// Reads the frame width once and then unregisters, so later layouts do not overwrite it.
		// API 16 and up use removeOnGlobalLayoutListener; older versions use the deprecated
		// removeGlobalOnLayoutListener.
		seletedAreaParentWidth = seleted_area_parent.getWidth();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			seleted_area_parent.getViewTreeObserver()
					.removeOnGlobalLayoutListener(this);
		} else {
			seleted_area_parent.getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
		}
	}

	// 显示区域Popwindow
	private void showAreaPopWindow(View view) {
		// A new popup is built on each open, as wide as the measured frame and 200 pixels high.
		// Focus plus a background drawable let a touch outside close it, and showAsDropDown
		// anchors it under the frame.
		AreaPopWindow = new PopupWindow(view, seletedAreaParentWidth, 200);
		AreaPopWindow.setFocusable(true);
		AreaPopWindow.setBackgroundDrawable(new BitmapDrawable());
		AreaPopWindow.showAsDropDown(seleted_area_parent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// AreaPopWindow is set by showAreaPopWindow. The list sits inside that popup, so an item
		// click can only happen after the popup has been shown.
		seleted_area.setText(areaNames.get(position));
		if (AreaPopWindow.isShowing()) {
			AreaPopWindow.dismiss();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The two parts are joined with no separator: area text "A" and typed "12 Main St" give
		// "A12 Main St". Changing the area later does not refresh this text until the next edit.
		detail_address.setText(seleted_area.getText().toString() + s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		Log.i("test", "beforeTextChanged");

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.i("test", "onTextChanged");

	}
}
