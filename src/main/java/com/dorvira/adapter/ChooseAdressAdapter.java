/*
 * Shows the user's saved addresses as rows and lets each row set a default address or delete its
 * address through background network calls. getView binds each UserAddress, marks the one whose
 * sort is "1" as default, and tags the three clickable views with the row position. onClick reads
 * that tag and starts one of two AsyncTasks. Each task shows a progress dialog, calls HttpManager
 * with AppContext.token and parses the JSON reply with Gson. On code "0000" it edits the shared
 * list in place and redraws.
 */
package com.dorvira.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.app.AppContext;
import com.dorvira.entity.AddressRemoveBean;
import com.dorvira.entity.AddressUpdateBean;
import com.dorvira.entity.UserAddress;
import com.dorvira.net.HttpManager;
import com.dorvira.ui.ChooseAdressActivity;
import com.dorvira.ui.InputActivity;
import com.dorvira.ui.R;
import com.dorvira.widget.SpotsDialog;

import java.util.Collections;
import java.util.List;

public class ChooseAdressAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * The constructor casts its context to this activity, so it must be a ChooseAdressActivity.
	 * The activity is used to build dialogs, show toasts, open InputActivity and finish.
	 */
	private ChooseAdressActivity context;
	private LayoutInflater inflater;
	/**
	 * Width given to every row's item_right area; it is applied again on each bind.
	 */
	private int  rightWidth;
	List<UserAddress> AdressBeans;
	/**
	 * Overwritten by every getView call, so it only has meaning during that call.
	 */
	private UserAddress adressBean;
	
	
	/**
	 * @param con 上下文
	 * @param AdressBeans 地址列表
	 * @param rightWidth 删除按钮的宽度
	 */
	public ChooseAdressAdapter(Context con,List<UserAddress> AdressBeans,int  rightWidth){
		this.AdressBeans=AdressBeans;
		this.inflater=LayoutInflater.from(con);
		this.context=(ChooseAdressActivity) con;
		this.rightWidth=rightWidth;
	}
	
    public void changeData(
            List<UserAddress> AdressBeans) {
        this.AdressBeans = AdressBeans;
        notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		return AdressBeans!=null?AdressBeans.size():0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder h = null;
	        if (convertView == null) {
	                h = new ViewHolder();
	                convertView = inflater.inflate(R.layout.choose_address_sv_layout, null);
	            	h.confirm_icon=(ImageView) convertView.findViewById(R.id.confirm_icon);
	            	h.de_confirm=(ImageView) convertView.findViewById(R.id.de_confirm);
	            	h.lianxiren=(TextView) convertView.findViewById(R.id.lianxiren);
	            	h.moRen=(TextView) convertView.findViewById(R.id.moRen);
	            	h.item_left=(RelativeLayout) convertView.findViewById(R.id.item_left);
	            	h.item_right=(RelativeLayout) convertView.findViewById(R.id.item_right);
	            	h.tel=(TextView) convertView.findViewById(R.id.tel);
	            	h.address=(TextView) convertView.findViewById(R.id.address);
	                convertView.setTag(h);
	        } else {
	                h = (ViewHolder) convertView.getTag();
	        }
	        adressBean=AdressBeans.get(position);
	        adressBean.getIsChoose();
	        // Sort "1" marks the default address, which shows confirm_icon, while any other value
	        // shows de_confirm. A null sort throws NullPointerException here.
	        if(adressBean.getSort().equals("1")){
	        	h.confirm_icon.setVisibility(View.VISIBLE);
	        	h.de_confirm.setVisibility(View.INVISIBLE);
	        }else{
	        	h.confirm_icon.setVisibility(View.INVISIBLE);
	        	h.de_confirm.setVisibility(View.VISIBLE);
	        }
	        // The layout params are set on every bind, not only at inflation, so a recycled row
	        // always picks up the current rightWidth.
	        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.MATCH_PARENT);
	        h.item_left.setLayoutParams(lp3);
	        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
	                rightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
	        h.item_right.setLayoutParams(lp4);
	        // The adapter itself listens for all rows, and the position tag set just below is how
	        // onClick tells rows apart. The tag is reset on each bind because a recycled view
	        // moves between positions.
	        h.item_right.setOnClickListener(this);
	        h.moRen.setOnClickListener(this);
	        h.de_confirm.setOnClickListener(this);
	        h.item_right.setTag(position);
	        h.moRen.setTag(position);
	        h.de_confirm.setTag(position);
	        h.lianxiren.setText(adressBean.getReceiveName());
	        h.tel.setText(adressBean.getReceivePhone());
	        h.address.setText(adressBean.getCityName()+adressBean.getAreaName()+adressBean.getAddressDetail());
	        // Grey is set first so that a recycled row that once held the default does not keep
	        // the orange colour.
	        h.moRen.setTextColor(Color.parseColor("#666666"));
	        if(adressBean.getSort().equals("1")){
	        	h.moRen.setTextColor(Color.parseColor("#ff7f00"));
	        }
	        return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// getView set this tag to an Integer row index. It travels to the task as a string and is
		// parsed back in doInBackground.
		int position=(Integer) v.getTag();
		// item_right deletes the row's address, and both moRen and de_confirm make it the default.
		switch (v.getId()) {
		case R.id.item_right:
			// 通知后台移除地址
			new AsynHttpAddressRemove().execute(position+"");
			break;
		case R.id.moRen:
			// 作为默认地址
			new AsynHttpAddressDate().execute(position+"");
			break;
		case R.id.de_confirm:
			// 作为默认地址
			new AsynHttpAddressDate().execute(position+"");
			break;
		}
	}
	  class ViewHolder {
		  	ImageView  confirm_icon;
		  	ImageView de_confirm;
	        TextView lianxiren;
	        TextView tel;
	        TextView address;
	        TextView moRen;
	        RelativeLayout item_left;
	        RelativeLayout item_right;
	}
	  
	  /**
	   * Makes the address at the given position the default. It sends that address's current
	   * fields with sort "1", then renumbers and reorders the local list if the server accepts.
	   */
	  class AsynHttpAddressDate extends AsyncTask<String, String, String> {

          /** The dialog. */
        private SpotsDialog dialog = new SpotsDialog(context);
        /**
         * Carries the parsed index from doInBackground to onPostExecute.
         */
        int  position;
          @Override
          protected void onPreExecute() {
                  dialog.show();
                  super.onPreExecute();
          }

          @Override
          protected String doInBackground(String... params) {
              position=Integer.parseInt(params[0]);
              // Reads the shared list from the background thread. The list must still hold the
              // clicked index, or get throws IndexOutOfBoundsException.
              String str = HttpManager.AddressUpdate(AppContext.token, AdressBeans.get(position).getAddressId(), "1", AdressBeans.get(position).getReceiveName(), 
                		  AdressBeans.get(position).getReceivePhone(), AdressBeans.get(position).getProvinceName(), AdressBeans.get(position).getCityName(),
                		  AdressBeans.get(position).getAreaName(),
                		  AdressBeans.get(position).getAreaId(), AdressBeans.get(position).getAddressDetail(), "");
              return str;
          }

          @Override
          protected void onPostExecute(String result) {
                  super.onPostExecute(result);
                  Gson gson = new Gson();
                  AddressUpdateBean bean=gson.fromJson(result, AddressUpdateBean.class);
                  // Only code "0000" changes the list; any other answer closes the dialog with a
                  // failure toast.
                  if(bean!=null && bean.getCode().equals("0000")){
                	  // Indices are visited in order, and the chosen bean is swapped to the front
                	  // when the loop reaches it. For [A,B,C] with position 2, A gets "2", B gets
                	  // "3", then C gets "1" and the swap gives [C,B,A]. With position 0 the swap
                	  // changes nothing, and B and C get "3" and "4".
                	  for (int i = 0; i < AdressBeans.size(); i++) {
							UserAddress addre=AdressBeans.get(i);
							if(i==position){
								addre.setSort("1");
								Collections.swap(AdressBeans, 0, position);
							}else{
								addre.setSort(String.valueOf(i+2));
							}
						}
                	  // The same list object is passed back, so this call only triggers a redraw.
                	  changeData(AdressBeans);
	        		  if(dialog.isShowing()){
	          			dialog.dismiss();
	          		}
                  }else{
	        		  dialog.dismiss();
	        		  Toast.makeText(context, "网络访问失败", Toast.LENGTH_LONG).show();
                  }
          }
	  }
	  
	  
	  /**
	   * Deletes the address at the given position on the server, then removes it from the local
	   * list if the reply code is "0000".
	   */
	  class AsynHttpAddressRemove extends AsyncTask<String, String, String> {

          /** The dialog. */
        private SpotsDialog dialog = new SpotsDialog(context);
        /** The address that was clicked for removal. */
        private UserAddress removeBean;

          @Override
          protected void onPreExecute() {
                  dialog.show();
                  super.onPreExecute();
          }

          @Override
          protected String doInBackground(String... params) {
              removeBean = AdressBeans.get(Integer.parseInt(params[0]));
              String str = HttpManager.AddressRemove(AppContext.token, removeBean.getAddressId(), "");
              return str;
          }

          @Override
          protected void onPostExecute(String result) {
                  super.onPostExecute(result);
                  Gson gson = new Gson();
                  AddressRemoveBean bean=gson.fromJson(result, AddressRemoveBean.class);
                  if(bean!=null && bean.getCode().equals("0000")){
                	 
	        		  AdressBeans.remove(removeBean);
	        		  changeData(AdressBeans);
	        		  // Deleting the last address leaves nothing to list, so the activity opens
	        		  // InputActivity and finishes itself. The dialog is still dismissed
	        		  // afterwards.
	        		  if(AdressBeans.size()==0){
	        			  context.toActivity(context, InputActivity.class, null);
	        			  context.finish();
	        		  }
	        		  if(dialog.isShowing()){
	          			dialog.dismiss();
	          		}
                  }else{
	        		  dialog.dismiss();
	        		  Toast.makeText(context, "网络访问失败", Toast.LENGTH_LONG).show();
                  }
          }
	  }
}
