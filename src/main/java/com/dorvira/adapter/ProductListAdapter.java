/*
 * Lists the products in an order, one row each with name, quantity and unit price. Rows are bound
 * from DryProductBean on each getView call, and recycled views reuse their holder.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvira.entity.DryProductBean;
import com.dorvira.ui.R;

import java.util.List;

/**
 * 订单商品列表适配器
 * 
 */
public class ProductListAdapter extends BaseAdapter {

	private LayoutInflater inflater;//填充器
	private Context context;//上下文
	//数据源
	private List<DryProductBean> DryProductBeans;
	//构造方法
	public ProductListAdapter(Context context,List<DryProductBean> DryProductBeans) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.DryProductBeans = DryProductBeans;
	}
	/**
	 * 改变数据源
	 * 
	 */
	public void changeData(List<DryProductBean> DryProductBeans){
		this.DryProductBeans = DryProductBeans;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return this.DryProductBeans!=null?this.DryProductBeans.size():0;
	}
	@Override
	public Object getItem(int position) {
		// Returns the index, not the product bean.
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
			ViewHolder hoder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_product_detail, null);
			hoder.productName = (TextView)convertView.findViewById(R.id.productName);//商品名称
			hoder.number =(TextView)convertView.findViewById(R.id.numbers);//商品数量
			hoder.signlePrice =(TextView)convertView.findViewById(R.id.signlePrice);//商品单价
			convertView.setTag(hoder);
		}
		// The bean is fetched before the holder is read. The order makes no difference, because
		// the two steps do not depend on each other.
		final DryProductBean bean = DryProductBeans.get(position);
		ViewHolder hoder = (ViewHolder)convertView.getTag();
		hoder.productName.setText(bean.getName());
		//服装单价
		String clothesPrice = bean.getPrice();//真实价格
		  // Only the digits before a '.' are shown, so "35.00" gives "35元"; a price without one
		  // shows whole.
		  int	index = clothesPrice.indexOf(".");
		  String clothesPrice_ = index < 0 ? clothesPrice : clothesPrice.substring(0, index);//去掉小数点之后
		// The count gets the unit 件, so 3 shows as "3件".
		hoder.number.setText(bean.getCount()+"件");//服装数量
		hoder.signlePrice.setText(clothesPrice_+"元");//服装价格
		return convertView;
	}
	
	
	class ViewHolder{
		TextView productName,number,signlePrice;
	}

}
