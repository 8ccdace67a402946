/*
 * Supplies a list widget with one text row per AreaItemDetailBean, showing that bean's area name.
 * The adapter keeps a reference to the caller's list and replaces it wholesale through changeData,
 * which then asks attached views to redraw. Each row reuses its TextView through a holder stored
 * in the view's tag.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvira.entity.AreaItemDetailBean;
import com.dorvira.ui.R;

import java.util.List;

public class AreaQuAdapter extends BaseAdapter{

	/**
	 * May be null, and getCount then reports zero rows.
	 */
	private List<AreaItemDetailBean> areaItemDetailBeans;
	private LayoutInflater inflater;
	
	public AreaQuAdapter(Context con,List<AreaItemDetailBean> areaItemDetailBeans){
		this.areaItemDetailBeans=areaItemDetailBeans;
		inflater=LayoutInflater.from(con);
	}
	
	 /**
	  * Stores the given list itself instead of a copy, so later edits the caller makes to that
	  * same list appear on the next redraw.
	  */
	 public void changeData(List<AreaItemDetailBean> areaItemDetailBeans) {
	        this.areaItemDetailBeans = areaItemDetailBeans;
	        notifyDataSetChanged();
	    }
	
	@Override
	public int getCount() {
		return areaItemDetailBeans!=null?areaItemDetailBeans.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position as the item, not the bean, so callers must index the list
		// themselves to get the bean.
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
	                // A reused view's tag is the holder set when that view was first inflated, so
	                // findViewById runs only once per inflated row.
	                h = (AreaHolder) convertView.getTag();
	        }
	        AreaItemDetailBean bean=areaItemDetailBeans.get(position);
	        h.community_name.setText(bean.getAreaName());
	        return convertView;
	}
	  class AreaHolder {
          TextView community_name;
  }
}
