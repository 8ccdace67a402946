/*
 * Adapter that reports a fixed seven rows and inflates the cart item layout for each new view,
 * attaching an empty holder to it. It binds nothing from its DryCleanBean list into the rows.
 * changeData swaps the list through the setter and redraws, and the cart callback is only stored
 * and returned.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvira.callback.DryCleanCartCallBack;
import com.dorvira.entity.DryCleanBean;
import com.dorvira.ui.R;

import java.util.ArrayList;
import java.util.List;

public class DryCleanAdapter extends BaseAdapter {


	private LayoutInflater inflater;
	private List<DryCleanBean> DryCleanBeans;
	private List<DryCleanBean> DryCleanCartBeans = new ArrayList<DryCleanBean>();
	private DryCleanCartCallBack dryCleanCartCallBack;

	public List<DryCleanBean> getDryCleanBeans() {
		return DryCleanBeans;
	}

	public void setDryCleanBeans(List<DryCleanBean> dryCleanBeans) {
		DryCleanBeans = dryCleanBeans;
	}


	public DryCleanCartCallBack getDryCleanCartCallBack() {
		return dryCleanCartCallBack;
	}

	public void setDryCleanCartCallBack(DryCleanCartCallBack dryCleanCartCallBack) {
		this.dryCleanCartCallBack = dryCleanCartCallBack;
	}

	public DryCleanAdapter(List<DryCleanBean> DryCleanBeans, Context con) {
		this.DryCleanBeans = DryCleanBeans;
		this.inflater = LayoutInflater.from(con);
	}

	public void changeData(List<DryCleanBean> DryCleanBeans) {
		setDryCleanBeans(DryCleanBeans);
		notifyDataSetChanged();
	}

	public int getCount() {
		Log.i("test", "");
		// The count is seven whatever the list holds, so replacing the list does not change the
		// number of rows.
		return 7;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are returned as they are, and only a newly inflated view gets a holder in
		// its tag.
		if (convertView == null) {
			ClothesHolder cartHolder = new ClothesHolder();
			convertView = inflater.inflate(R.layout.dry_clean_cart_item_layout,
					null);

			convertView.setTag(cartHolder);
		}

		return convertView;

	}

	class ClothesHolder {
	}

}
