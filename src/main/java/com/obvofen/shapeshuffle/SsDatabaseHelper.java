/*
 * Opens the app's SQLite database and creates both SsDatabase tables when the file is first
 * created. onUpgrade does nothing, so raising the version leaves existing tables and data as they
 * are.
 */
package com.obvofen.shapeshuffle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SsDatabaseHelper extends SQLiteOpenHelper {

	public SsDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("SsDatabaseHelper", "creating database");
		db.execSQL(SsDatabase.PuzzleRecordTable.SQL_CREATE_TABLE);
		db.execSQL(SsDatabase.PuzzleSetRecordTable.SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
