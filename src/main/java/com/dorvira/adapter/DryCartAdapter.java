/*
 * Lists dry-cleaning cart products with name, picture, whole-number unit price and quantity, and
 * handles each row's minus, plus and delete controls. Each control edits the shared DryProductBean
 * list in place, redraws, and recomputes the cart total. That total is pushed to the owning
 * DryCleanCartActivity through clothesTotalPrice. The ids of deleted products are also added to
 * AppContext.deletes.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvira.app.AppContext;
import com.dorvira.callback.DryCleanCartCallBack;
import com.dorvira.entity.DryProductBean;
import com.dorvira.net.HttpBitmap;
import com.dorvira.ui.DryCleanCartActivity;
import com.dorvira.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class DryCartAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater;
	List<DryProductBean> cartProductList;
	/**
	 * The constructor casts its context to this type, so it must be a DryCleanCartActivity. The
	 * activity receives totals and shows toasts.
	 */
	private DryCleanCartActivity context;
	private DryCleanCartCallBack callBack;

	private ImageLoader imageLoader;

	/**
	 * Row index of the most recent click, read from the clicked view's tag.
	 */
	private Integer position;

	public DryCleanCartCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(DryCleanCartCallBack callBack) {
		this.callBack = callBack;
	}

	public DryCartAdapter(Context con, List<DryProductBean> cartProductList) {
		this.inflater = LayoutInflater.from(con);
		this.cartProductList = cartProductList;
		this.context = (DryCleanCartActivity) con;
		// ImageLoader is a shared singleton, and this adapter initialises it with the default
		// configuration before rows load pictures through HttpBitmap.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(con));
	}

	public void changeData(List<DryProductBean> cartProductList) {
		this.cartProductList = cartProductList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return cartProductList != null ? cartProductList.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CartViewHolder cartViewHolder = null;
		if (convertView == null) {
			cartViewHolder = new CartViewHolder();
			convertView = inflater.inflate(R.layout.dry_clean_cart_item_layout,
					null);
			cartViewHolder.clothes_name = (TextView) convertView
					.findViewById(R.id.clothes_name);
			cartViewHolder.singlePrice = (TextView) convertView
					.findViewById(R.id.singlePrice);
			cartViewHolder.productNo = (TextView) convertView
					.findViewById(R.id.productNo);
			cartViewHolder.jian = (TextView) convertView.findViewById(R.id.jian);
			cartViewHolder.add = (TextView) convertView.findViewById(R.id.add);
			cartViewHolder.dry_clean_cart_icon = (ImageView) convertView
					.findViewById(R.id.dry_clean_cart_icon);
			cartViewHolder.shanchu = (ImageView) convertView
					.findViewById(R.id.shanchu);

			convertView.setTag(cartViewHolder);
		} else {
			cartViewHolder = (CartViewHolder) convertView.getTag();
		}

		DryProductBean bean = cartProductList.get(position);

		cartViewHolder.clothes_name.setText(bean.getName());
		HttpBitmap.displayImage(imageLoader, context, bean.getPic(),
				cartViewHolder.dry_clean_cart_icon, null);
		// All three controls share this adapter as their listener and carry the row index as a
		// tag. The tag is reset on each bind because recycled views change rows.
		cartViewHolder.shanchu.setOnClickListener(this);
		cartViewHolder.jian.setOnClickListener(this);
		cartViewHolder.add.setOnClickListener(this);
		cartViewHolder.shanchu.setTag(position);
		cartViewHolder.jian.setTag(position);
		cartViewHolder.add.setTag(position);

		// Only the whole part before a dot is shown, so "25.50" shows "25"; a price without one
		// shows whole.
		String price = bean.getPrice();
		int index = price.indexOf(".");
		String clothesPrice_ = index < 0 ? price : price.substring(0, index);
		cartViewHolder.singlePrice.setText(clothesPrice_);
		cartViewHolder.productNo.setText(bean.getCount() + "");
		return convertView;
	}

	class CartViewHolder {
		ImageView dry_clean_cart_icon;
		ImageView shanchu;
		TextView jian;
		TextView add;
		// 洗衣名
		TextView clothes_name;
		// 单件洗衣价格
		TextView singlePrice;
		// 洗衣数量条目
		TextView productNo;
	}

	public void onClick(View v) {

		// The tag set in getView is an Integer, so it unboxes straight to the row index.
		position = (Integer) v.getTag();
		DryProductBean bean = cartProductList.get(position);
		switch (v.getId()) {
		case R.id.jian:

			// Decrements the count, but any result at or below zero is refused with a toast and
			// the count is left alone. For example, a count of 1 stays 1, so this button never
			// takes a row below one.
			Integer countJian = bean.getCount();
			countJian = countJian - 1;
			if (countJian <= 0) {
				Toast.makeText(context, "选择数量不能小于一件", Toast.LENGTH_LONG)
						.show();
				return;
			}
			bean.setCount(countJian);
			changeData(cartProductList);
			countDelClothesPrice();
			break;

		case R.id.add:
			Integer countAdd = bean.getCount();
			// No upper bound is applied, so a count of 3 simply becomes 4.
			bean.setCount(countAdd + 1);
			changeData(cartProductList);
			countDelClothesPrice();
			break;
		case R.id.shanchu:

			// Removes by object and then recalculates, so the new total no longer includes the
			// deleted row.
			cartProductList.remove(bean);
			changeData(cartProductList);
			countDelClothesPrice();
			AppContext.deletes.add(bean.getProductId());
			break;
		default:
			break;
		}

	}

	/**
	 * Rebuilds the total from scratch over the whole list, using the same price truncated at the
	 * dot that the rows display. For example, "25.50"×2 plus "10"×1 gives 25*2+10*1 = 60, and an
	 * empty list gives 0. parseInt throws NumberFormatException if the part before the dot is not
	 * an integer.
	 */
	public void countDelClothesPrice() {
		int totalPrice = 0;
		for (DryProductBean cartBean : cartProductList) {
			String price = cartBean.getPrice();
			Integer count = cartBean.getCount();
			int index = price.indexOf(".");
			String clothesPrice_ = index < 0 ? price : price.substring(0, index);
			totalPrice += Integer.parseInt(clothesPrice_) * count;
		}
		context.clothesTotalPrice(totalPrice);
	}
}
