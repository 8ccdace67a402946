/*
 * Shows provinces as a single-text-line list, with each row displaying the province name from
 * ProvinceListBean. changeData swaps in a new list and refreshes. Recycled rows reuse their
 * holder's TextView.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvira.entity.ProvinceListBean;
import com.dorvira.ui.R;

import java.util.List;

/**
 * 省级行政区划适配器
 * 
 */
public class ShengAdapter extends BaseAdapter {
	private List<ProvinceListBean> provinceListBeans;
	private LayoutInflater inflater;//填充器
	
	//构造函数
	public ShengAdapter( Context context,List<ProvinceListBean> provinceListBeans) {
		this.provinceListBeans = provinceListBeans;
		
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 改变数据源
	 * 
	 */
	public void changeData(List<ProvinceListBean> provinceListBeans){
		this.provinceListBeans = provinceListBeans;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return this.provinceListBeans!=null?this.provinceListBeans.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ProvinceListBean, so callers read provinceListBeans by
		// index themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		//保护
		if (contentView == null) {
			AreaHolder holder = new AreaHolder();
			// 引用上下文，为了获取填充器，并填充
			contentView = inflater.inflate(R.layout.area_layout_item,null);
			holder.community_name = (TextView) contentView.findViewById(R.id.community_name);
			contentView.setTag(holder);
		}
		// The holder comes from the tag set when the row was first inflated, whether the view is
		// new or recycled.
		AreaHolder holder = (AreaHolder) contentView.getTag();
		final ProvinceListBean provinceListBean = this.provinceListBeans.get(position);
		// Only the province name is shown, and nothing else from the bean is used.
		holder.community_name.setText(provinceListBean.getProvinceName());
		return contentView;
	}

	class AreaHolder {
		TextView community_name;
	}

}
