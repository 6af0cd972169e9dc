/*
 * Fetches ranking data for one im value from /api/game/pc-ranking with a Volley GET and stores the
 * reply. The constructor saves the value, getRequestJson() wraps it as {"im": ...}, and request()
 * builds the request against getReqURL() plus getReqParams(), then enqueues it through doRequest()
 * on the shared SDK queue. Success and error both end by storing JSON in the public jsonObject
 * field and calling onResult(), so the caller reads that field to learn what happened.
 */
package com.game.miniram.donpush.api;

import android.content.Context;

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

import org.json.JSONException;
import org.json.JSONObject;

public class PC_ranking extends BaseAPI {

	    private static final String TAG = PC_ranking.class.getSimpleName();
	    public API api = new API();
	    
	    public JsonObjectRequest request;
	    
	    private Context mContext;
	    private String im = "";

	    public JSONObject jsonObject = null;

	
	    public PC_ranking(Context context, String im) {
	        super();
            
	        mContext = context;
        	this.im = im;
	        
	        LogUtils.d("parse", TAG, "URL : " + getReqURL());
	        LogUtils.d("parse", TAG, "im:" + im);
	    }

	    @Override
	    public JSONObject getRequestJson() {
	        JSONObject jsonObject = new JSONObject();
	        try {
	            jsonObject.put("im", im);
	          
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return jsonObject;
	    }

	    @Override
	    public String getURL() {
	        return Common.BASE_API + "/api/game/pc-ranking?";
	    }

	    @Override
	    public void request(final Context context, final NetworkCallbackListener callback) {
                // The method is GET, so the address is the base URL plus getReqParams(). The JSON
                // from getRequestJson() is also handed to the request.
                request = new JsonObjectRequest(Request.Method.GET, getReqURL()+getReqParams(), getRequestJson(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        jsonObject = response;
                        try {
                            LogUtils.v("parse", TAG, jsonObject.toString(4));
                        } catch (JSONException e) {
                        	e.printStackTrace();
                        }
                        if(callback!=null)callback.onResult();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                        	// If the failure carried no HTTP response, networkResponse is null and
                        	// the exception is caught, leaving jsonObject as it was. An error body
                        	// that is not JSON is treated the same way.
                        	NetworkResponse networkResponse = error.networkResponse;
                    		String errorString = new String(networkResponse.data);
                    		jsonObject = new JSONObject(errorString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The null check covers an error that arrives before any body was ever
                            // stored.
                            if (jsonObject != null) LogUtils.v("parse", TAG, jsonObject.toString(4));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called on every outcome, including when nothing could be parsed.
                        if(callback!=null)callback.onResult();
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
