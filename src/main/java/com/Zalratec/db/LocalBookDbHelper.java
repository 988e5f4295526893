package com.Zalratec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reading list: one localbook row per imported book, found by its path.
 */
public final class LocalBookDbHelper extends SQLiteOpenHelper {

	public LocalBookDbHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// type is 1 for a local book; now is 1 once the book has been opened from the shelf.
		db.execSQL("create table localbook (parent text, path text, type integer, now integer, ready integer)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
