/*
 * Stores two small records, user info and SDK info, in a SQLite database, each in its own table.
 * openDB must run first; until it gets a writable database, reads return null cursors or default
 * beans and writes return false. The insertOrUpdate methods update every row if the table has any
 * and insert only when it is empty, so each table holds at most one row through them. The get
 * methods copy the first row into a new bean.
 */
package com.game.miniram.donpush.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.game.miniram.donpush.bean.SDKInfo;
import com.game.miniram.donpush.bean.UserInfo;

/**
 * SDK 관련 data를 저장하는 Data Base
 */
public class DB_Donpush_SDK {
	private final String TAG = DB_Donpush_SDK.class.getSimpleName();
	private static final String DATABASE_NAME = "DB_donpush_sdk";
	private static final String TABLE_user_info = "table_DB_user_info"; // user info table name
	private static final String TABLE_sdk_info = "table_DB_sdk_info";

	private static class Column_user_info {
		private static final String ID = "id";

		private static final String email = "email";
		private static final String rw = "rw";
		private static final String email_ses = "email_ses";
		private static final String ses = "ses";
		private static final String imei = "imei";

		/**
		 * Yields only the table name and column list; onCreate prefixes "CREATE TABLE IF NOT
		 * EXISTS ". Reads look columns up by name, so column order here does not matter.
		 */
		private static String column_create() {
			StringBuilder sb = new StringBuilder();
			sb.append(TABLE_user_info).append("(")
					.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,") 
					.append(email + " TEXT,") 
					.append(rw + " TEXT," )
					.append(ses + " TEXT," )
					.append(imei + " TEXT,")
					.append(email_ses + " TEXT);");

			return sb.toString();
		}
	}

	private static class Column_sdk_info {
		private static final String ID = "id";

		private static final String sdk_version = "sdk_version";
		private static final String sdk_log = "sdk_log";
		private static final String base_api = "base_api";

		private static String column_create() {
			StringBuilder sb = new StringBuilder();
			sb.append(TABLE_sdk_info).append("(")
					.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,") 
					.append(sdk_version + " TEXT,") 
					.append(base_api + " TEXT," )
					.append(sdk_log + " TEXT);");
			return sb.toString();
		}
	}
	
	private static final int DATABASE_VERSION = 4; // table upgrade할 때 사용, 버전 number 증가시 기존 DB는 DROP됨.

	private Context mContext = null;

	private DatabaseHelper mDBHelper = null;
	private SQLiteDatabase mDB_Writer = null;

	public DB_Donpush_SDK(Context context) {
		mContext = context;
	}

