/*
 * Fragment that sends the user's feedback text to the server. A click trims the input and stops
 * with a toast if the text is empty or there is no network; otherwise it starts an AsyncTask that
 * posts the text with the shared AppContext.token while a progress dialog shows. The reply is
 * parsed with Gson: code 0000 clears the input, E005 loads the saved refresh token and asks
 * HttpManager for a new token, and anything else shows a failure toast. The refresh callback
 * stores the new token in AppContext and runs the task again.
 */
package com.dorvira.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.app.AppContext;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.entity.SugesstionResultBean;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.ui.HomeActivity;
import com.dorvira.ui.R;
import com.dorvira.widget.SpotsDialog;

public class FeedBack extends Fragment implements View.OnClickListener {

	private HomeActivity context;
	private Button submitBtn;
	private EditText feed_back;
	private String feedBack;

	@Override
	public void onAttach(Activity activity) {
		this.context = (HomeActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feed_back_layout, null);
		submitBtn = (Button) view.findViewById(R.id.submitBtn);
		feed_back = (EditText) view.findViewById(R.id.feed_back);
		submitBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		feedBack = feed_back.getText().toString().trim();
		if (TextUtils.isEmpty(feedBack)) {
			Toast.makeText(context, "意见内容不能为空", Toast.LENGTH_LONG).show();
		} else {
			if (AppContext.isNetworkAvailable(context)) {
				new AsynHttpUserSugesstion().execute();
			} else {
				Toast.makeText(context, "请检查您的网络设置", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 执行异步任务，提交意见
	 *
	 */
	class AsynHttpUserSugesstion extends AsyncTask<String, String, String> {
		/**
		 * Each task instance owns its dialog, so a retry started by mCallBack shows a fresh one.
		 */
		private SpotsDialog dialog = new SpotsDialog(context);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread and sends the feedBack field captured at the last click,
			// with the token that is current when the task starts.
			String sugesstionResult=HttpManager.sugesstion(AppContext.token, feedBack, "");
			return sugesstionResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Gson gson=new Gson();
				SugesstionResultBean SugesstionResultBean=gson.fromJson(result, SugesstionResultBean.class);
				//说明提交意见成功了
				if(SugesstionResultBean!=null&&SugesstionResultBean.getCode().equals("0000")){
					// The success toast, the clearing and the dismissal happen only while the
					// dialog is still showing.
					if(dialog.isShowing()){
						Toast.makeText(context, "意见提交成功", Toast.LENGTH_LONG).show();
						feed_back.setText("");
						dialog.dismiss();
					}
				}else if(SugesstionResultBean!=null&&SugesstionResultBean.getCode().equals("E005")){
					dialog.dismiss();
					SharedPreferences prefer = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
					// The refresh token comes from the accountInfo preferences and is put in
					// AppContext.refreashToken just before the refresh request starts.
					AppContext.refreashToken =prefer.getString("refreshToken", null);
					HttpManager.getRefreashToken(mCallBack);
				}else{ //其他错误，或空的、读不出的回答
					dialog.dismiss();
					Toast.makeText(context, "网络访问失败", Toast.LENGTH_LONG).show();
				}
			}else{
				dialog.dismiss();
				Toast.makeText(context, "请检查您的网络设置", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	public RefreashTokenCallBack mCallBack =new RefreashTokenCallBack(){

		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			// The new token must be stored before the retry, because doInBackground reads
			// AppContext.token.
			AppContext.token=refreashTokenBean.getToken();
			new AsynHttpUserSugesstion().execute();
		}};
}
