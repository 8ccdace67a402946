/*
 * Exposes a backend's form-POST endpoints for accounts, addresses, parcel queries, dry cleaning,
 * cart, orders and payment as static calls. Each call builds a name-value list and hands it to
 * getDataFromHTTP along with the shared base address plus one path constant. getDataFromHTTP is
 * the single transport: it opens a fresh client with 8-second timeouts, posts the fields UTF-8
 * form-encoded, and returns the body only when the status is 200 and the body parses as a JSON
 * object. The calls do blocking network I/O, so callers should run them off the UI thread, as
 * getRefreashToken does for token refresh with an AsyncTask that hands the parsed bean to a
 * callback.
 */
package com.dorvira.net;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.dorvira.app.AppContext;
import com.dorvira.entity.RefreashTokenBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-instance state. The only reason to construct it is to provide the enclosing
 * instance that the inner AsynHttpRefreshToken needs in getRefreashToken.
 */
public class HttpManager {
	
	/**
	 * Every request URL is this base followed by one path constant, joined by plain string
	 * concatenation with no separator handling. The field is public and not final, so reassigning
	 * it at runtime redirects every later call.
	 */
	public static String SERVICE_ADDRESS="https://service.example/";
	
	/**
	 * Unlike the other paths, this one has no leading slash, yet it is joined to the base in
	 * exactly the same way.
	 */
	public static String SERVICE_INTERFACE_UPDATE="update";
	public static String SERVICE_INTERFACE_LOGIN="/user/login";
	public static String SERVICE_INTERFACE_REGISTER="/user/register";
	public static String SERVICE_INTERFACE_LOGOUT="/user/logout";
	public static String SERVICE_INTERFACE_UPASSWOED="/user/upassword";
	public static String SERVICE_INTERFACE_CHECK_EXIST="/user/check";
	public static String SERVICE_INTERFACE_RESEND="/verifycode/resend";
	public static String SERVICE_INTERFACE_SUGESSTION="/suggestion";
	public static String SERVICE_INTERFACE_BANNERLIST="/banner/list";
	public static String SERVICE_INTERFACE_ADDRESLIST="/address/list";
	public static String SERVICE_INTERFACE_ADDRESADD="/address/add";
	public static String SERVICE_INTERFACE_ADDRES_REMOVE="/address/remove";
	public static String SERVICE_INTERFACE_ADDRES_UPDATE="/address/update";
	public static String SERVICE_INTERFACE_AREAS="/areas";
	
	public static String SERVICE_INTERFACE_EXPRESS_QUERY="/express/query";
	public static String SERVICE_INTERFACE_EXPRESS_HISTORY="/express/history/list";
	public static String SERVICE_INTERFACE_EXPRESS_HISTORY_REMOVE="/express/history/remove";
	public static String SERVICE_INTERFACE_EXPRESS_HISTORY_ALIAS="/express/history/modify";
	public static String SERVICE_INTERFACE_EXPRESS_HISTORY_CLEAR="/express/history/clean";
	
	public static String SERVICE_INTERFACE_CART_LIST="/shoppingcart/list";
	public static String SERVICE_INTERFACE_CAET_ADD="/shoppingcart/add";
	public static String SERVICE_INTERFACE_CAET_REMOVE="/shoppingcart/remove";
	
