/*
 * A Unity activity that wraps a game-service SDK. It keeps the app key, version code and server
 * state in the shared Common fields, and stores the signed-in user's session in a local database.
 * User info, bonus coin, ranking and score calls all go through doAPI. doAPI fetches server info
 * and sets Common.BASE_API and Common.is_authorized before it runs the request. Each call's Result
 * gets a JSONObject: either the request object's jsonObject or a status, error and msg object
 * built by SetResult. init stores the key and version, and through get_score it triggers the first
 * authorization.
 */
package com.game.miniram.donpush.game;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.game.miniram.donpush.api.PC_post;
import com.game.miniram.donpush.api.PC_ranking;
import com.game.miniram.donpush.api.PC_score;
import com.game.miniram.donpush.api.Server_Info;
import com.game.miniram.donpush.api.User_info;
import com.game.miniram.donpush.base.BaseAPI;
import com.game.miniram.donpush.base.CallAPI;
import com.game.miniram.donpush.base.Common;
import com.game.miniram.donpush.base.LogUtils;
import com.game.miniram.donpush.base.Result;
import com.game.miniram.donpush.bean.UserInfo;
import com.game.miniram.donpush.db.DB_Donpush_SDK;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity can also act as a plain helper. The Context constructor lets other code call the
 * SDK methods with any context, while the no-arg constructor and onCreate use the activity itself.
 */
public class DonpushSDK extends UnityPlayerActivity {

	private Context mContext;
	/**
	 * One Volley queue is shared by the whole process. The first getRequestQueue call creates it
	 * from the context it is given, and every later call returns that same queue and ignores its
	 * argument.
	 */
	private static RequestQueue requestQueue = null;

