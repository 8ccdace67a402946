/*
 * Shows AppContext.phoneNumber on a profile screen inside HomeActivity and handles password change
 * and logout. onAttach keeps the host activity, and every later step uses it for preferences,
 * toasts and navigation. Logout runs AsynHttpUserLogout with AppContext.token. On code "0000" it
 * removes "token" from the "accountInfo" preferences, opens LoginActivity and finishes the host.
 * On code "E005" it requests a new token through mCallBack, which stores the token and starts a
 * fresh logout task.
 */
package com.dorvira.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.app.AppContext;
import com.dorvira.entity.RefreashTokenBean;
import com.dorvira.entity.UserLogoutResultBean;
import com.dorvira.net.HttpManager;
import com.dorvira.net.RefreashTokenCallBack;
import com.dorvira.ui.HomeActivity;
import com.dorvira.ui.LoginActivity;
import com.dorvira.ui.ModifyPassWordActivity;
import com.dorvira.ui.R;
import com.dorvira.widget.SpotsDialog;

public class SelfInformation extends Fragment implements View.OnClickListener{
	private HomeActivity context;
	private View selfInformationView;
	private Button logout;
	private TextView userName;
	private TextView userNickName;
	private RelativeLayout modifyPassWord;//修改密码
	
	@Override
	public void onAttach(Activity activity) {
		// The cast ties this fragment to HomeActivity: attaching it to any other host throws
		// ClassCastException. The stored activity supplies preferences, toasts, toActivity and
		// finish for all later steps.
		context = (HomeActivity) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,   Bundle savedInstanceState) {
		// Inflated with a null parent, so layout attributes on the layout's root are not applied;
		// the fragment manager attaches the returned view itself.
		selfInformationView = inflater.inflate(R.layout.self_information_layout, null);
		init();
		addListeners();
		return selfInformationView;
	}
	private void addListeners() {
		logout.setOnClickListener(this);
		modifyPassWord.setOnClickListener(this);
	}
	private void init() {
		logout = (Button) selfInformationView.findViewById(R.id.logout);
		userName = (TextView)selfInformationView.findViewById(R.id.userName);
		userNickName = (TextView)selfInformationView.findViewById(R.id.userNickName);
		modifyPassWord = (RelativeLayout) selfInformationView.findViewById(R.id.modifyPassWord);
	    userName.setText(AppContext.phoneNumber);
	    userNickName.setText(AppContext.phoneNumber);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyPassWord:
			// Access is decided by the stored "token" entry in the "accountInfo" preferences, not
			// by AppContext.token; a missing entry only shows a toast.
			SharedPreferences sp = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
			String token = sp.getString("token", null);
			if (token == null) {
				Toast.makeText(context, "您还没有登陆", Toast.LENGTH_LONG).show();
			}else {
				context.toActivity(context, ModifyPassWordActivity.class, null);
			}
			break;
		case R.id.logout:
			new AsynHttpUserLogout().execute();
			break;
		default:
			break;
		}
	}
	class AsynHttpUserLogout extends AsyncTask<String, String, String>{
		private SpotsDialog dialog;
		{
			// Built in an instance initializer, so each task gets its own dialog tied to the host;
			// a task must therefore be created while context is set.
			dialog = new SpotsDialog(context);
		}
		
		@Override
		protected void onPreExecute() {
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// AppContext.token is read on the background thread when the task runs, so a retry
			// started by mCallBack sends the refreshed token.
			String response = HttpManager.userLogout(AppContext.token, "");
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Gson gson = new Gson();
		UserLogoutResultBean bean = gson.fromJson(result, UserLogoutResultBean.class);
		// A failed request (null, empty or unreadable answer) leaves bean null: only the dialog is
		// dismissed.
		if (bean != null && bean.getCode().equals("0000")) {
			SharedPreferences sp = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
			String token = sp.getString("token", null);
			if (token == null) {
				Toast.makeText(context, "您还没有登陆", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				return;
			}
			// commit writes synchronously and reports success; the login screen opens only if the
			// removal succeeded, while the host is finished either way.
			boolean isRemove = sp.edit().remove("token").commit();
			if(isRemove){
				context.toActivity(context, LoginActivity.class, null);
			}
			context.finish();
		}else if (bean != null && bean.getCode().equals("E005")) {
			// The stored refresh token is copied into AppContext.refreashToken before the refresh
			// is requested with mCallBack.
			String refreashToken = context.getSharedPreferences("accountInfo", Context.MODE_PRIVATE).getString("refreshToken", null);
			AppContext.refreashToken = refreashToken;
			HttpManager.getRefreashToken(mCallBack);
		}
		// Reached after every branch except the early return above, which dismisses the dialog itself.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		}
	
	}
	 public RefreashTokenCallBack mCallBack = new RefreashTokenCallBack() {
		@Override
		public void onRefreashToken(RefreashTokenBean refreashTokenBean) {
			AppContext.token = refreashTokenBean.getToken();
			new AsynHttpUserLogout().execute();
		}
	};
	
	
}
