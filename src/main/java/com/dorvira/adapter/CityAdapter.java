/*
 * Supplies a list widget with one text row per CityListBean, showing that bean's city name. It
 * uses the same row layout and holder shape as the area list. changeData swaps in a new list
 * reference and redraws, and getCount reports zero for a null list.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvira.entity.CityListBean;
import com.dorvira.ui.R;

import java.util.List;

public class CityAdapter extends BaseAdapter{

	/**
	 * Held by reference, so the caller and the adapter share one list.
	 */
	private List<CityListBean> cityListBeans;
	private LayoutInflater inflater;
	
	public CityAdapter(Context con,List<CityListBean> cityListBeans){
		this.cityListBeans=cityListBeans;
		inflater=LayoutInflater.from(con);
	}
	
	 public void changeData(List<CityListBean> cityListBeans) {
	        this.cityListBeans = cityListBeans;
	        notifyDataSetChanged();
	    }
	 
	@Override
	public int getCount() {
		return cityListBeans!=null?cityListBeans.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position as the item, not the CityListBean, so callers must index the
		// list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 AreaHolder h = null;
	        if (convertView == null) {
	                h = new AreaHolder();
	                convertView = inflater.inflate(R.layout.area_layout_item, null);
	                h.community_name = (TextView) convertView.findViewById(R.id.community_name);
	                convertView.setTag(h);
	        } else {
	                // A reused view already carries its holder in the tag, so only new views pay
	                // for findViewById.
	                h = (AreaHolder) convertView.getTag();
	        }
	        CityListBean cityListBean=cityListBeans.get(position);
	        h.community_name.setText(cityListBean.getCityName());
	        return convertView;
	}
	  class AreaHolder {
          TextView community_name;
    }
}