	public static RequestQueue getRequestQueue(Context con) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(con);
		}
		return requestQueue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	public DonpushSDK() {
		mContext = this;
	}

	public DonpushSDK(Context con) {
		mContext = con;
	}

	public void init(String APP_KEY, boolean isdebug) {
		// The log flag is set before the key check, so logging follows isdebug even when init then
		// throws.
		Common.is_log = isdebug;
		if (TextUtils.isEmpty(APP_KEY)) {
			throw new RuntimeException("Your App key is not defined!!");
		}
		Common.APP_KEY = APP_KEY;
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					mContext.getPackageName(), 0);
			// The version code is stored as a string; for example, versionCode 12 becomes "12".
			Common.SDK_VERSION_CODE = info.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(
					"Cound not read the name in  the manifest file", e);
		}

		// The response is discarded. The call is made so that doAPI fetches server info and
		// authorizes up front.
		get_score(new Result() {
			@Override
			public void result(JSONObject response) {

			}
		});
	}

	public boolean logout() {
		DB_Donpush_SDK db_Donpush_SDK = new DB_Donpush_SDK(mContext);
		db_Donpush_SDK.openDB();
		// Clears every stored user row, session included; the returned value is whatever the
		// database helper reports.
		boolean result = db_Donpush_SDK.deleteAll_user_info();
		db_Donpush_SDK.closeDB();
		return result;
	}

	public boolean login() {
		boolean result = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		// The session comes from a content provider at Common.CALL_URL. Only its first row is
		// read, with columns 0, 1 and 2 taken as email session, session and email.
		Uri uri = Uri.parse(Common.CALL_URL);

		Cursor cursor = contentResolver.query(uri, null, null, null, null);

		// A null cursor gives false and leaves any stored user as it was, whereas an empty cursor
		// clears it through logout.
		if (cursor != null) {
			if (cursor.moveToNext()) {
				String email_ses = cursor.getString(0);
				String ses = cursor.getString(1);
				String email = cursor.getString(2);
				DB_Donpush_SDK db_Donpush_SDK = new DB_Donpush_SDK(mContext);
				db_Donpush_SDK.openDB();
				UserInfo userInfo = new UserInfo();
				userInfo.setEmail(email);
				userInfo.setEmail_ses(email_ses);
				userInfo.setSes(ses);
				// Overwrites the stored session fields, so a later isLogined sees this ses.
				db_Donpush_SDK.insertOrUpdate_user_info(userInfo);
				result = true;
				db_Donpush_SDK.closeDB();
			} else {
				logout();
				LogUtils.v("pos", "Result", "Donpsh Session failed!!");

			}
			cursor.close();

		}

		if (result) {
			LogUtils.v("pos", "Result", "Login success!!");

		} else {
			LogUtils.v("pos", "Result", "Login failed!!");

		}

		return result;
	}

	public boolean isLogined() {
		DB_Donpush_SDK db_Donpush_SDK = new DB_Donpush_SDK(mContext);
		db_Donpush_SDK.openDB();
		// Login state is whether the stored user has a session: get_score stores the id and rk in
		// the same row without one. Nothing here checks the session with the server.
		boolean result = !TextUtils.isEmpty(db_Donpush_SDK.get_User_info().getSes());
		db_Donpush_SDK.closeDB();
		return result;
	}

	public void get_user_info(final Result result) {
		doAPI(result, new CallAPI() {

			@Override
			public void callapi() {
				// The login check runs only after authorization. When it fails, the caller gets a
				// status-false object from SetResult instead of a network response.
				if (isLogined()) {
					final UserInfo userInfo_db = getUserInfo_db();
					final User_info user_info = new User_info(mContext, userInfo_db.getEmail_ses(),
							userInfo_db.getSes());

					user_info.request(mContext,
							new BaseAPI.NetworkCallbackListener() {
								@Override
								public void onResult() {
									if (result != null) {
										// The callback passes on the request object's jsonObject
										// as it stands after the request, whatever its status.
										result.result(user_info.jsonObject);
									}

								}
							});
				} else {
					LogUtils.v("pos", "Result", "You did't login!!");
					SetResult(false, 0, "You did't login!!", result);
				}
			}
		});

	}

	public void give_bonus_coin(final Result result) {
		doAPI(result, new CallAPI() {

			@Override
			public void callapi() {
				// Uses the same login gate and session pair as get_user_info; only the request
				// type differs.
				if (isLogined()) {
					final UserInfo userInfo_db = getUserInfo_db();
					final PC_post pc_post = new PC_post(mContext, userInfo_db.getEmail_ses(),
							userInfo_db.getSes());
					pc_post.request(mContext,
							new BaseAPI.NetworkCallbackListener() {
								@Override
								public void onResult() {
									if (result != null) {
										result.result(pc_post.jsonObject);
									}

								}
							});
				} else {
					LogUtils.v("pos", "Result", "You did't login!!");
					SetResult(false, 0, "You did't login!!", result);
				}
			}
		});
	}

	public void get_ranking(final Result result) {

		doAPI(result, new CallAPI() {

			@Override
			public void callapi() {
				// No login gate here: ranking uses the decoded stored id, or the device id when
				// none is stored.
				final PC_ranking pc_ranking = new PC_ranking(mContext,
						getIMEI(false));

				pc_ranking.request(mContext,
						new BaseAPI.NetworkCallbackListener() {
							@Override
							public void onResult() {

								if (result != null) {
									result.result(pc_ranking.jsonObject);
								}

							}
						});

			}
		});

	}

	public void get_score(final Result result) {
		doAPI(result, new CallAPI() {

			@Override
			public void callapi() {

				// Reading scores needs no login. It uses the decoded or device id and GET with
				// no score fields.
				final PC_score pc_score = new PC_score(mContext,
						getIMEI(false), null, null, null, null, null, Request.Method.GET);
				pc_score.request(mContext,
						new BaseAPI.NetworkCallbackListener() {

							@Override
							public void onResult() {

								if (result != null) {
									result.result(pc_score.jsonObject);
								}
							}
						});
			}
		});

	}

	public void put_score(final String score, final String score_best,
			final String name, final String ccode, final Result result) {
		doAPI(result, new CallAPI() {

			@Override
			public void callapi() {
				// A logged-out caller gets the same status-false object as in get_user_info, and
				// no request is sent.
				if (isLogined()) {
					final UserInfo userInfo_db = getUserInfo_db();
					// Writing passes the raw stored id together with rw and uses PUT.
					final PC_score pc_score = new PC_score(mContext,
							getIMEI(true), userInfo_db.getRw(), score,
							score_best, name, ccode, Request.Method.PUT);
					pc_score.request(mContext,
							new BaseAPI.NetworkCallbackListener() {
								@Override
								public void onResult() {
									if (result != null) {
										result.result(pc_score.jsonObject);
									}

								}
							});
				} else {
					LogUtils.v("pos", "Result", "You did't login!!");
					SetResult(false, 0, "You did't login!!", result);
				}

			}
		});

	}

	// Uses the stored id if present (raw for put, decoded otherwise),
	// else the device id, falling back to the Wi-Fi MAC address.
	private String getIMEI(boolean isPut) {
		// Any failure below leaves this empty string, so callers may send an empty id rather than
		// see an exception.
		String result = "";
		final UserInfo userInfo_db = getUserInfo_db();
		String imei = userInfo_db.getImei();
		if (TextUtils.isEmpty(imei)) {
			try {
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(TELEPHONY_SERVICE);
				String id = "";
				try {
					id = tm.getDeviceId();
				} catch (SecurityException e) {
					// Without the phone-state permission, fall back to the MAC below.
				}
				if (TextUtils.isEmpty(id)) {
					String mac = getMac();
					// A missing MAC address, or "0", counts as no identifier.
					if (TextUtils.isEmpty(mac) || mac.equalsIgnoreCase("0")) {
						result = "";
					} else {
						result = mac;
					}
				} else {
					result = id;
				}
			} catch (Exception e) {
			}
		} else {
			// A put sends the stored value as it is. Other calls decode it with BaseAPI.Decode256,
			// and a decode failure yields "".
			if (isPut) {
				result = imei;

			} else {
				try {
					result = BaseAPI.Decode256(imei);
				} catch (Exception e) {
				}
			}
		}

		return result;

	}

	private String getMac() {
		// Reads the MAC address from the current Wi-Fi connection info.
		WifiManager wifiMan = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMan.getConnectionInfo();
		return info.getMacAddress();

	}

	private UserInfo getUserInfo_db() {
		// Opens and closes the database for each read, so a logged-in call reads it twice: once in
		// isLogined and once here.
		DB_Donpush_SDK db_Donpush_SDK = new DB_Donpush_SDK(mContext);
		db_Donpush_SDK.openDB();
		UserInfo userInfo = db_Donpush_SDK.get_User_info();
		db_Donpush_SDK.closeDB();
		return userInfo;
	}

	private String getApp_key() {
		// Uses the same rule as init: an empty Common.APP_KEY throws instead of returning an empty
		// key.
		String value = Common.APP_KEY;
		if (TextUtils.isEmpty(value)) {
			throw new RuntimeException("Your App key is not defined!!");
		}
		return value;
	}
	
	// Fetches the server info first when not yet authorized, then runs the call.
	private void doAPI(final Result result,final CallAPI callAPI) {
		// Common.is_authorized is shared static state. The server-info request runs before every
		// call until one succeeds; after that, doAPI runs each call directly.
		if (!Common.is_authorized) {
			final Server_Info server_Info = new Server_Info(mContext);

			server_Info.request(mContext, new BaseAPI.NetworkCallbackListener() {
				@Override
				public void onResult() {
					// The base API address from the server is stored before the call runs, so the
					// call can use it.
					if (server_Info.api.status) {
						Common.BASE_API = server_Info.base_api;
						Common.is_authorized = true;
						if (callAPI != null) {
							callAPI.callapi();
						}
					} else {
						// On failure the call never runs. The caller only gets a status-false
						// object with error 0, and the next doAPI tries server info again.
						Common.is_authorized = false;
						Common.BASE_API = "";

						LogUtils.v("parse", "DonpushSDK",
								"Network enable or you have input wrong APPKEY!");
						SetResult(false, 0, "Network enable or you have input wrong APPKEY!", result);

					}
				}
			});

		} else {
			// When already authorized, the call runs at once on the calling thread.
			if (callAPI != null) {
				callAPI.callapi();
			}
		}
	}
	
	private void SetResult(boolean status, int code, String msg, Result result){
		// Builds the shape every local failure uses. For example, SetResult(false, 0, "You did't
		// login!!", r) hands r {"status":false,"error":0,"msg":"You did't login!!"}; with a null
		// result the object is dropped.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("status", status);
			jsonObject.put("error", code);
			jsonObject.put("msg", msg);
			if (result != null) {
				result.result(jsonObject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
