/*
 * Fragment for the dry-clean order screen. On attach it casts the host to HomeActivity and
 * allocates four empty DryCleanBean lists; onCreateView inflates dry_clean_layout and returns it
 * without looking up any views. The dryCleanCart accessors only store and return a Button
 * reference passed in by a caller.
 */
package com.dorvira.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvira.adapter.DryCleanAdapter;
import com.dorvira.entity.DryCleanBean;
import com.dorvira.ui.HomeActivity;
import com.dorvira.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 干洗订单界面
 * 
 */
public class DryClean extends Fragment implements View.OnClickListener {
	private Button dryCleanCart;
	private HomeActivity context;

	// 存放不同类型的数据容器
	private List<DryCleanBean> DryCleanBeansTypeOne;
	private List<DryCleanBean> DryCleanBeansTypeTwo;
	private List<DryCleanBean> DryCleanBeansTypeThree;
	private List<DryCleanBean> DryCleanCartBeans;
	private ListView dry_clean_lv;

	// 衣物种类数量
	private TextView clothes_type_one;
	private TextView clothes_type_two;
	private TextView clothes_type_three;
	// 合计费用
	private TextView total_price;

	public Button getDryCleanCart() {
		return dryCleanCart;
	}

	public void setDryCleanCart(Button dryCleanCart) {
		this.dryCleanCart = dryCleanCart;
	}

	private DryCleanAdapter dryCleanAdapter;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a HomeActivity, or this cast throws ClassCastException.
		this.context = (HomeActivity) activity;
		// The lists are recreated on every attach, so any earlier contents are dropped when the
		// fragment is attached again.
		DryCleanBeansTypeOne = new ArrayList<DryCleanBean>();
		DryCleanBeansTypeTwo = new ArrayList<DryCleanBean>();
		DryCleanBeansTypeThree = new ArrayList<DryCleanBean>();
		DryCleanCartBeans = new ArrayList<DryCleanBean>();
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
		// Inflating with a null root returns the layout's own root view, without the container's
		// layout params applied.
		View view = inflater.inflate(R.layout.dry_clean_layout, null);
		return view;
	}

	private void addListeners() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

}
