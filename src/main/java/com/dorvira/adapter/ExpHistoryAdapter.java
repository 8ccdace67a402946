/*
 * Shows saved parcel-tracking records and deletes one on the server when its delete icon is
 * tapped. Each row shows the alias, carrier, tracking number and the first status entry with its
 * time. A tap starts an AsyncTask that sends the tracking number and the current token. On success
 * the local row is removed. If the token is rejected, the task refreshes the token and then runs
 * the same deletion again for the saved position.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.app.AppContext;
import com.dorvira.entity.ExpData;
import com.dorvira.entity.HisTory;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.entity.RemoveHistoryResultBean;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.ui.R;
import com.dorvira.widget.SpotsDialog;

import java.util.List;

/**
 * 快递历史适配器
 * 
 */
public class ExpHistoryAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * The adapter keeps this list reference, and the delete task removes rows from it directly.
	 */
	private List<HisTory> historyList;//显示的历史内容
	//描述：适配器上下文
	private Context context;
	//描述：填充器
	private LayoutInflater inflater;
	//token过期时待重新删除的位置
	private int pendingRemovePosition;
	
	/**
	 * 构造方法
	 * 
	 * @param historyList
	 * @param context
	 */
	public ExpHistoryAdapter(List<HisTory> historyList,Context context) {
		this.historyList = historyList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 重新绑定数据源
	 * 
	 */
	public void changeData(List<HisTory> historyList) {
		// The given list replaces the current one, and the views are refreshed. The delete task
		// calls this with the same list after removing an element.
		this.historyList = historyList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return historyList != null ? historyList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the HisTory object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 检查转换
		if (convertView == null) {
			ExpHistoryHolder expHistoryHolder = new ExpHistoryHolder();
			convertView = inflater.inflate(R.layout.exp_layout,null);
			expHistoryHolder.beizhu = (TextView)convertView.findViewById(R.id.beizhu);
			expHistoryHolder.exp_name = (TextView)convertView.findViewById(R.id.exp_name);
			expHistoryHolder.exp_no = (TextView)convertView.findViewById(R.id.exp_no);
			expHistoryHolder.exp_guocheng = (TextView)convertView.findViewById(R.id.exp_guocheng);
			expHistoryHolder.lastTime = (TextView)convertView.findViewById(R.id.lastTime);
			expHistoryHolder.deletes = (ImageView)convertView.findViewById(R.id.deletes);//删除按钮
			convertView.setTag(expHistoryHolder);
		}
		//获取数据
		ExpHistoryHolder expHistoryHolder = (ExpHistoryHolder)convertView.getTag();
		// The position must be within historyList, which getCount guarantees for ListView calls.
		HisTory hisTory = this.historyList.get(position);
		expHistoryHolder.beizhu.setText(hisTory.getAlias());//设置名称 别名
		expHistoryHolder.exp_name.setText(hisTory.getExName());//名称
		expHistoryHolder.exp_no.setText(hisTory.getExpressNumber());//单号
		List<ExpData> expDatas = hisTory.getData();//快递状态集合
		//保护
		if(expDatas!=null&&expDatas.size()>0){
			// Only the first status entry is shown, with its time as the last update. A record
			// with no data shows blank text, so recycled rows do not keep old values.
			expHistoryHolder.exp_guocheng.setText(expDatas.get(0).getContext());//快递状态
			expHistoryHolder.lastTime.setText(hisTory.getData().get(0).getTime());//传过来的时间就是最后跟新时间
		} else {
			expHistoryHolder.exp_guocheng.setText("");
			expHistoryHolder.lastTime.setText("");
		}
		//设置标志
		expHistoryHolder.deletes.setOnClickListener(this);
		// The tag holds the current row index, so a recycled icon always deletes the row it now
		// shows.
		expHistoryHolder.deletes.setTag(position);//设置要删除的元素下标
		return convertView;
	}

	class ExpHistoryHolder {
		TextView beizhu,exp_name,exp_no;//别名，物流公司名称,物流单号
		TextView exp_guocheng;//物流过程
		TextView lastTime;//更新时间
		ImageView deletes;
	}

	@Override
	public void onClick(View v) {
		// The index goes into the task as a String and is parsed back in doInBackground.
		int position = (Integer) v.getTag();
		//异步删除数据
		new AsynHttpHistoryRemove().execute(position+"");
	}

	// 异步删除快递历史记录
		class AsynHttpHistoryRemove extends AsyncTask<String, String, String> {
			/**
			 * One loading dialog is created per task instance. Every outcome in onPostExecute
			 * dismisses it.
			 */
			private SpotsDialog dialog = new SpotsDialog(context);
			/**
			 * This is kept as a field so that onPostExecute removes the same index that was sent.
			 */
			private int positionRemove = 0;//请求对应的位置
			protected void onPreExecute() {
				dialog.show();// 加载中动画
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				positionRemove = Integer.parseInt(params[0]);
				// The record is looked up on the background thread by index, so the list must not
				// change between the tap and this read.
				HisTory hisTory = historyList.get(positionRemove);
				String expressNumber = hisTory.getExpressNumber();
				// The alias is always sent as an empty string.
				String alias = "";//设置别名, 总为""
				// This blocking call runs off the UI thread. Its JSON text is parsed in
				// onPostExecute.
				String resultStr = HttpManager.expressHistoryRemove(
						AppContext.token, expressNumber, alias);
				return resultStr;
			}//doInBackground
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Gson gson = new Gson();
				// When Gson returns null for the result, the else branch shows the network failure
				// toast.
				RemoveHistoryResultBean resultBean = gson.fromJson(result, RemoveHistoryResultBean.class);
				if (resultBean != null) {// 网络请求的服务器数据
					// "0000" means the delete worked. Only then is the row removed locally.
					if (resultBean.getCode().equals("0000")) {
						//将该快递单移除
						historyList.remove(positionRemove);
						//更新界面
						changeData(historyList);
						dialog.dismiss();
					} else if (resultBean.getCode().equals("E005")) {
						// "E005" is handled as an expired token. The stored refresh token is
						// loaded from the "accountInfo" preferences into AppContext before the
						// refresh request.
						SharedPreferences sp = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
						String refreashToken = sp.getString("refreshToken", null);
						AppContext.refreashToken = refreashToken;// 刷新的token赋值
						// The index is saved on the adapter because the retry runs from mCallBack,
						// not from this task.
						pendingRemovePosition = positionRemove;
						// The request returns at once. mCallBack does the retry later, after the
						// new token arrives.
						HttpManager.getRefreashToken(mCallBack);// 客户端采用网络请求方式获取最新的token
						dialog.dismiss();
					} else {
						dialog.dismiss();
						Toast.makeText(context, "未知错误", Toast.LENGTH_LONG).show();
					}
				} else {
					dialog.dismiss();
					Toast.makeText(context, "网络访问失败", Toast.LENGTH_LONG).show();// 弹出吐司
				}
			}
		}//AsynHttpHistoryRemove
		/**
		 * One callback is shared by every refresh this adapter starts.
		 */
		public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() { // 回调方法接口声明
			@Override
			public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
				// The new token is stored globally before the retry, so the next request sends it.
				AppContext.token = refreashTokenBean.getToken();//重新赋值
				// A new task is needed because an AsyncTask instance can execute only once. If a
				// second expiry happens, the same refresh-and-retry cycle repeats.
				new AsynHttpHistoryRemove().execute(pendingRemovePosition+"");//token已经获取到，再次请求删除快递单历史记录功能
			}
		};
}
