/*
 * Submits or fetches a score record for one im value at /api/game/pc-score, with the HTTP verb
 * chosen by the caller through the method argument. The constructor encrypts rv and stores the
 * other fields. getRequestJson() then builds the body, encrypting ensc and enmb through
 * setParam_encode() and adding the optional fields only when they are present. request() appends
 * getReqParams() to the URL only for GET and enqueues the request via doRequest(). On a success
 * reply whose status is true, it writes the returned rk and im into the local user info store
 * before calling onResult().
 */
package com.game.miniram.donpush.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.game.miniram.donpush.base.API;
import com.game.miniram.donpush.base.BaseAPI;
import com.game.miniram.donpush.base.Common;
import com.game.miniram.donpush.base.LogUtils;
import com.game.miniram.donpush.bean.UserInfo;
import com.game.miniram.donpush.db.DB_Donpush_SDK;
import com.game.miniram.donpush.game.DonpushSDK;
import com.game.miniram.donpush.utils.AES256Cipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PC_score extends BaseAPI {

    private static final String TAG = PC_score.class.getSimpleName();
    public API api = new API();

    public JsonObjectRequest request;

    private Context mContext;
    private String im = "";
    private String rv = "";
    private String ensc = "";
    private String enmb = "";
    private String name = "";
    private String ccode = "";
    private long my_mb = 0;
    /**
     * Holds a Volley Request.Method value. It picks the HTTP verb, decides whether query
     * parameters are appended, and decides whether empty score fields are sent as an encrypted
     * "0".
     */
    private int method = 0;

    public JSONObject jsonObject = null;
    
    public PC_score(Context context, String im, String rv, String ensc, String enmb, String name, String ccode, int method) {
        super();

        this.im = im;
        try {
        	// Only a non-empty rv is encrypted. If encryption throws, rv stays "" and
        	// getRequestJson() then leaves it out of the body.
        	if(!TextUtils.isEmpty(rv))this.rv = AES256Cipher.AES_Encode("PLACEHOLDER_KEY", rv);
        	
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		} catch (InvalidAlgorithmParameterException e1) {
			e1.printStackTrace();
		} catch (IllegalBlockSizeException e1) {
			e1.printStackTrace();
		} catch (BadPaddingException e1) {
			e1.printStackTrace();
		}
        
        this.ensc = ensc;
        this.enmb = enmb;

        mContext = context;
        this.method = method;
        this.name = name;
        this.ccode = ccode;
        
        LogUtils.d("parse", TAG, "URL : " + getReqURL()+(method==Request.Method.GET?getReqParams():""));
        LogUtils.d("parse", TAG, "method:" + method);
        LogUtils.d("parse", TAG, "im:" + im);
        LogUtils.d("parse", TAG, "rv:" + rv);
        LogUtils.d("parse", TAG, "ensc:" + ensc);
        LogUtils.d("parse", TAG, "enmb:" + enmb);
        LogUtils.d("parse", TAG, "name:" + name);
        LogUtils.d("parse", TAG, "ccode:" + ccode);
    }

    @Override
    public JSONObject getRequestJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("im", im);
            if (!TextUtils.isEmpty(rv)) jsonObject.put("rv", rv);
            // An empty ensc is filled with an encrypted "0" only for PUT, and for any other verb
            // it is omitted. For example, PUT with ensc "" sends ensc as the encryption of "0",
            // while POST with ensc "" sends no ensc key at all.
            if(TextUtils.isEmpty(ensc)){
            	if(method==Request.Method.PUT) setParam_encode(jsonObject, "ensc", "0");
            }else{
            	setParam_encode(jsonObject, "ensc", ensc);
            }
            if(TextUtils.isEmpty(enmb)){
            	if(method==Request.Method.PUT) setParam_encode(jsonObject, "enmb", "0");
            }else{
            	setParam_encode(jsonObject, "enmb", enmb);
            }
            if (!TextUtils.isEmpty(name)) jsonObject.put("name", name);
            if (!TextUtils.isEmpty(ccode)) jsonObject.put("ccode", ccode);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Puts the encrypted form of val under key. When encryption throws, the exception is only
     * printed and the key is never added, so the body silently lacks that field. A JSONException
     * from put() passes to the caller, whose catch stops building the rest of the body.
     */
    private void setParam_encode(JSONObject jsonObject, String key, String val) throws JSONException{
    	 try {
      		jsonObject.put(key, AES256Cipher.AES_Encode(val, "PLACEHOLDER_AES256_KEY_32_BYTES!"));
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
    }
    
    
    
    @Override
    public String getURL() {
        return Common.BASE_API + "/api/game/pc-score?";
    }

    @Override
    public void request(final Context context, final NetworkCallbackListener callback) {
        // For GET, getReqParams() is appended to the URL. Other verbs use the bare URL and rely on
        // the JSON body.
        request = new JsonObjectRequest(method, getReqURL()+(method==Request.Method.GET?getReqParams():""), getRequestJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                jsonObject = response;


                try {
                    LogUtils.v("parse", TAG, jsonObject.toString(4));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // A missing status, rk or im throws JSONException before openDB() runs. The
                    // database is therefore never opened for an incomplete reply, and nothing is
                    // written.
                    if (response.getBoolean("status")) {
                        String rk = response.getString("rk");
                        String im = response.getString("im");

                        DB_Donpush_SDK db_Donpush_SDK = new DB_Donpush_SDK(mContext);
                        db_Donpush_SDK.openDB();
                        // Only rw and imei are set on the new UserInfo before
                        // insertOrUpdate_user_info(), which receives the server's rk as rw.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setRw(rk);
                        userInfo.setImei(im);
                        db_Donpush_SDK.insertOrUpdate_user_info(userInfo);
                        Log.v("devlog", im+":get score update");
                        db_Donpush_SDK.closeDB();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(callback!=null)callback.onResult();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                	// With no HTTP response, such as after a timeout, networkResponse is null. The
                	// exception is caught and jsonObject keeps its earlier value.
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
                // The database write happens only on the success path. Failures just log and call
                // onResult().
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
