/*
 * Defines the SQLite schema for the scan history table and holds an OpenHelper for the database
 * file named by DATABASE_NAME. Subclasses such as HistoryDB open the database through openHelper
 * and keep the handle in database for the length of each operation.
 */
package com.sb.qrcode.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper 
{
	public static final String TAG = "DatabaseHelper";

	public static final String  H_DETAILS_COL = "details";
	public static final String  H_DISPLAY_COL = "display";
	public static final String  H_FORMAT_COL = "format";
	public static final String  H_ID_COL = "id";
	public static final String  H_TIMESTAMP_COL = "timestamp";
	public static final String  H_TEXT_COL = "text";
	public static final String  H_URL = "url";
	public static final String  H_FAVORITES = "favorites";
	public static final String  TABLE_HISTORY = "history";

	public static final String DATABASE_NAME = "sbqr.db";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Reassigned by each subclass operation when it opens the database, and closed by that same
	 * operation before it returns.
	 */
	protected OpenHelper openHelper;
	protected SQLiteDatabase database;
	public Context context;
	public static DatabaseHelper instance;

	/**
	 * Lazily creates one shared instance, synchronized so that two concurrent first calls cannot
	 * build two. Later calls return the first instance and ignore their context argument.
	 */
	public static synchronized DatabaseHelper getInstance(Context context)
	{
		if(instance == null)
			instance = new DatabaseHelper(context);

		return instance;
	}

	public DatabaseHelper(Context context)
	{
		this.context = context;
		openHelper = new OpenHelper(this.context);
	}

	static class OpenHelper extends SQLiteOpenHelper
	{
		OpenHelper(Context context) 
		{
			super(context, DatabaseHelper.DATABASE_NAME, null,
					DatabaseHelper.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db){

			// Runs only when the database file is first opened and does not yet exist. id is
			// assigned by SQLite, and favorites holds an INTEGER where 1 means favorite.
			db.execSQL("CREATE TABLE " + TABLE_HISTORY + "(" +
					H_ID_COL + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
					H_TEXT_COL + " TEXT," +
					H_FORMAT_COL + " TEXT," +
					H_DISPLAY_COL + " TEXT," +
					H_TIMESTAMP_COL + " TEXT," +
					H_DETAILS_COL + " TEXT," + 
					H_FAVORITES + " INTEGER," +
					H_URL + " TEXT" + 				
					")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(DatabaseHelper.TAG, "Upgrading database.");
		}
	}
}
