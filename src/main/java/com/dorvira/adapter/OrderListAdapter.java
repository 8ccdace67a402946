/*
 * Shows orders as rows with order number, sender name, creation time, a colored payment-status
 * label and the total amount. It has no click handling and reads every value straight from the
 * Order bean when a row is bound.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvira.entity.Order;
import com.dorvira.ui.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * 订单列表适配器
 * 
 */
public class OrderListAdapter extends BaseAdapter {

	//填充器
	private LayoutInflater inflater;
	//订单集合
	private List<Order> orderList;
	
	/**
	 * 构造函数
	 */
	public OrderListAdapter(Context context,List<Order> orderList) {
		this.inflater = LayoutInflater.from(context);
		this.orderList = orderList;
	}
	/**
	 * 改变数据源
	 * 
	 */
	public void changeData(List<Order> orderList){
		this.orderList = orderList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		return this.orderList!=null?this.orderList.size():0;
	}
	@Override
	public Object getItem(int position) {
		// Returns the position, not the Order.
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
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_listvew_item_layout,null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.orderTime= (TextView) convertView.findViewById(R.id.orderTime);
			viewHolder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);//订单状态
			viewHolder.orderPrice = (TextView) convertView.findViewById(R.id.orderPrice);
			//订单号
			viewHolder.orderId = (TextView) convertView.findViewById(R.id.orderNo);
			convertView.setTag(viewHolder);//设置持有者
		}
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		// The position comes from ListView, so it is always less than getCount.
		final Order order = this.orderList.get(position);
		viewHolder.orderId.setText(order.getOrderId());//设置订单号
		// The result of getOrderType is discarded, so the order type has no effect on the row.
		order.getOrderType();
		viewHolder.tvName.setText(order.getSendName());//收件人姓名
		//支付状态
		String orderStatus = order.getPayStatus();
	    Log.i("test", "sdgsdgdsgs");
		// Pay status codes map to a label and color: PS00 and PS01 red, PS04 green, any other
		// no label. The status must be non-null, as equals is called on it.
		if(orderStatus.equals("PS00")){//未支付
			 viewHolder.orderStatus.setText("未支付");
			 viewHolder.orderStatus.setTextColor(Color.parseColor("#ff0000"));
		}else if(orderStatus.equals("PS04")){
			 viewHolder.orderStatus.setText("已支付");
			 viewHolder.orderStatus.setTextColor(Color.parseColor("#00bc70"));
		}else if(orderStatus.equals("PS01")){
			 viewHolder.orderStatus.setText("等待支付");
			 viewHolder.orderStatus.setTextColor(Color.parseColor("#ff0000"));
		}else{
			 // Unknown codes clear the label but leave the text color from the last use of the
			 // recycled view.
			 viewHolder.orderStatus.setText("");
		}
		viewHolder.orderTime.setText(order.getCreateTime());//设置时间
		String price = order.getOrderAmount();//总额
		// The amount string is parsed as a decimal. A null or non-numeric value throws an
		// exception.
		BigDecimal   b   =   new   BigDecimal(price);
		double f1 =   b.doubleValue();
		// The double form always has a fractional part, so "35" shows as "35.0元" and "35.50" as
		// "35.5元".
		viewHolder.orderPrice.setText(f1+"元");
		return convertView;
	}
	
	
	class ViewHolder{
		TextView tvName,orderTime,orderStatus,orderPrice;
		TextView orderId;//订单id 订单号
	}

}
