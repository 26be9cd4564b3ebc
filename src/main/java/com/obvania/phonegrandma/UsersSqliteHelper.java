/*
 * Defines the users table and the column names that UsersDataSource uses, and creates the table
 * when the database file is first opened. When the stored version is lower than DATABASE_VERSION,
 * onUpgrade drops the table and rebuilds it, so every stored user is lost.
 */
package com.obvania.phonegrandma;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UsersSqliteHelper extends SQLiteOpenHelper {
	private static final String TAG = "UsersDataSource";
	private static void Logd(String x) {
		Logd("", x);

	}
	private static void Logd(String old, String x) {
	}
	public static final String TABLE_USERS = "stayintouchusers";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_PASSWORD = "password";
	public static final String COLUMN_SKYPENAME = "skypename";
	public static final String COLUMN_MYSKYPENAME = "myskypename";
	public static final String COLUMN_ZOOMPASSWORD = "zoompassword";
	public static final String COLUMN_NAME = "name";

	private static final String DATABASE_NAME = "stayintouchusers.db";

	/**
	 * Raising this number makes the next open call onUpgrade.
	 */
	private static final int DATABASE_VERSION = 3;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_USERS + "(" + COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_EMAIL + " text not null, "
			+ COLUMN_PASSWORD + " text, "
			+ COLUMN_PHONE + " text, "
			+ COLUMN_NAME + " text, "
			+ COLUMN_SKYPENAME + " text, "
			+ COLUMN_MYSKYPENAME + " text, "
			+ COLUMN_ZOOMPASSWORD + " text "
			+ ");";

	public UsersSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logd("Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Drops the table and then recreates it through onCreate, leaving an empty table with the
		// current schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
		onCreate(db);
	}

}
