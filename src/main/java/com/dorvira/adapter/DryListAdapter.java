/*
 * Lists dry-cleaning products and keeps the shared cart in AppContext.DryCleanCartBeans in step
 * with them. getView binds each product and tags its plus and minus buttons with the row position.
 * onClick reads that tag, changes the product's count, and refreshes the list. It then adds,
 * updates or removes the matching cart entry by product id and passes the whole cart to the
 * callback. setCartCallBack must be called before either button is clicked, because onClick calls
 * the callback with no null check.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvira.app.AppContext;
import com.dorvira.callback.DryCleanCartCallBack;
import com.dorvira.entity.DryProductBean;
import com.dorvira.net.HttpBitmap;
import com.dorvira.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.math.BigDecimal;
import java.util.List;

/**
 * 干洗列表适配器
 * 
 */
public class DryListAdapter extends BaseAdapter implements View.OnClickListener{
  
	// 上下文
	private Context context;
	// 图片加载器
	private ImageLoader imageLoader;
	// 数据源
	List<DryProductBean>  DryProductBeans;
	private LayoutInflater inflater;//填充器
	/**
	 * Only the plus branch of onClick uses this flag. It must be false when a search starts, so it
	 * is reset after each use rather than kept per click.
	 */
	private boolean isContain = false;//是否购物车包含
	/**
	 * The plus path always receives the full cart list. The minus path receives it except when the
	 * product is not in a non-empty cart.
	 */
	private DryCleanCartCallBack cartCallBack;//回调
	public DryCleanCartCallBack getCartCallBack() {
		return cartCallBack;
	}
	public void setCartCallBack(DryCleanCartCallBack cartCallBack) {
		this.cartCallBack = cartCallBack;
	}
	/**
	 * 构造函数
	 */
	public DryListAdapter(Context context,List<DryProductBean>  DryProductBeans){
		// The inflater is created once here and reused for every row.
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		// Every new adapter runs init on the ImageLoader singleton with the default configuration
		// for this context.
		this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		this.DryProductBeans = DryProductBeans;
		this.context = context;
	}
	/**
	 * 改变数据源
	 */
	public void changeData(List<DryProductBean>  DryProductBeans){
		// The new list replaces the old one as-is, and then the bound views are refreshed. Passing
		// the same list, as onClick does, just redraws rows with the changed counts.
		this.DryProductBeans = DryProductBeans;
		this.notifyDataSetChanged();//刷新界面
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return this.DryProductBeans!=null?this.DryProductBeans.size():0;
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// getItem returns the position as an Integer, not the bean, so callers must index the list
		// themselves.
		return position;
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views and listeners are set up only when a row is first inflated. Recycled rows reuse
		// the holder from the view's tag.
		if(convertView==null){
			ViewHolder holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.ganxi_zhu_list_lv_item_layout, null);
			holder.clothes_name = (TextView)convertView.findViewById(R.id.clothes_name);
			holder.clothes_price = (TextView) convertView.findViewById(R.id.clothes_price);
			holder.clothes_dec = (TextView) convertView.findViewById(R.id.clothes_dec);
			holder.clothes_old_price = (TextView) convertView.findViewById(R.id.clothes_old_price);//删除线
			holder. clothes_num = (TextView) convertView.findViewById(R.id.clothes_num);
			holder.jian_clothes =(TextView) convertView.findViewById(R.id.jian_clothes_tv);
			holder.jia_clothes =(TextView)convertView.findViewById(R.id.jia_clothes_tv);
			holder.clothes_logo = (ImageView)convertView.findViewById(R.id.clothes_logo);
			//添加监听器
			holder.jian_clothes.setOnClickListener(this);
			holder.jia_clothes.setOnClickListener(this);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		//设置点击标志
		holder.jia_clothes.setTag(position);
		holder.jian_clothes.setTag(position);
		final DryProductBean bean = this.DryProductBeans.get(position);
		HttpBitmap.displayImage(this.imageLoader,this.context, bean.getPic(),holder.clothes_logo, null);
		//显示数据
		String clothesPrice = bean.getPrice();//真实价格
		String clothesOldPrice_=bean.getOldPrice();//原价
		// Only the text before a '.' is shown, so "35.00" becomes "35元"; a price without one
		// shows whole.
		int index = clothesPrice.indexOf(".");
		String clothesPrice_ = index < 0 ? clothesPrice : clothesPrice.substring(0, index);//去掉小数点之后
		holder.clothes_name.setText(bean.getName());//名称
		holder.clothes_dec.setText(bean.getRemark());//描述
		// The old price is parsed as a decimal and its fraction is truncated, so "40.50" shows as
		// "40元". A non-numeric string throws NumberFormatException.
		holder.clothes_old_price.setText(new BigDecimal(clothesOldPrice_).intValue()+"元");//原价
		holder.clothes_price.setText(clothesPrice_+"元");//真实价格
		// The count is shown as a plain number, with no unit.
		holder.clothes_num.setText(bean.getCount()+"");//数量
		return convertView;
	}
	
