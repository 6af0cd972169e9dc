/*
 * Public static fields that any code can change hold the SDK-wide state; Host resets is_authorized
 * and BASE_API before each test because statics outlive a single test.
 */
package com.game.miniram.donpush.base;

/**
 * Settings shared by the whole SDK.
 */
public class Common {
	public static boolean is_log = false;
	public static String APP_KEY = "";
	public static String SDK_VERSION_CODE = "";
	/** The companion app's session provider that login() queries. */
	public static String CALL_URL = "content://com.donpush.session/session";
	/** The SDK server that checks the app key and names BASE_API. */
	public static String SDK_SERVER = "https://sdk-server.example";
	/** The game server's address, given by the SDK server. */
	public static String BASE_API = "";
	public static boolean is_authorized = false;
}
