/*
 * Logs a user in with a phone number and password and stores the returned tokens for later
 * requests. A click on the login button checks the number with AppContext.isMobileNO, checks that
 * the password is not blank, then checks network availability, and only then starts AsynHttpLogin.
 * On code 0000 the user name and both tokens go to the accountInfo preferences and to AppContext's
 * static fields, which other screens read, and HomeActivity opens. The action-bar register button
 * opens ResigsterActivity.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.app.AppContext;
import com.dorvira.entity.LoginDetailBean;
import com.dorvira.net.HttpManager;
import com.dorvira.widget.SpotsDialog;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView user_name, user_password;
	private EditText user_name_et, user_password_et;
	private Button login_btn;
	private ActionBar actionBar;
	private String userName, passWord;
	private ImageView iv_back;
	private TextView iv_zhuce_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layuot);
		initCustomActionBar();
		init();
		addListeners();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		menu.findItem(R.id.action_settings).setVisible(false);
		return true;
	}

	@Override
	protected void onStart() {
		// Views come from the custom action bar on each start, so initCustomActionBar in onCreate
		// must already have run.
		iv_back = (ImageView) actionBar.getCustomView().findViewById(
				R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(
				R.id.iv_zhuce_btn);
		iv_back.setOnClickListener(this);
		iv_zhuce_btn.setOnClickListener(this);
		super.onStart();
	}

	private void addListeners() {
		login_btn.setOnClickListener(this);
	}

	private void init() {
		user_name = (TextView) findViewById(R.id.user_name);
		user_name_et = (EditText) findViewById(R.id.user_name_et);
		user_password = (TextView) findViewById(R.id.user_password);
		user_password_et = (EditText) findViewById(R.id.user_password_et);
		login_btn = (Button) findViewById(R.id.login_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_zhuce_btn:
			toActivity(LoginActivity.this, ResigsterActivity.class, null);
			break;
		case R.id.login_btn:
			saveAccount();
			break;
		}
	}

	/**
	 * 校验手机号与密码后登录；
	 */
	public void saveAccount() {
		userName = user_name_et.getText().toString();
		passWord = user_password_et.getText().toString();
		// A password of only spaces is refused, but a non-blank password is sent untrimmed.
		if (AppContext.isMobileNO(userName)
				&& (passWord != null && !passWord.trim().equals(""))) {
			loginAccount();
		} else {
			Toast.makeText(LoginActivity.this, "请输入用户名或者密码", Toast.LENGTH_LONG).show();
		}
	}

	private void loginAccount() {
		// Connectivity is checked here before starting, and checked again after a null result to
		// choose the message.
		if (AppContext.isNetworkAvailable(getApplicationContext())) {
			AsynHttpLogin login = new AsynHttpLogin();
			login.execute();
		} else {
			Toast.makeText(LoginActivity.this, "请开启您的网络", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * @ClassName: AsynHttpLogin
	 * @Description: 异步登陆；
	 */
	class AsynHttpLogin extends AsyncTask<String, String, String> {
		private SpotsDialog dialog = new SpotsDialog(LoginActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; a null return means no answer was received.
			return HttpManager.login(userName, passWord, "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Gson gson = new Gson();
				LoginDetailBean loginDetailBean = gson.fromJson(result,
						LoginDetailBean.class);
				// Tokens are written both to preferences, where InputActivity rereads refreshToken
				// on E005, and to AppContext for immediate use.
				if (loginDetailBean != null && loginDetailBean.getCode().equals("0000")) {
					SharedPreferences preferences = getSharedPreferences(
							"accountInfo", MODE_PRIVATE);
					preferences.edit().putString("userName", userName).commit();
					// the password is not kept; one that an older version saved is removed
					preferences.edit().remove("passWord").commit();
					preferences.edit()
							.putString("token", loginDetailBean.getToken())
							.commit();
					preferences
							.edit()
							.putString("refreshToken",
									loginDetailBean.getRefreshToken()).commit();
					AppContext.token = loginDetailBean.getToken();
					AppContext.refreashToken = loginDetailBean.getRefreshToken();
					AppContext.phoneNumber = loginDetailBean.getPhoneNumber();
					Log.i("test", "login succeeded");
					toActivity(LoginActivity.this, HomeActivity.class, null);
					finish();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					finish();
				} else {
					// an empty or unreadable answer parses to no bean: the request failed
					Toast.makeText(LoginActivity.this, loginDetailBean == null ? "网络访问失败" : "用户名或者密码错误", Toast.LENGTH_LONG).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			} else {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// A null result is split into "no network" and "request failed" by rechecking
				// connectivity at this point.
				if (!AppContext.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(LoginActivity.this, "请开启您的网络", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(LoginActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
