/*
 * Asks the SDK server at /api/sdk/server, with a Volley GET, whether the app key is valid and
 * which base address the other calls should use. request() builds the call from getReqURL() and
 * getReqParams(). The success listener copies status, msg and error into the shared api object and
 * takes base_api only when status is true. Failures go to onErrorHappen() from BaseAPI, and both
 * paths end with onResult().
 */
package com.game.miniram.donpush.api;

import android.content.Context;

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

public class Server_Info extends BaseAPI {

    private static final String TAG = Server_Info.class.getSimpleName();
    public API api = new API();

    public JsonObjectRequest request;

    /**
     * Stays "" unless a reply had status true and a base_api field, and callers read it after
     * onResult().
     */
    public String base_api = "";
    private Context mContext;

    public Server_Info(Context context) {

        mContext = context;
    }

    @Override
    public JSONObject getRequestJson() {
        return new JSONObject();
    }

    @Override
    public String getURL() {
        return Common.SDK_SERVER + "/api/sdk/server?";
    }

    @Override
    public void request(final Context context, final NetworkCallbackListener callback) {
        LogUtils.d("parse", "CHECK APP_KEY", "Checking app key...");
        
        request = new JsonObjectRequest(Request.Method.GET, getReqURL()+getReqParams(), getRequestJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
            	
                try {
                	// Fields are read in this order, so a reply missing msg or error throws before
                	// base_api is read. For example, with status true but no error field,
                	// api.status is true while base_api stays "".
                	api.status = jsonObject.getBoolean("status");
                    api.error_msg = jsonObject.getString("msg");
                    api.errorCode = jsonObject.getInt("error");
                    
                    if(api.status){
                		LogUtils.d("parse", "CHECK APP_KEY", "Check Done: APP_KEY Normal.");
                		base_api = jsonObject.getString("base_api");
                		
                	}else{
                		LogUtils.e("parse", "CHECK APP_KEY", "Check Done: APP_KEY Wrong!!");
                	}
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                if(callback!=null)callback.onResult();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // onResult() is still called after this, so the callback runs once more from this
                // listener regardless of what onErrorHappen() does.
                onErrorHappen(mContext, callback, volleyError, TAG, api);
                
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
        LogUtils.e("parse", "CHECK APP_KEY", error + ":" + msg);
    }
}
