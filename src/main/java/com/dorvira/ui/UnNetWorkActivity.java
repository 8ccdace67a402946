/*
 * Shows a no-network screen with a retry button. Retry checks connectivity through AppContext: if
 * a network is available it opens WelcomeActivity and closes this screen, otherwise it shows a
 * toast. The back key opens a confirmation dialog whose positive button kills the app's process.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvira.app.AppContext;

public class UnNetWorkActivity extends BaseActivity implements OnClickListener {
	private ActionBar actionBar;
	private ImageView iv_back;
	private TextView iv_zhuce_btn, action_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Here the action bar is set up before setContentView. onStart later hides both of its
		// buttons, so the title is the only visible item.
		initCustomActionBar();
		setContentView(R.layout.unnetwork);
		findViewById(R.id.retry_btn).setOnClickListener(this);

	}
	

	private void initCustomActionBar() {
		actionBar = this.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		iv_back = (ImageView) actionBar.getCustomView().findViewById(
				R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(
				R.id.iv_zhuce_btn);
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		iv_back.setVisibility(View.INVISIBLE);
		action_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.action_title);
		action_title.setText("无网络");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, including back, so even after showing the dialog the event
		// is reported as not handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			dialog();
		}
		return false;
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定退出系统?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Killing the process ends all of the app's activities running in it, not
						// just this one.
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				});
		// The negative listener does nothing, because AlertDialog dismisses itself when any of its
		// buttons is clicked.
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * Only the retry button is given this listener, so the clicked view is not checked.
	 */
	@Override
	public void onClick(View v) {
		if (AppContext.isNetworkAvailable(UnNetWorkActivity.this)) {
			toActivity(UnNetWorkActivity.this, WelcomeActivity.class, null);
			finish();
		} else {
			Toast.makeText(UnNetWorkActivity.this, "请开启您的网络", Toast.LENGTH_LONG).show();
		}
	}
}
