/*
 * Adapter that reports five rows and inflates a fresh cart item view on every getView call,
 * logging each view under the "test" tag. It holds a DryCleanBean list, replaced through
 * setDryCleanBeans or through changeData, which also redraws. A cart callback is set from outside.
 * No list data is bound into the rows.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvira.callback.DryCleanCartCallBack;
import com.dorvira.entity.DryCleanBean;
import com.dorvira.ui.R;

import java.util.List;

public class DryCleanCartAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater;
	private List<DryCleanBean> DryCleanBeans;

	private DryCleanCartCallBack dryCleanCartCallBack;

	public DryCleanCartCallBack getDryCleanCartCallBack() {
		return dryCleanCartCallBack;
	}

	public void setDryCleanCartCallBack(
			DryCleanCartCallBack dryCleanCartCallBack) {
		this.dryCleanCartCallBack = dryCleanCartCallBack;
	}

	public List<DryCleanBean> getDryCleanBeans() {
		return DryCleanBeans;
	}

	public void setDryCleanBeans(List<DryCleanBean> dryCleanBeans) {
		DryCleanBeans = dryCleanBeans;
	}

	public DryCleanCartAdapter(List<DryCleanBean> DryCleanBeans, Context con) {
		this.DryCleanBeans = DryCleanBeans;
		this.inflater = LayoutInflater.from(con);
	}

	public void changeData(List<DryCleanBean> DryCleanBeans) {
		setDryCleanBeans(DryCleanBeans);
		notifyDataSetChanged();
	}

	public int getCount() {
		Log.i("test", "");
		// The count is fixed at five and does not follow the size of DryCleanBeans.
		return 5;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is overwritten here, so no view is recycled and every call inflates a new
		// row.
		convertView = inflater.inflate(R.layout.dry_clean_cart_item_layout,
				null);

		Log.i("test", "" + convertView);
		return convertView;

	}

	public void onClick(View v) {

		// Expects an Integer tag holding a row index. A missing tag throws NullPointerException
		// when it is unboxed in get, and an index past the list throws IndexOutOfBoundsException.
		Integer position = (Integer) v.getTag();
		DryCleanBean bean = DryCleanBeans.get(position);

	}

	class ClothesHolder {
		TextView minus;
		TextView addClothes;
		TextView gou_seleter;
		TextView clothesName;
		TextView clothesSinglePrice;
		TextView clothesNumber;
		TextView totalPrice;
	}

}
