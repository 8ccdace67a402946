/*
 * Checks the text of an EditText with AppContext.isMobileNO and returns the inverse, so true means
 * the text is not a valid mobile number.
 */
package com.dorvira.utils;

import android.util.Log;
import android.widget.EditText;

import com.dorvira.app.AppContext;

/**
 * 公共工具，数据处理
 * 
 * 
 */
public class PublicUtils {

	/**
	 * 判断手机号码是否合法
	 * 
	 * @param edittext
	 *            EditText对象
	 * @return true不合法，false合法
	 */
	public static boolean isEmpty(EditText edittext) {
		String phoneNumber = edittext.getText().toString();
		// A valid number returns false and an invalid one returns true.
		if (AppContext.isMobileNO(phoneNumber)) {
			Log.i("test", "is");
			return false;
		} else {
			Log.i("test", "sassasis");
			return true;
		}
	}

}