	/**
	 * Each call creates a new helper. A failure in getWritableDatabase is only printed, leaving
	 * mDB_Writer at its previous value (null on a first call). Returning this allows new
	 * DB_Donpush_SDK(ctx).openDB().
	 */
	public DB_Donpush_SDK openDB() throws SQLException {
		mDBHelper = new DatabaseHelper(mContext);

		try {
			mDB_Writer = mDBHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * DB release memory
	 */
	public void closeDB() {
		// releaseMemory runs only when a writer was open.
		if (mDB_Writer != null) {
			mDB_Writer.close();
			SQLiteDatabase.releaseMemory();
		}
		if (mDBHelper != null)
			mDBHelper.close();
	}

	public Cursor fetchAllValues_user_info() {
		return fetchAllValues(TABLE_user_info);
	}

	public Cursor fetchAllValues_sdk_info() {
		return fetchAllValues(TABLE_sdk_info);
	}

	/**
	 * DB 값 읽어오는 method
	 * @param Table_name table name
	 * @return Cursor
	 */
	private Cursor fetchAllValues(String Table_name) {
		// All-null arguments select every column and row. The caller owns the cursor and must
		// close it.
		if (mDB_Writer != null)
			return mDB_Writer.query(Table_name, null, null, null, null, null,
					null);
		return null;
	}

	/**
	 * DB table SDK INFO Data Check
	 * @return boolean(Data Check)
	 */
	public boolean isExistRows_sdk_info() {
		return isExistRows(TABLE_sdk_info);
	}

	public boolean isExistRows_user_info() {
		return isExistRows(TABLE_user_info);
	}

	/**
	 * DB Data Check
	 * @param Table_name TABLE name
	 * @return true if the table has rows
	 */
	private boolean isExistRows(String Table_name) {
		// Closing the cursor here keeps the existence check from leaking it. The result is false
		// when the database is not open.
		Cursor result = fetchAllValues(Table_name);
		boolean exists = result != null && result.getCount() > 0;
		if (result != null)
			result.close();
		return exists;
	}
	
	/**
	 * sdk info data delete method
	 * @return boolean 
	 */
	public boolean deleteAll_sdk_info() {
		return deleteAll(TABLE_sdk_info);
	}

	public boolean deleteAll_user_info() {
		return deleteAll(TABLE_user_info);
	}

	/**
	 * data delete method
	 * @param Table_name table name
	 * @return boolean
	 */
	private boolean deleteAll(String Table_name) {
		// true only when at least one row was deleted, so clearing an already empty table returns
		// false, the same as when the database is closed.
		int mResult = -1;
		if (mDB_Writer != null)
			mResult = mDB_Writer.delete(Table_name, null, null);
		if (mResult > 0)
			return true;
		return false;
	}
	
	/**
	 * data update method
	 * @param tag TAG구분값
	 * @param table table name
	 * @param contentValues contentValues 
	 * @return boolean
	 */
	private boolean update(String tag, String table, ContentValues contentValues) {
		// update with a null where clause changes every row and returns the count; insert returns
		// the new row id, or -1. Since row ids start at 1, any value below 1 means nothing was
		// written. Checking existence first keeps the table to one row: a first save inserts, and
		// later saves overwrite.
		long mResult = -1;
		if (mDB_Writer != null) {
			if (isExistRows(table)) {
				mResult = mDB_Writer.update(table, contentValues, null, null);
			} else {
				mResult = mDB_Writer.insert(table, null, contentValues);
			}

		}
		if (mResult < 1)
			return false;
		return true;
	}
	
	/**
	 * user info update method
	 * @param userInfo user info (DB에 저장)
	 * @return boolean
	 */
	public boolean insertOrUpdate_user_info(UserInfo userInfo) {
		// Empty or null fields are left out of the values, so on an existing row those columns
		// keep their stored text instead of being cleared.
		ContentValues mCv = new ContentValues();
		if (userInfo != null){
			if (!TextUtils.isEmpty(userInfo.getEmail()))
				mCv.put(Column_user_info.email, userInfo.getEmail());
			if (!TextUtils.isEmpty(userInfo.getRw()))
				mCv.put(Column_user_info.rw, userInfo.getRw());
			if (!TextUtils.isEmpty(userInfo.getEmail_ses()))
				mCv.put(Column_user_info.email_ses, userInfo.getEmail_ses());
			if (!TextUtils.isEmpty(userInfo.getSes()))
				mCv.put(Column_user_info.ses, userInfo.getSes());
			if (!TextUtils.isEmpty(userInfo.getImei()))
				mCv.put(Column_user_info.imei, userInfo.getImei());
		}
		return update("update", TABLE_user_info, mCv);
	}
	
	/**
	 * sdk info update method
	 * @param sdkInfo sdk info (DB에 저장)
	 * @return boolean
	 */
	public boolean insertOrUpdate_sdk_info(SDKInfo sdkInfo) {
		// Same partial-write rule as the user record: empty fields do not overwrite stored SDK
		// values.
		ContentValues mCv = new ContentValues();
		if (sdkInfo != null) {
			if (!TextUtils.isEmpty(sdkInfo.getLog()))
				mCv.put(Column_sdk_info.sdk_log, sdkInfo.getLog());
			if (!TextUtils.isEmpty(sdkInfo.getSdk_version()))
				mCv.put(Column_sdk_info.sdk_version, sdkInfo.getSdk_version());
			if (!TextUtils.isEmpty(sdkInfo.getBase_api()))
				mCv.put(Column_sdk_info.base_api, sdkInfo.getBase_api());
		}
		return update("update", TABLE_sdk_info, mCv);
	}
	
	/**
	 * db sdk info get
	 * @return sdk info
	 */
	public SDKInfo get_sdk_info() {

		Cursor mCursor = fetchAllValues_sdk_info();
		SDKInfo sdkInfo = new SDKInfo();

		// With no row or a closed database, the bean keeps its "" defaults. A column never written
		// in an earlier partial insert is SQL NULL, so getString returns null and the bean can
		// hold null.
		if (mCursor != null && mCursor.moveToFirst()) {
			sdkInfo.setLog(mCursor.getString(mCursor
					.getColumnIndex(Column_sdk_info.sdk_log)));
			sdkInfo.setSdk_version(mCursor.getString(mCursor
					.getColumnIndex(Column_sdk_info.sdk_version)));
			sdkInfo.setBase_api(mCursor.getString(mCursor
					.getColumnIndex(Column_sdk_info.base_api)));
		}
		if (mCursor != null)
			mCursor.close();
		return sdkInfo;
	}
	
	/**
	 * db user info get method
	 * @return user info
	 */
	public UserInfo get_User_info() {

		Cursor mCursor = fetchAllValues_user_info();
		UserInfo userInfo = new UserInfo();

		if (mCursor != null && mCursor.moveToFirst()) {
			userInfo.setEmail(mCursor.getString(mCursor
					.getColumnIndex(Column_user_info.email)));
			userInfo.setRw(mCursor.getString(mCursor
					.getColumnIndex(Column_user_info.rw)));
			userInfo.setEmail_ses(mCursor.getString(mCursor
					.getColumnIndex(Column_user_info.email_ses)));
			userInfo.setSes(mCursor.getString(mCursor
					.getColumnIndex(Column_user_info.ses)));
			userInfo.setImei(mCursor.getString(mCursor
					.getColumnIndex(Column_user_info.imei)));
		}
		if (mCursor != null)
			mCursor.close();
		return userInfo;
	}
	
	/**
	 * SQLiteOpenHelper calls onCreate only for a database file with no version yet. It calls
	 * onUpgrade when DATABASE_VERSION is higher than the stored one.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ Column_user_info.column_create());
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ Column_sdk_info.column_create());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Going from version 3 to 4 drops both tables and recreates them empty, so every
			// stored user and SDK value is lost.
			if (oldVersion >= newVersion)
				return;
			
			// version upgrade
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_user_info);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_sdk_info);

			onCreate(db);
		}
	}
}