	class ViewHolder{
		TextView clothes_name;//名称
		TextView clothes_dec;//描述
		TextView clothes_old_price;//删除价格
		TextView clothes_price;//服装价格
		TextView clothes_num;
		TextView jia_clothes,jian_clothes;
		ImageView clothes_logo;//图标
	}
	@Override
	public void onClick(View v) {
		int position = -1;
		// Both buttons are tagged in getView, so the cast gets the row index. It is unboxed when
		// used as a list index.
		Integer positionTag = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.jia_clothes_tv:
			final DryProductBean bean = DryProductBeans.get(positionTag);
			// The count is raised on the list's bean itself, so the product row and any cart entry
			// that is the same object change together.
			int newCount = bean.getCount()+1;//加1
			bean.setCount(newCount);
			// The list is redrawn before the cart is updated.
			changeData(DryProductBeans);//刷新列表
			//添加到一个公共购物车数据集合中
			if(AppContext.DryCleanCartBeans.size()>0){//如果说购物车里面有数据
				//循环判断有没有冲突
				for(int i=0;i<AppContext.DryCleanCartBeans.size();i++){//判断购物车是否存在此商品
					// Cart entries are matched by product id, and the search stops at the first
					// match.
					String productId_contain = AppContext.DryCleanCartBeans.get(i).getProductId();//购物车里面的Id
					String productId = bean.getProductId();
					//判断是否包含的标志
					if(productId.equals(productId_contain)){//购物车包含此商品，就修改其数量加1
						isContain = true;//标志包含
						position =i;
						break;
					}			
				}//for
				// With no match, the list's bean object itself is appended to the cart.
				if(!isContain){//购物车不包含此商品，加入集合
					AppContext.DryCleanCartBeans.add(bean);
				}else{//购物车，数量加1
					// The cart entry gets the bean's new absolute count, not its own count plus
					// one. For example, a bean at 2 goes to 3, and the entry is set to 3.
					AppContext.DryCleanCartBeans.get(position).setCount(bean.getCount());		
				}//else
				isContain = false;//重置包含标志位为false
			}else{//没有数据直接添加
				// When the cart is empty there is nothing to search, so the bean is added
				// directly.
				AppContext.DryCleanCartBeans.add(bean);//添加干洗商品数据到购物车中
			}//else
			cartCallBack.setDryCleanCartBean(AppContext.DryCleanCartBeans);//回显数据
			break;
		case R.id.jian_clothes_tv:
			final DryProductBean bean1 = DryProductBeans.get(positionTag);//获取当前项的干洗商品
			// The count never goes below 0. At 0, a press gives -1, which is clamped back to 0.
			int newCount1= bean1.getCount()-1;
			newCount1 = newCount1<=0?0:newCount1;
			bean1.setCount(newCount1);
			changeData(DryProductBeans);//刷新界面
			//更新购物车数据
			if(AppContext.DryCleanCartBeans.size()>0){//如果说购物车里面有数据
				// The same id search as the plus branch. Position stays -1 when nothing matches.
				for(int i=0;i<AppContext.DryCleanCartBeans.size();i++){//判断购物车是否存在此商品
					String productId_contain = AppContext.DryCleanCartBeans.get(i).getProductId();//购物车里面的Id
					String productId = bean1.getProductId();
					//判断是否包含的标志
					if(productId.equals(productId_contain)){//购物车包含此商品，就修改其数量减1
						position=i;
						break;
					}			
				}//for
				//数量为0的商品删除
				if(position != -1){//有此商品
					// bean1's new count is checked: at 0 it is removed and the callback fires
					// before returning; otherwise the cart entry takes bean1's new count.
					if(bean1.getCount()<=0){
						AppContext.DryCleanCartBeans.remove(position);//删除数量为0的商品
						cartCallBack.setDryCleanCartBean(AppContext.DryCleanCartBeans);//回显
						return;
					}else{//修改数量
						// The cart entry is set to the list bean's count, which is at least 1
						// here.
						AppContext.DryCleanCartBeans.get(position).setCount(bean1.getCount());	
					}
				}else{//购物车没有此商品，返回
					return;
				}
			}//if
			// This is reached when the cart was empty, or when a matching entry was updated rather
			// than removed.
			cartCallBack.setDryCleanCartBean(AppContext.DryCleanCartBeans);//回显
			break;
		}//switch
	}

	
}
