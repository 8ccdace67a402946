package com.dorvira.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorvira.app.AppContext;

/**
 * Launcher: offline goes to UnNetWorkActivity; online, a saved login opens HomeActivity, else
 * LoginActivity.
 */
public class WelcomeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		if (!AppContext.isNetworkAvailable(this)) {
			toActivity(this, UnNetWorkActivity.class, null);
		} else {
			SharedPreferences preferences = getSharedPreferences("accountInfo", MODE_PRIVATE);
			String token = preferences.getString("token", null);
			if (token != null && !token.equals("")) {
				AppContext.token = token;
				AppContext.refreashToken = preferences.getString("refreshToken", null);
				AppContext.phoneNumber = preferences.getString("userName", "");
				toActivity(this, HomeActivity.class, null);
			} else {
				toActivity(this, LoginActivity.class, null);
			}
		}
		finish();
	}
}
