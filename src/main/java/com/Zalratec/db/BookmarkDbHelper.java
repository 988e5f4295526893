package com.Zalratec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Bookmarks, table markhelper. A book holds one bookmark per offset, so adding the same page
 * twice fails.
 */
public final class BookmarkDbHelper extends SQLiteOpenHelper {

	public BookmarkDbHelper(Context context) {
		super(context, "bookmark", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table markhelper (path text, begin integer, word text, time text, unique (path, begin))");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
