/*
 * Answers every query, whatever its arguments, with the one row set by signIn, or with no rows
 * after signOut.
 */
package com.game.miniram.donpush.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the companion app's session provider, which can't be had here. Registered under
 * Common.CALL_URL's authority, it answers a query with the row {email_ses, ses, email} of the
 * account signed in through it, and with an empty cursor when none is.
 */
public class SessionProvider extends ContentProvider {
	private String[] row;

	/** Signs an account in with the row that StandInServer.signIn gave. */
	public void signIn(String[] row) {
		this.row = row;
	}

	public void signOut() {
		row = null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "email_ses", "ses", "email" });
		if (row != null) cursor.addRow(row);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
