/*
 * Static logging helpers that wrap android.util.Log behind one on/off flag. The one- and
 * two-argument overloads each pass an empty tag or category down to the three-argument form.
 * There, an empty tag becomes "log" and a non-empty category becomes a "[category] " prefix.
 */
package com.game.miniram.donpush.base;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logging관련 Helper class 입니다
 */
public class LogUtils {
	/**
	 * The value is copied once when the class initializes, so later changes to Common.is_log have
	 * no effect; only setis_log changes logging at run time.
	 */
	private static boolean is_log = Common.is_log;
	private static String TAG = "log";

	public static void setis_log(boolean log){
		is_log = log;
	}
	
	private LogUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void v(String msg) {
		v("", msg);
	}

	public static void i(String msg) {
		i("", msg);
	}

	public static void e(String msg) {
		e("", msg);
	}

	public static void d(String msg) {
		d("", msg);
	}
	
	public static void v(String category, String msg) {
		v("", category, msg);
	}

	public static void i(String category, String msg) {
		i("", category, msg);
	}

	public static void e(String category, String msg) {
		e("", category, msg);
	}

	public static void d(String category, String msg) {
		d("", category, msg);
	}

	/**
	 * For example, v(null, "net", "ok") logs "[net] ok" under tag "log", because TextUtils.isEmpty
	 * treats null like "".
	 */
	public static void v(String tag, String category, String msg) {
		if (is_log)
			Log.v(TextUtils.isEmpty(tag) ? TAG : tag, (TextUtils
					.isEmpty(category) ? "" : new StringBuilder("[").append(
					category).append("] ").toString()) + msg);
	}

	public static void i(String tag, String category, String msg) {

		if (is_log)
			Log.i(TextUtils.isEmpty(tag) ? TAG : tag, (TextUtils
					.isEmpty(category) ? "" : new StringBuilder("[").append(
					category).append("] ").toString()) + msg);
	}

	public static void e(String tag, String category, String msg) {

		if (is_log)
			Log.e(TextUtils.isEmpty(tag) ? TAG : tag, (TextUtils
					.isEmpty(category) ? "" : new StringBuilder("[").append(
					category).append("] ").toString()) + msg);
	}

	public static void d(String tag, String category, String msg) {

		if (is_log)
			Log.d(TextUtils.isEmpty(tag) ? TAG : tag, (TextUtils
					.isEmpty(category) ? "" : new StringBuilder("[").append(
					category).append("] ").toString()) + msg);
	}

	/**
	 * Log 를 찍어줍니다.
	 * 
	 * @param level
	 *            LOG LEVEL.
	 * @param sub_tag
	 *            category.
	 * @param msg
	 *            msg.
	 */
	public static void log(int level, String sub_tag, String msg) {

		// Unlike the other methods, this always uses tag "log" and puts no space after the
		// bracket. level is passed to Log.println as a priority such as Log.DEBUG, so ("x", "hi")
		// logs "[x]hi".
		if (is_log)
			Log.println(level, TAG, new StringBuilder("[").append(sub_tag)
					.append("]").append(msg).toString());
	}
}
