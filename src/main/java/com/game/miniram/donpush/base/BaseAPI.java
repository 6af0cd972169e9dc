/*
 * Builds and handles server requests for subclasses, which supply the URL, the JSON parameters,
 * the request call and an error handler. getReqURL appends fixed device, model, SDK-version and
 * app-key pairs to the subclass URL. getReqParams flattens the JSON parameters into a query
 * fragment. onErrorHappen turns the JSON body of a failed Volley response into fields on an API
 * object and a doinError call. Encode256 and Decode256 wrap AES256Cipher with a built-in key.
 */
package com.game.miniram.donpush.base;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.game.miniram.donpush.utils.AES256Cipher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAPI {
	public int socketTimeout = 20*1000; // 20초
	/**
	 * Zero retries means one attempt with a 20-second timeout, so the backoff multiplier never
	 * applies.
	 */
	public RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 2500.0f);
	
	public abstract String getURL();
	public abstract JSONObject getRequestJson();
	public abstract void doinError(Context context, String status, String error, String msg);
	
	/**
	 * Parsing runs only when the failure carries a response body. The three API fields are set in
	 * order, so a missing "error" key leaves status set and the later fields unchanged. doinError
	 * receives the same keys as text, because getString converts numbers and booleans: a body of
	 * {"status":false,"error":3,"msg":"x"} arrives as "false", "3", "x". doinError is skipped when
	 * the body is not JSON, and also when any of the three keys is missing, since the second
	 * getString throws too.
	 */
	public void onErrorHappen(Context context, final NetworkCallbackListener listener, VolleyError error, String TAG, API api) {
		LogUtils.e(TAG, "parse", TAG + " VolleyError  error : "+error);
		NetworkResponse response = error.networkResponse;

		if(response != null && response.data != null) {
			LogUtils.e(TAG, "parse", "response.statusCode:"+response.statusCode);
			LogUtils.e(TAG, "parse", "response.data:"+new String(response.data));
			
			String json_str = new String(response.data);
			JSONObject json_Object = null;
			try {
				json_Object = new JSONObject(json_str);
				api.status = json_Object.getBoolean("status");
				api.errorCode = json_Object.getInt("error");
				api.error_msg = json_Object.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(json_Object != null)
					doinError(context, json_Object.getString("status"), json_Object.getString("error"), json_Object.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The suffix starts with "&", not "?", so getURL must already open a query string: a URL
	 * ending in "?x=1" becomes "...?x=1&device=android&model=...". Only the model name is
	 * URL-encoded.
	 */
	public String getReqURL() {
		return new StringBuilder(String.valueOf(getURL())).append("&device=android")
		.append("&model=").append(URLEncoder.encode(Build.MODEL))
		.append("&sdk_ver=").append(Common.SDK_VERSION_CODE)
		.append("&app_key=").append(Common.APP_KEY).toString();
	}
	
	/**
	 * Every key adds a leading "&", so the result can be appended directly after getReqURL. An
	 * empty value still emits "key=": {"a":"1","b":""} gives "&a=1&b=", with key order following
	 * the JSONObject's iteration. Values are not URL-encoded.
	 */
	public String getReqParams() {
		JSONObject parameters = getRequestJson();
		StringBuilder sb = new StringBuilder();
		
		
		Iterator<String> iter = parameters.keys();
		while (iter.hasNext()) {
			sb.append("&");
			String key = iter.next();
			try {
				String value = (String) parameters.get(key);
				String result = new StringBuilder(key).append("=").toString();
				if (!TextUtils.isEmpty(value))
					result = new StringBuilder(result).append(value).toString();
				sb.append(result);
			} catch (JSONException e) {
			}

		}
		return sb.toString();
	}
	
	/**
	 * Any cipher exception is only printed, and the method then returns null.
	 */
	public static String Encode256(String custom) {
		String cus = null;
		try {
			cus = AES256Cipher.AES_Encode(custom, "REPLACE_WITH_32_BYTE_SECRET_KEY!");
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return cus;
	}

	/**
	 * Unlike Encode256, a failure here returns an empty string rather than null, so callers cannot
	 * tell a failure from an empty plaintext.
	 */
	public static String Decode256(String custom) {
		String cus = "";
		try {
			cus = AES256Cipher.AES_Decode(custom, "REPLACE_WITH_32_BYTE_SECRET_KEY!");
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return cus;
	}
	
	public abstract void request(final Context context, final NetworkCallbackListener listener);
	
	public interface NetworkCallbackListener {
		void onResult();
		 
	}
}
