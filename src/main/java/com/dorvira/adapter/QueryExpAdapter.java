/*
 * Shows a parcel's tracking history as a vertical timeline, one row per status entry. Each row
 * splits the entry's time string into a date line and a time line. The first row is highlighted
 * with an orange dot and orange text, and every later row is grey, so the list is expected to hold
 * the newest entry at position 0.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvira.entity.ExpData;
import com.dorvira.ui.R;

import java.util.List;

/**
 * 快递过程查询适配器
 * 
 */
public class QueryExpAdapter extends BaseAdapter {
	private List<ExpData> ExpDetailBeans;//快递状态数据源
	private LayoutInflater inflater;
	private Context context;
	//构造方法
	public QueryExpAdapter(List<ExpData> ExpDetailBeans,Context context) {
		this.ExpDetailBeans = ExpDetailBeans;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 改变数据源
	 * 
	 */
	public void changeData(List<ExpData> ExpDetailBeans){
		this.ExpDetailBeans = ExpDetailBeans;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return this.ExpDetailBeans!=null?this.ExpDetailBeans.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the ExpData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//保护
		if(convertView==null){
			QueryExpHolder holder = new QueryExpHolder();
			convertView = inflater.inflate(R.layout.query_exp_adapter_layout, null);
			holder.time_line =(LinearLayout) convertView.findViewById(R.id.time_line);//时间线
			holder.exp_date = (TextView) convertView.findViewById(R.id.exp_date);
			holder.exp_time =(TextView) convertView.findViewById(R.id.exp_time);//时间 
			holder.exp_status =(TextView) convertView.findViewById(R.id.exp_status);//状态
			holder.timeDot =(ImageView) convertView.findViewById(R.id.timeDot);
			convertView.setTag(holder);
		}
		QueryExpHolder holder = (QueryExpHolder)convertView.getTag();
		ExpData ExpData = this.ExpDetailBeans.get(position);//每个快递状态的数据源
		// The timeline is made visible on every bind, so a recycled row always shows it.
		holder.time_line.setVisibility(View.VISIBLE);//时间线
		// The first ten characters of the time string become the date.
		holder.exp_date.setText(ExpData.getTime().substring(0,10));//日期
		// Everything from index 11 on becomes the time, so index 10, the separator, is skipped. A
		// string shorter than 11 characters throws StringIndexOutOfBoundsException.
		holder.exp_time.setText(ExpData.getTime().substring(11));//时间
		holder.exp_status.setText(ExpData.getContext());//状态
		//设置字体颜色
		if(position==0){
			// Position 0 is the only highlighted row. The dot and all three colors are set in both
			// branches, so recycled rows never keep the highlight.
			holder.timeDot.setBackgroundResource(R.drawable.time_dot);
			 holder.exp_date.setTextColor(Color.parseColor("#ff6600"));
			 holder.exp_time.setTextColor(Color.parseColor("#ff6600"));
			 holder. exp_status.setTextColor(Color.parseColor("#ff6600"));
		}else{
			// Rows after the first get the plain dot and grey text.
			holder.timeDot.setBackgroundResource(R.drawable.time_dot_no);
			 holder.exp_date.setTextColor(Color.parseColor("#999999"));
			 holder.exp_time.setTextColor(Color.parseColor("#999999"));
			 holder. exp_status.setTextColor(Color.parseColor("#999999"));
		}
		return convertView;
	}
	
class QueryExpHolder{
	LinearLayout time_line;
	TextView exp_date,exp_time,exp_status;
	ImageView timeDot;//时间轴中间的点点
}
}