	public static String SERVICE_INTERFACE_EXPRESS_CREATE="/express/create";
	public static String SERVICE_INTERFACE_DRYLIST="/product/list";
	public static String SERVICE_INTERFACE_DRYClEAN_OLDER_CREATE="/dryclean/create";
	public static String SERVICE_INTERFACE_OLDERLIST="/order/list";
	public static String SERVICE_INTERFACE_OLDERREQUEST="/pay/request";
	public static String SERVICE_INTERFACE_OLD_PAY_RESULT="/pay/result";
	public static String SERVICE_INTERFACE_REFRESHTOKEN="/user/refreshtoken";
	

	
	/**
	 * Performs one blocking POST and returns the body, or an empty string when the status is not
	 * 200 or the body is not a JSON object. Transport failures such as connect or read timeouts,
	 * unknown hosts and I/O errors are not caught here; they propagate, and every wrapper below
	 * turns them into a null return. Callers therefore see three outcomes: null when something was
	 * thrown, empty for a rejected answer, and raw JSON text otherwise.
	 */
	public static String getDataFromHTTP(String p_strHTTPURL,
			List<NameValuePair> _params) throws Exception {
		
		BasicHttpParams httpParameters = new BasicHttpParams();
		
		long start = System.currentTimeMillis();

		// Both limits are 8 × 1000 = 8000 ms. The connection timeout bounds opening the
		// connection, and the socket timeout bounds each single wait for data. A slow response can
		// take longer than 8 s in total, as long as no gap between arriving bytes exceeds 8 s.
		int timeoutConnection = 8*1000;
		                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		int timeoutSocket = 8*1000;
		                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// A new client is built for every call, so requests share no connections and no cookie
		// store.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);			                

		String strResult = "";
		String strParams = "";
		String strhttpURL = "";
		strhttpURL = p_strHTTPURL;
		Log.d("test", "httpURL=" + strhttpURL);
		
		HttpPost httpRequest = new HttpPost(strhttpURL);
		
		// Fields are form-encoded as UTF-8 in list order, so [token="a b", signature="x"] is sent
		// as token=a+b&signature=x.
		HttpEntity entity = new UrlEncodedFormEntity(_params, HTTP.UTF_8);
		    
            httpRequest.setEntity(entity);  

		Log.i("test", strParams);

		HttpResponse httpResponse = httpclient.execute(httpRequest);//发出请求，并得到响应
		// Only an exact 200 counts. Any other status, including other 2xx codes such as 204,
		// leaves strResult empty, and an error response's body is never read.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			//若状态码为200 ok
			strResult = EntityUtils.toString(httpResponse.getEntity());
			try {
				// The parse is only a check, and the object is thrown away. A body that is valid
				// JSON but not an object, such as [1,2], also throws here and is cleared like
				// malformed text.
				new JSONObject(strResult);
			} catch (JSONException e) {
				strResult = "";//读不出的回答与失败的请求一样，交给调用者的是空串
			}
		}

