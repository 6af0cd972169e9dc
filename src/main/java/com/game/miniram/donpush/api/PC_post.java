/*
 * Sends the user's email and session value to the /api/ext/pc endpoint as a JSON POST body through
 * Volley, and keeps the JSON that comes back. The constructor URL-encodes the email and stores
 * both values. getRequestJson() turns them into the body, and request() builds the
 * JsonObjectRequest and passes it to doRequest(), which adds it to the SDK-wide queue. The success
 * and error listeners both store their result in the public jsonObject field and then call the
 * same onResult() callback, so callers read jsonObject afterwards to learn the outcome.
 */
package com.game.miniram.donpush.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.game.miniram.donpush.base.API;
import com.game.miniram.donpush.base.BaseAPI;
import com.game.miniram.donpush.base.Common;
import com.game.miniram.donpush.base.LogUtils;
import com.game.miniram.donpush.game.DonpushSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PC_post extends BaseAPI {

	    private static final String TAG = PC_post.class.getSimpleName();
	    public API api = new API();

	    /**
	     * Assigned only inside request(), and doRequest() enqueues this field as it stands, so
	     * request() must run first.
	     */
	    public JsonObjectRequest request;

	    private Context mContext;
	    private String email = "";
	    private String dp_ses = "";
	    public JSONObject jsonObject = null;
	    
	    
	    public PC_post(Context context, String email, String dp_ses) {
	        super();
	        try {
	        	if(!TextUtils.isEmpty(email))this.email = URLEncoder.encode(email, "utf-8");
	        	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        this.dp_ses = dp_ses;
	        
	        mContext = context;
	        LogUtils.d("parse", "URL : " + getReqURL());
	        // the session token itself is not written to the log
	        LogUtils.d("parse", TAG, "dp_ses:<hidden>");
	        LogUtils.d("parse", TAG, "email:" + email);
	    }

	    @Override
	    public JSONObject getRequestJson() {
	        JSONObject jsonObject = new JSONObject();
	        try {
	        	jsonObject.put("email", email);
	            jsonObject.put("dp_ses", dp_ses);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return jsonObject;
	    }

	    @Override
	    public String getURL() {
	        return Common.BASE_API + "/api/ext/pc?";

	    }

	    @Override
	    public void request(final Context context, final NetworkCallbackListener callback) {
	        request = new JsonObjectRequest(Request.Method.POST, getReqURL(), getRequestJson(), new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	                jsonObject = response;
	                try {
	                    LogUtils.v("parse", TAG, jsonObject.toString(4));
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	                if (callback != null) callback.onResult();
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                try {
	                    // A failure with no HTTP response, such as a timeout, has a null
	                    // networkResponse. The resulting exception is caught below and jsonObject
	                    // keeps its earlier value. The bytes are decoded with the platform default
	                    // charset.
	                    NetworkResponse networkResponse = error.networkResponse;
	                    String errorString = new String(networkResponse.data);
	                    jsonObject = new JSONObject(errorString);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                try {
	                    if (jsonObject != null) LogUtils.v("parse", TAG, jsonObject.toString(4));
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	                // onResult() fires on failure too and carries no status, so the caller must
	                // tell success from failure by reading jsonObject.
	                if (callback != null) callback.onResult();
	            }
	        });

	        request.setRetryPolicy(policy);
	        doRequest();
	    }

	    public void doRequest() {
	        DonpushSDK.getRequestQueue(mContext).add(request);
	    }

	    @Override
	    public void doinError(Context context, String status, String error, String msg) {
	        LogUtils.e("parse", TAG, error + ":" + msg);
	    }
	}
