/*
 * Holds process-wide state in static fields, such as the dry-clean cart, tokens, selected address,
 * total price and phone number, which other classes like FeedBack read and write directly.
 * Instance methods track an SMS-code cooldown: setLastGetSMSCodeTime stamps the request,
 * getRemainTimeForGetSMSCode works out the wait left, and cleanLastGetSMSCodeTime resets the
 * stamp. Static helpers check phone format, connectivity and GPS state.
 */
package com.dorvira.app;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.dorvira.entity.DryProductBean;
import com.dorvira.entity.UserAddress;

import java.util.ArrayList;
import java.util.List;

public class AppContext extends Application {
	/**
	 * 干洗购物车数据集
	 */
	public static List<DryProductBean> DryCleanCartBeans=new ArrayList<DryProductBean>();
	public static AppContext appContext=null;
	/*有效token*/
	public static String token=null;
	/*刷新token*/
	public static String refreashToken=null;
	/**
	 * 添加地址存放位置
	 */
	public static String toWhere="";
	public static UserAddress selectUserAddress;
	/**
	 * 干洗总费用
	 */
	public static int totalPrice=0;
	
	public static List<String> deletes=new ArrayList<String>();
	
	/*针对应用程序而言，获取手机验证时，存储手机号码，默认为空*/
	public static String phoneNumber="";
	
	//记录用户首次点击短信验证按钮的时间
    private long mLastGetSMSCodeTime = 0; 
    
    public void setLastGetSMSCodeTime(){
    	mLastGetSMSCodeTime =System.currentTimeMillis();
    }
    /*当手机号码验证正确后，因该去除获取验证码的时间计数*/
    public void cleanLastGetSMSCodeTime(){
    	mLastGetSMSCodeTime =0;
    }
    
    public long getLastGetSMSCodeTime() {
		return mLastGetSMSCodeTime;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("test", ""+DryCleanCartBeans);
	}

	// 单例设计
	public static AppContext getInstance() {
		if (appContext == null) {
			appContext = new AppContext();
		}
		return appContext;
	}

	// 判断手机合法性
	public static boolean isMobileNO(String mobiles) {
		// matches tests the whole string, so exactly 11 digits are needed: 13812345678 passes,
		// 12812345678 fails on the second digit, and a 12-digit number fails on length.
		String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			mobiles.matches(telRegex);
		return mobiles.matches(telRegex);
	}

	public long getRemainTimeForGetSMSCode() {
		long smsGetDur = 1 * 60 * 1000; //设定为60秒   
        long result =0;
        long curtime =0;
        curtime = System.currentTimeMillis();
		// Example: a stamp of 1,000,000 ms and a current time of 1,045,000 give 1,000,000 + 60,000
		// − 1,045,000 = 15,000 ms left. With the stamp at 0, because it was never set or was
		// cleared, the result is hugely negative.
		result = mLastGetSMSCodeTime + smsGetDur -curtime;
		// Anything under 200 ms, including every negative value, is reported as 0, so callers
		// treat the wait as over.
		if(result<200){//判断本次剩余时间
			result =0;
		}
		return result;
	}

	public static boolean isNetworkAvailable(Context context) {
		boolean status = false;
		ConnectivityManager cManager =

		(ConnectivityManager) context

		.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cManager != null) {

			NetworkInfo info = cManager.getActiveNetworkInfo();

			if (info != null && info.isConnected()) {

				status = true;

			}

		}

		return status;

	}
	
	/**
	 * 
	 * 判断是否是移动网络
	 * @return boolean 连接类型，true 为移动网络 ， false 为其他或无连接.
	 */
    public static  boolean is3G(Context context) 
    { 
      ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
      NetworkInfo activeNetInfo= connectivityManager.getActiveNetworkInfo(); 
       // True only for an active network of mobile type; Wi-Fi or no active network gives false.
       if (activeNetInfo != null 
             && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
        { 
            return true; 
        } 
        return false; 
    }
	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		// Reports whether the GPS location provider is switched on in settings, not whether a
		// position fix is available.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

}