		long end = System.currentTimeMillis();
		// Logs elapsed wall time per URL; a 350 ms round trip logs the URL followed by ":----350".
		Log.d("getHttpRest", p_strHTTPURL +":----"+ (end-start));
		return strResult;
	}
	
	
	/**
	 * Unlike the String wrappers, this parses the answer itself and returns null on every failure.
	 * A thrown transport error is caught, and an empty body makes the JSONObject constructor
	 * throw, which the same catch handles. A non-null result is therefore always a parsed object.
	 */
	public static JSONObject upDate(String terminalType,String version,String signature){
		JSONObject obj=null;
		
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("terminalType", terminalType));
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("signature", signature));
		
		try {
			String  str=getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_UPDATE, params);
			obj=new JSONObject(str);          
		}catch (Exception e) {
			e.printStackTrace();
		}
		return obj;  
	}
	

	/**
	 * Returns the raw body: null if the request threw, or empty if the server answered with a
	 * non-200 status or a body that is not an object. The credentials travel as form fields in the
	 * POST body, not in the URL.
	 */
	public static String  login(String userName,String password,String signature){
	    String str=null;
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("signature", signature));
		
		try {
			str=getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_LOGIN, params);
						  
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str;  
	}
	
	
	/**
	 * Follows the same null-on-any-failure contract as upDate. The phone number is sent exactly as
	 * given, with no formatting or validation.
	 */
	public static JSONObject reSend(String phoneNumber,String signature){
		JSONObject obj=null;
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNumber", phoneNumber));
		params.add(new BasicNameValuePair("signature", signature));
		
		try {
			String str=getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_RESEND, params);
		obj=new JSONObject(str);	
		Log.i("test", "");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Returns the raw body with the same null or empty failure results as login. The content is
	 * sent as one form field, so any length or character limit is left to the server.
	 */
	public static String sugesstion(String token,String content,String signature){
		String str=null;
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("signature", signature));
		
		try {
			str=getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_SUGESSTION, params);
						  
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Needs no token, only the user name and a signature; returns the raw body, or null or empty
	 * on failure.
	 */
	public static String userCheck(String userName,String signature){
		String str=null;
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", userName));
		params.add(new BasicNameValuePair("signature", signature));
		
		try {
			str=getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_CHECK_EXIST, params);
						  
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Sends the session token to end the session server-side. Nothing here clears the token on the
	 * device, whatever the answer.
	 */
	public static String userLogout(String token,String signature){
		String str=null;
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("signature", signature));
		
		try {
			str=getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_LOGOUT, params);
						  
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Sends both passwords as plain form fields in one request. The old one is not checked
	 * locally; that check is left to the server's answer.
	 */
	public static String userModifyPassWord(String token,String oldPassword,String newPassword,String signature){
		String str=null;
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("oldPassword", oldPassword));
		params.add(new BasicNameValuePair("newPassword", newPassword));
		params.add(new BasicNameValuePair("signature", signature));
		
		try {
			str=getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_UPASSWOED, params);
						  
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * The verification code and smsId are passed through unchanged. No check here ties them to an
	 * earlier reSend call.
	 */
	public static String register(String userName,String password,String verifyCode,String smsId,String signature){
		String str=null;
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("verifyCode", verifyCode));
		params.add(new BasicNameValuePair("smsId", smsId));
		params.add(new BasicNameValuePair("signature", signature));
		
		try {
			str=getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_REGISTER, params);
						  
		}catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Sends no token and no signature, only one pair whose name and value are both empty. The try
	 * also covers building the list, though every failure still ends as a null return.
	 */
	public static String  BannerList(){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("", ""));
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_BANNERLIST, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Lists the caller's saved addresses by token; returns the raw body, or null or empty on
	 * failure.
	 */
	public static String  AddressList(String token,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		
		params.add(new BasicNameValuePair("signature", signature));
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_ADDRESLIST, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Every address field, including areaId, is a String, so the caller does any conversion from
	 * numbers. Fields are sent in this order, with the token first and the signature last.
	 */
	public static String  AddressAddList(String token,String receiveName,String receivePhone,String provinceName,String cityName,String areaName,String areaId,String addressDetail,String signature ){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		
		params.add(new BasicNameValuePair("receiveName", receiveName));
		params.add(new BasicNameValuePair("receivePhone", receivePhone));
		params.add(new BasicNameValuePair("provinceName", provinceName));
		params.add(new BasicNameValuePair("cityName", cityName));
		params.add(new BasicNameValuePair("areaName", areaName));
		params.add(new BasicNameValuePair("areaId", areaId));
		params.add(new BasicNameValuePair("addressDetail", addressDetail));
		
		params.add(new BasicNameValuePair("signature", signature));
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_ADDRESADD, params);
		} catch (Exception e) {
				e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Fetches the area data, the same token-and-signature pattern as AddressList.
	 */
	public static String Areas(String token,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
	
		params.add(new BasicNameValuePair("signature", signature));
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_AREAS, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Removes one address by id; the URL is built into a local first but joined the same way as
	 * elsewhere.
	 */
	public static String AddressRemove(String token,String addressId,String signature){
		String str=null;
		try {
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("addressId", addressId));
			params.add(new BasicNameValuePair("signature", signature));
				String url=SERVICE_ADDRESS+SERVICE_INTERFACE_ADDRES_REMOVE;		
				str=getDataFromHTTP(url, params);
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}


	/**
	 * Sends the whole address again together with its id and a sort value, so a partial update
	 * still needs every field from the caller.
	 */
	public static String AddressUpdate(String token,String addressId,String sort,String receiveName,String receivePhone,String provinceName,String cityName,String areaName,String areaId,String addressDetail,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("addressId", addressId));
		params.add(new BasicNameValuePair("sort", sort));
		params.add(new BasicNameValuePair("receiveName", receiveName));
		params.add(new BasicNameValuePair("receivePhone", receivePhone));
		params.add(new BasicNameValuePair("provinceName", provinceName));
		params.add(new BasicNameValuePair("cityName", cityName));
		params.add(new BasicNameValuePair("areaName", areaName));
		params.add(new BasicNameValuePair("areaId", areaId));
		params.add(new BasicNameValuePair("addressDetail", addressDetail));
		params.add(new BasicNameValuePair("signature", signature));
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_ADDRES_UPDATE, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Creates an express order for a saved address id; returns the raw body, or null or empty on
	 * failure.
	 */
	public static String expressCreate(String token,String addressId,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("addressId", addressId));
		params.add(new BasicNameValuePair("signature", signature));
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_EXPRESS_CREATE, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * The order id goes out under the field name olderId, while payRequest and payResult send it
	 * as orderId.
	 */
	public static String expressQuery(String token,String olderId,String expressNumber,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("olderId", olderId));
		params.add(new BasicNameValuePair("expressNumber", expressNumber));
		params.add(new BasicNameValuePair("signature", signature));
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_EXPRESS_QUERY, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Lists the query history for the token; it follows the same failure rules as the other String
	 * wrappers.
	 */
	public static String expressHistory(String token,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));

		params.add(new BasicNameValuePair("signature", signature));
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_EXPRESS_HISTORY, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Removes one history entry, identified by its express number rather than by a separate id.
	 */
	public static String expressHistoryRemove(String token,String expressNumber,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("expressNumber", expressNumber));
		params.add(new BasicNameValuePair("signature", signature));
		
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_EXPRESS_HISTORY_REMOVE, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Sets an alias on the history entry with the given express number.
	 */
	public static String expressHistoryAlias(String token,String expressNumber,String alias,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("expressNumber", expressNumber));
		params.add(new BasicNameValuePair("alias", alias));
		params.add(new BasicNameValuePair("signature", signature));
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_EXPRESS_HISTORY_ALIAS, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	
	/**
	 * Clears the whole history for the token in one request, with no per-entry confirmation.
	 */
	public static String expressHistoryClear(String token,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("signature", signature));
		
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_EXPRESS_HISTORY_CLEAR, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Needs no token; the product list is selected only by the type string.
	 */
	public static String dryCleanProductlist(String type,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("signature", signature));
		
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_DRYLIST, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	 
	/**
	 * productList and orderAmount arrive already serialized as strings and are passed through
	 * unchanged. Building them in the format the server expects is the caller's job.
	 */
	public static String dryCleanOlderCreate(String token,String dryType,String addressId,String productList,String orderAmount,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("dryType", dryType));
		params.add(new BasicNameValuePair("addressId", addressId));
		params.add(new BasicNameValuePair("productList", productList));
		params.add(new BasicNameValuePair("orderAmount", orderAmount));
		params.add(new BasicNameValuePair("signature", signature));
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_DRYClEAN_OLDER_CREATE, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Lists cart entries for the token; returns the raw body, or null or empty on failure.
	 */
	public static String cartList(String token,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("signature", signature));
		
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_CART_LIST, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * productList is one pre-serialized string, so several products can go in a single add
	 * request.
	 */
	public static String cartAdd(String token,String productList,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("productList", productList));
		params.add(new BasicNameValuePair("signature", signature));
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_CAET_ADD, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	
	
	
	
	/**
	 * cartIdList is one string, so several entries can be removed in a single request.
	 */
	public static String cartRemove(String token,String cartIdList,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("cartIdList", cartIdList));
		
		params.add(new BasicNameValuePair("signature", signature));
		
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_CAET_REMOVE, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * The list is built outside the try, so only the network call is guarded. The wire order
	 * follows the list, not the argument order, so status is sent third. page and rows are
	 * strings, so paging numbers are converted by the caller.
	 */
	public static String olderList(String token,String orderType,String createBeginTime,String createEndTime,String updateBeginTime,String updateEndTime,String page,String rows,String status,String signature){
		String str = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderType", orderType));
		params.add(new BasicNameValuePair("status", status));
		params.add(new BasicNameValuePair("createBeginTime", createBeginTime));
		params.add(new BasicNameValuePair("createEndTime", createEndTime));
		params.add(new BasicNameValuePair("updateBeginTime", updateBeginTime));
		params.add(new BasicNameValuePair("updateEndTime", updateEndTime));
		params.add(new BasicNameValuePair("page",page));
		params.add(new BasicNameValuePair("rows",rows));
		params.add(new BasicNameValuePair("signature", signature));
		
		try {
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_OLDERLIST, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return str;
		
	}
	
	/**
	 * Asks the server to start a payment for an order over a channel. The amount goes as a string,
	 * exactly as given.
	 */
	public static String payRequest(String token,String orderId,String payChannel,String payAmount,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderId", orderId));
		params.add(new BasicNameValuePair("payChannel", payChannel));
		params.add(new BasicNameValuePair("payAmount", payAmount));
		
		params.add(new BasicNameValuePair("signature", signature));
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_OLDERREQUEST, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Reports the outcome of a payment back to the server, including the payment id and the result
	 * string the caller supplies.
	 */
	public static String payResult(String token,String orderId,String payId,String payChannel,String payResult,String signature){
		String str = null;
		try {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderId", orderId));
		params.add(new BasicNameValuePair("payId", payId));
		params.add(new BasicNameValuePair("payChannel", payChannel));
		params.add(new BasicNameValuePair("payResult", payResult));
		params.add(new BasicNameValuePair("signature", signature));
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_OLD_PAY_RESULT, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
		
	}
	
	/**
	 * Exchanges a refresh token for a new token. Its only caller shown here is the background
	 * task, which passes AppContext's refresh token and an empty signature.
	 */
	public static String refreshToken(String refreshToken,String signature){
		String str = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("refreshToken", refreshToken));
		params.add(new BasicNameValuePair("signature", signature));
		try {
		str = getDataFromHTTP(SERVICE_ADDRESS+SERVICE_INTERFACE_REFRESHTOKEN, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return str;
		
	}
	
	
	/**
	 * Returns at once; the result later reaches the listener on the UI thread, and only on
	 * success. Because AsynHttpRefreshToken is an inner class, a throwaway HttpManager is created
	 * to enclose it. An AsyncTask instance can run only once, so every call builds a new task.
	 */
	public static void getRefreashToken(RefreashTokenCallBack listener){
		AsynHttpRefreshToken token = new HttpManager().new AsynHttpRefreshToken(listener);
		token.execute();
	}

	/**
	 * Runs refreshToken on AsyncTask's background thread, then parses the answer on the UI thread.
	 * The listener is the only way a result leaves the task.
	 */
	public class AsynHttpRefreshToken extends AsyncTask<String, String, String> {
		private RefreashTokenCallBack mListener;
		/**
		 * Assigned anew in onPostExecute on every run rather than in the constructor.
		 */
		private Gson gson;
		public AsynHttpRefreshToken(RefreashTokenCallBack listener) {
			mListener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads AppContext.refreashToken when the background step runs, not when the task was
			// created. Any value stored between those two moments is the one sent.
			String str = refreshToken(AppContext.refreashToken,"");
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		    gson=new Gson();
		    // Gson maps the JSON fields onto RefreashTokenBean by name. A malformed non-empty body
		    // would throw here on the UI thread, since nothing catches it.
		    RefreashTokenBean bean=gson.fromJson(result, RefreashTokenBean.class);
		    // a failed request yields a null or empty result, which parses to null
		    if(bean!=null && bean.getToken()!=null){
		    	// When the bean or its token is null, the listener is never called, so a caller
		    	// waiting on it gets no signal of failure.
		    	if(mListener!=null){
		    		mListener.onRefreashToken(bean);
		    	}
		    }
		}
	}
	
	
	private static ProgressDialog progressDialog;
	
	
}
