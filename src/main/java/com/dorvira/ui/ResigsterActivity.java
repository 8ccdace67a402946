/*
 * Runs the phone registration screen, where the user enters a phone number, a password typed twice
 * and an SMS code, then either asks the server to send a code or to register. Both actions check
 * the fields in a fixed order, stop at the first problem with a toast, and check connectivity
 * before starting an AsyncTask that shows a SpotsDialog while the HttpManager call runs. A code
 * request first records the time in AppContext, then locks the code button under an
 * SMSCountdownTimer, and some failed replies unlock it early. Views are found and listeners
 * attached in onStart, which relies on the custom action bar that onCreate installs.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvira.app.AppContext;
import com.dorvira.entity.ResigsterBean;
import com.dorvira.entity.VerifycodeBean;
import com.dorvira.net.HttpManager;
import com.dorvira.utils.JsonUtils;
import com.dorvira.utils.PublicUtils;
import com.dorvira.widget.SpotsDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResigsterActivity extends Activity implements OnClickListener{

	private ActionBar actionBar;
	private EditText user_name_et;
	private EditText user_password_et;
	private EditText user_password_register_agin_et;
	private EditText user_verifycode_et;
	private TextView user_verifycode_password;
	private TextView register_btn;
	/**
	 * Holds the last parsed reply to a code request; only
	 * MyAsynVerifycodeHttpRequest.onPostExecute writes it.
	 */
	private VerifycodeBean verifycodeBean;
	private boolean isRegister = false;
	private ImageView iv_back;
	private TextView iv_zhuce_btn,action_title;
	/**
	 * Created only when disableGetSmsCodeButton gets past both early returns, so it stays null
	 * until a countdown has actually started.
	 */
	private SMSCountdownTimer countdownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layuot);
		// Only installs the action bar layout; onStart reads actionBar.getCustomView() to find its
		// widgets, so it depends on this having set a custom view.
		initCustomActionBar();
	}
	private void addListeners() {
		iv_back.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		user_verifycode_password.setOnClickListener(this);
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
		super.onStart();
		// Runs on every start, so the lookups and listener assignments are repeated each time the
		// screen comes back; setting a click listener again replaces the previous one.
		user_name_et = (EditText) findViewById(R.id.user_name_register_et);
		user_password_et = (EditText) findViewById(R.id.user_password_register_et);
		
		user_password_register_agin_et = (EditText) findViewById(R.id.user_password_register_agin_et);
		user_verifycode_et = (EditText) findViewById(R.id.user_verifycode_et);
		
		user_verifycode_password = (TextView) findViewById(R.id.user_verifycode_password);
		register_btn = (TextView) findViewById(R.id.register_btn);
		
		iv_back= (ImageView) actionBar.getCustomView().findViewById(R.id.iv_back);
		iv_zhuce_btn = (TextView) actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
		// INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
		iv_zhuce_btn.setVisibility(View.INVISIBLE);
		action_title = (TextView) actionBar.getCustomView().findViewById(R.id.action_title);
		action_title.setText("注册");
		addListeners();
	}

	@Override
	protected void onDestroy() {
		// The countdown must not outlive the screen and keep updating its views.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Only the three views given this listener in addListeners reach here; any other id falls
		// through and nothing happens.
		switch (v.getId()) {
		case R.id.iv_back:
			ResigsterActivity.this.finish();
			break;
		case R.id.user_verifycode_password:
			sendIdentifyingCode();
			break;
		case R.id.register_btn:
			register();
			break;
		}
	}
	
	/**
	 * Validates in a fixed order and stops at the first failure: phone empty (as
	 * PublicUtils.isEmpty judges it), password empty, password shorter than 6, confirmation empty,
	 * confirmation shorter than 6, the two differ, code empty. For example, a password of "12345"
	 * stops at the length check even if the confirmation differs. The request starts only when all
	 * checks pass and a network is available.
	 */
	private void register() {
		String passWord = user_password_et.getText().toString();
		String passWordAgin = user_password_register_agin_et.getText().toString();
		
		if (PublicUtils.isEmpty(user_name_et)) {
			Toast.makeText(ResigsterActivity.this, "手机号码不能为空", Toast.LENGTH_LONG).show();
		} else {
			if (passWord.equals("") || passWord == null) {
				Toast.makeText(ResigsterActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
			} else if (passWord.length() < 6) {
				Toast.makeText(ResigsterActivity.this, "密码不能小于6位", Toast.LENGTH_LONG).show();
			} else {
				if (passWordAgin == null || passWordAgin.equals("")) {
					Toast.makeText(ResigsterActivity.this, "请再次输入密码", Toast.LENGTH_LONG).show();
				} else if (passWordAgin.length() < 6) {
					Toast.makeText(ResigsterActivity.this, "确认密码不能小于6位", Toast.LENGTH_LONG).show();
				} else {
					if (!passWord.equals(passWordAgin)) {
						Toast.makeText(ResigsterActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
					} else {
						if (user_verifycode_et.getText().toString().equals("")) {
							Toast.makeText(ResigsterActivity.this, "验证码不能为空", Toast.LENGTH_LONG).show();
						}else {  
							// 判断联网情况  
							if(AppContext.isNetworkAvailable(getApplicationContext())){
								 new AsynHttpResigster().execute();   
							}else {
								Toast.makeText(ResigsterActivity.this, "请开启您的网络", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The fields are read in doInBackground, so the values sent are whatever the boxes hold when
	 * the task runs; the last two HttpManager.register arguments are always empty strings.
	 */
	class AsynHttpResigster extends AsyncTask<String, String, String>{
		private SpotsDialog dialog = new SpotsDialog(ResigsterActivity.this);  
        @Override  
        protected void onPreExecute() {  
            dialog.show();
            super.onPreExecute();  
        }    
        @Override  
        protected String doInBackground(String... params) {  
        	String userName = user_name_et.getText().toString();
    		String password = user_password_et.getText().toString();
    		String verifyCode = user_verifycode_et.getText().toString();
            String response = HttpManager.register(userName, password, verifyCode,"","");  
            return response;  
        }    
        @Override  
        protected void onPostExecute(String result) {   
            super.onPostExecute(result); 
            Gson gson = new Gson();
            // Code 0000 closes the screen. E001 (user exists) shows a message and also closes it.
            // E003 (code expired) keeps the screen open so a new code can be requested. Any other
            // code only dismisses the dialog. A failed request (null, empty or unreadable answer)
            // shows a failure message.
            ResigsterBean resigsterBean = gson.fromJson(result, ResigsterBean.class);
            if (resigsterBean == null) {
            	Toast.makeText(ResigsterActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();
            }else if (resigsterBean.getCode().equals("0000")) {
            	finish();
			}else if (resigsterBean.getCode().equals("E001")) {
				Toast.makeText(ResigsterActivity.this, "用户已存在", Toast.LENGTH_LONG).show();
				finish();
			}else if (resigsterBean.getCode().equals("E003")) {
				Toast.makeText(ResigsterActivity.this, "验证码已失效，请重新获取", Toast.LENGTH_LONG).show();
			}
            // Reached for every outcome, including the branches that call finish(), so the dialog
            // is closed on each path.
            if(dialog.isShowing()){
            	dialog.dismiss();   //若是dialog正在运行中，则取消调用 
            }
        }    
	}
	
	/**
	 * Unlike register, this does not need a code, but it still requires a valid matching password
	 * pair before a code can be requested. The phone check compares the raw text with an empty
	 * string instead of using PublicUtils.isEmpty.
	 */
	private void sendIdentifyingCode() {
		String phoneNo = user_name_et.getText().toString();
		String passWord = user_password_et.getText().toString();
		String passWordAgin = user_password_register_agin_et.getText().toString();
		if(phoneNo.equals("") || phoneNo == null){
			Toast.makeText(ResigsterActivity.this, "手机号码不能为空", Toast.LENGTH_LONG).show();
		}else if(passWord.equals("") || passWord == null){
			Toast.makeText(ResigsterActivity.this, "请先输入密码", Toast.LENGTH_LONG).show();
		}else if (passWord.length() < 6) {
			Toast.makeText(ResigsterActivity.this, "密码不能小于6位", Toast.LENGTH_LONG).show();
		}else if(passWordAgin == null || passWordAgin.equals("")){
			Toast.makeText(ResigsterActivity.this, "请再次输入密码", Toast.LENGTH_LONG).show();
		}else if (passWordAgin.length() < 6) {
			Toast.makeText(ResigsterActivity.this, "确认密码不能小于6位", Toast.LENGTH_LONG).show();
		}else if (! passWord.equals(passWordAgin)) {
			Toast.makeText(ResigsterActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
		}else {  
			// 判断联网情况  
			if(AppContext.isNetworkAvailable(getApplicationContext())){
				// disableGetSmsCodeButton reads getRemainTimeForGetSMSCode right after this call,
				// so the button is locked before the request is sent rather than when the reply
				// arrives.
				AppContext.getInstance().setLastGetSMSCodeTime();
		        disableGetSmsCodeButton();    
		        new MyAsynVerifycodeHttpRequest().execute(phoneNo);   
			}else {
				Toast.makeText(ResigsterActivity.this, "请开启您的网络", Toast.LENGTH_LONG).show();
			}
		}   
	}
	
	/**
	 * Restores the button's enabled state, background and label. It is called when the countdown
	 * ends, and when a code request fails or the number is already registered.
	 */
	private void enableGetSmsCodeButton() {  
        user_verifycode_password.setEnabled(true);    
        user_verifycode_password.setBackgroundResource(R.drawable.user_bc);    
        user_verifycode_password.setText("获取验证码");    
        return;    
    }  
	
	/**
	 * Counts down in whole seconds from the remaining time AppContext reports. For example, 59850
	 * ms gives initTimer 59 and a 59000 ms timer that ticks every second. Under 100 ms, or under
	 * 1000 ms (initTimer 0), it returns without disabling the button or creating a timer.
	 */
	private void disableGetSmsCodeButton() {    
        long remainTime = AppContext.getInstance().getRemainTimeForGetSMSCode();    
        if (remainTime < 100) return;    
        long initTimer = remainTime / 1000;    
        if (initTimer < 1) return;    
        user_verifycode_password.setEnabled(false);    
        user_verifycode_password.setBackgroundColor(Color.DKGRAY);    
        user_verifycode_password.setText(String.format("重新获取(%d)", 60));    
        countdownTimer = new SMSCountdownTimer(initTimer * 1000, 1000);    
        countdownTimer.start();    
        return;    
    }  
	
	/**
	 * Sends only the phone number (params[0]) with an empty second argument; JsonUtils turns the
	 * JSON reply into a bean.
	 */
	class MyAsynVerifycodeHttpRequest extends AsyncTask<String, String, JSONObject>{

		private SpotsDialog dialog = new SpotsDialog(ResigsterActivity.this);  
        @Override  
        protected void onPreExecute() {  
        	super.onPreExecute();
            dialog.show();  
        }    
        @Override  
        protected JSONObject doInBackground(String... params) {    
            JSONObject jsonObject = HttpManager.reSend(params[0],"");  
            return jsonObject;  
        }    
        @Override  
        protected void onPostExecute(JSONObject result) {    
        	if (result != null) {
				try {
					 // VERIFYCODE yields a VerifycodeBean, which is why the result is cast
					 // directly.
					 Object object = JsonUtils.handleResult(result, JsonUtils.VERIFYCODE);
					 verifycodeBean = (VerifycodeBean) object;
					 // On 0000 the button stays disabled and the countdown keeps running, so the
					 // user has to wait it out before asking again.
					 if (verifycodeBean.getCode().equals("0000")) {
						 if(dialog.isShowing()){
						    	dialog.dismiss();   //若是dialog正在运行中，则取消调用 
						  }
					 }else if (verifycodeBean.getCode().equals("E001")) {
						dialog.dismiss();
						 Toast.makeText(ResigsterActivity.this, "用户名已注册", Toast.LENGTH_LONG).show();
						 enableGetSmsCodeButton();
						 // This branch returns early, so the super.onPostExecute call at the end
						 // is skipped only here.
						 countdownTimer.cancel();
						 return;
					}else {
						// Any other code leaves the countdown running, unlike E001 and the failure
						// paths.
						dialog.dismiss();
						Toast.makeText(ResigsterActivity.this, "短信模板为上限", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					 if(dialog.isShowing()){
					    	dialog.dismiss();   //若是dialog正在运行中，则取消调用 
				     }
					Toast.makeText(ResigsterActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();
					enableGetSmsCodeButton();
					countdownTimer.cancel();
				}
        	}else {
        		// The request failed, so no code was sent: the button comes back at once.
        		dialog.dismiss();
        		Toast.makeText(ResigsterActivity.this, "网络访问失败", Toast.LENGTH_LONG).show();
        		enableGetSmsCodeButton();
        		countdownTimer.cancel();
        	}
        	super.onPostExecute(result);
        }    
	}
	/**
	 * Rewrites the button label each second with the whole seconds left and re-enables the button
	 * when time runs out. Integer division rounds down, so a tick at 58990 ms shows 58.
	 */
	private class SMSCountdownTimer extends CountDownTimer {    
	    public SMSCountdownTimer(long millisInFuture, long countDownInterval) {    
	        super(millisInFuture, countDownInterval);    
	    }    
	    @Override    
	    public void onFinish() {
	    	enableGetSmsCodeButton();    
	    }    
        @Override    
        public void onTick(long millisUntilFinished) {    
            int second = (int)(millisUntilFinished/1000);    
            String text = String.format("重新获取(%d)", second);    
            user_verifycode_password.setText(text);    
        }    
    }  
}
