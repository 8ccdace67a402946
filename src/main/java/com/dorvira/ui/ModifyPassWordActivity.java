/*
 * Changes the user's password. onClick reads both fields and, if neither is empty after trimming,
 * starts AsynHttpUserModifyPassWord, which sends them with AppContext.token on a background
 * thread. A "0000" reply closes the screen. An "E005" reply loads the stored refresh token into
 * AppContext and asks HttpManager for a new token; its callback saves that token and reruns the
 * same request. The old and new passwords are kept in fields, so both the first try and any retry
 * send the values captured at the last click.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvira.app.AppContext;
import com.dorvira.entity.ModifyPassWordResultBean;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.widget.SpotsDialog;

public class ModifyPassWordActivity extends BaseActivity implements OnClickListener{
	
	
	private ActionBar actionBar;
	private ImageView iv_back;
	private TextView iv_zhuce_btn;
	private TextView action_title;
	private EditText user_password_modi_et;
	private EditText user_password_new_modi_et;
	private TextView modi_btn;
	
	private String oldPassWord;
	private String newPassWord;
	
	/**
	 * Runs after a token refresh. The new token must be stored in AppContext before the retry
	 * starts, because doInBackground reads it from there.
	 */
	public RefreashTokenCallBack mCallBack= new RefreashTokenCallBack(){

		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			new AsynHttpUserModifyPassWord().execute();
		}
		
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_layout);
		initCustomActionBar();
		init();
	}

	private void init() {
		user_password_modi_et = (EditText) findViewById(R.id.user_password_modi_et);
		user_password_new_modi_et = (EditText) findViewById(R.id.user_password_new_modi_et);
		modi_btn = (TextView) findViewById(R.id.modi_btn);
		modi_btn.setOnClickListener(this);
	}
	
	
	private void initCustomActionBar() {
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}

	@Override
	protected void onStart() {
		// The action bar's custom views exist only once initCustomActionBar has set the custom
		// view in onCreate, so this lookup depends on that order.
		iv_back = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		
		action_title = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
		action_title.setText("修改密码");
		iv_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		// iv_zhuce_btn shares this activity's onClick, so a tap on it would also read the fields
		// and send the request.
		iv_zhuce_btn.setOnClickListener(this);
		super.onStart();
	}
	
	class AsynHttpUserModifyPassWord extends AsyncTask<String, String, String>{

		/**
		 * Each task owns its dialog, created with the activity as context, so a retry after a
		 * token refresh builds a new task with a new dialog.
		 */
		private SpotsDialog dialog = new SpotsDialog(ModifyPassWordActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}


		@Override
		protected String doInBackground(String... arg0) {
			
			// The trailing empty string is passed as-is. The raw response text is returned for
			// onPostExecute to parse.
			String response = HttpManager.userModifyPassWord(AppContext.token, oldPassWord, newPassWord, "");
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Gson gson = new Gson();
			// Gson returns null for a null or empty result, so a failed request skips both
			// branches and only reaches the dismiss below.
			ModifyPassWordResultBean bean = gson.fromJson(result, ModifyPassWordResultBean.class);
			if(bean != null && bean.getCode().equals("0000")) {
				// finish is tied to the dialog still showing, so the screen closes only while this
				// task's dialog is open.
				if(dialog.isShowing()){
					dialog.dismiss();
					finish();
				}
			}else if(bean != null && bean.getCode().equals("E005")) {
				SharedPreferences sp = getSharedPreferences("accountInfo", MODE_PRIVATE);
				String refreashToken = sp.getString("refreshToken", null);
				AppContext.refreashToken = refreashToken;
				HttpManager.getRefreashToken(mCallBack);
			}
			// A failed request, another code (such as a wrong old password) and E005, whose retry
			// shows its own dialog, all end this one.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
	
	@Override
	public void onClick(View v) {	
		// trim turns whitespace-only input into "", so "   " in either field means no request is
		// sent.
		oldPassWord = user_password_modi_et.getText().toString().trim();
		newPassWord = user_password_new_modi_et.getText().toString().trim();
		if(oldPassWord != null && !oldPassWord.equals("") 
				&& newPassWord != null && !newPassWord.equals("")) {
			new AsynHttpUserModifyPassWord().execute();
		}
	}

}
