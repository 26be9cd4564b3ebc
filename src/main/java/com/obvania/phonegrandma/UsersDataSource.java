/*
 * Reads and writes user rows in the table defined by UsersSqliteHelper. open() must run before any
 * query or update, because the database field stays null until then, and close() releases the
 * helper. Rows become UsersStayInTouchUsers objects through cursorToUser, which reads columns by
 * position. Email is the key for the bulk delete and update methods: it is lowercased before
 * matching, and a null email writes nothing.
 */
package com.obvania.phonegrandma;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public  class UsersDataSource {
	private static final String TAG = "UsersDataSource";
	private SQLiteDatabase database;
	private UsersSqliteHelper dbHelper;
	/**
	 * Order matters: cursorToUser reads index 0 as id through index 7 as zoom password.
	 */
	private String[] allColumns = { UsersSqliteHelper.COLUMN_ID,
			UsersSqliteHelper.COLUMN_EMAIL,
			UsersSqliteHelper.COLUMN_PASSWORD,
			UsersSqliteHelper.COLUMN_PHONE,
			UsersSqliteHelper.COLUMN_NAME,
			UsersSqliteHelper.COLUMN_SKYPENAME,
			UsersSqliteHelper.COLUMN_MYSKYPENAME,
			UsersSqliteHelper.COLUMN_ZOOMPASSWORD };

	private  void Log(String x) {
	}

	public UsersDataSource(Context context) {
		dbHelper = new UsersSqliteHelper(context);
	}

	public  void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public UsersStayInTouchUsers createUser(String email, String password, String phone, String name,
			String skypename, String myskypename, String zoompassword) {
		
		Log(String.format ("em%s pwd=%s ph=%s Name=%s", email, password, phone, name));
		ContentValues values = new ContentValues();
		// Nulls become empty strings because the email column is NOT NULL and the other columns
		// should hold text rather than null.
		if (email == null) email = "";
		if (password == null) password = "";
		if (phone == null) phone = "";
		if (skypename == null) skypename = "";
		if (myskypename == null) myskypename = "";
		if (zoompassword == null) zoompassword = "";
		if (name == null) name = "";
		values.put(UsersSqliteHelper.COLUMN_EMAIL, email);
		values.put(UsersSqliteHelper.COLUMN_PASSWORD, password);
		values.put(UsersSqliteHelper.COLUMN_PHONE, phone);
		values.put(UsersSqliteHelper.COLUMN_SKYPENAME, skypename);
		values.put(UsersSqliteHelper.COLUMN_MYSKYPENAME, myskypename);
		values.put(UsersSqliteHelper.COLUMN_ZOOMPASSWORD, zoompassword);
		values.put(UsersSqliteHelper.COLUMN_NAME, name);
		Log(values.toString());
		// insert returns the new row id. Querying by that id returns the stored row with its
		// generated _id filled in.
		long insertId = database.insert(UsersSqliteHelper.TABLE_USERS, null,
				values);
		Cursor cursor = database.query(UsersSqliteHelper.TABLE_USERS,
				allColumns, UsersSqliteHelper.COLUMN_ID + " = " + insertId,
				null, null, null, null);
		cursor.moveToFirst();
		UsersStayInTouchUsers newStayInTouchUser = cursorToUser(cursor);
		cursor.close();
		return newStayInTouchUser;
	}

	/**
	 * Deletes by id alone; the other fields of the passed user are ignored.
	 */
	public  void deleteUser(UsersStayInTouchUsers stayintouchuser) {
		long id = stayintouchuser.getId();
		System.out.println("User deleted with id: " + id);
		database.delete(UsersSqliteHelper.TABLE_USERS,
				UsersSqliteHelper.COLUMN_ID + " = " + id, null);
	}

	public List<UsersStayInTouchUsers> getAllUsers() {
		List<UsersStayInTouchUsers> stayintouchusers = new ArrayList<UsersStayInTouchUsers>();
		Log(String.format("q getAllUsers"));
		Cursor cursor = database.query(UsersSqliteHelper.TABLE_USERS,
				allColumns, null, null, null, null, null);

		// On an empty table moveToFirst leaves the cursor after last, so the loop is skipped and
		// an empty list is returned.
		cursor.moveToFirst();
		Log(String.format("exit getAllUsers"));
		while (!cursor.isAfterLast()) {
			UsersStayInTouchUsers stayintouchuser = cursorToUser(cursor);
			stayintouchusers.add(stayintouchuser);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		Log(String.format("exit getAllUsers"));
		return stayintouchusers;
	}

	private UsersStayInTouchUsers cursorToUser(Cursor cursor) {
		UsersStayInTouchUsers stayintouchuser = new UsersStayInTouchUsers();
		stayintouchuser.setId(cursor.getLong(0));
		stayintouchuser.setEmail(cursor.getString(1));
		stayintouchuser.setPassword(cursor.getString(2));
		stayintouchuser.setPhone(cursor.getString(3));
		stayintouchuser.setName(cursor.getString(4));
		stayintouchuser.setSkypename(cursor.getString(5));
		stayintouchuser.setMySkypename(cursor.getString(6));
		stayintouchuser.setZoomPassword(cursor.getString(7));
		return stayintouchuser;
	}
	/**
	 * Counts by selecting every row and taking the cursor's row count.
	 */
	public int countUsers() {
		if (database == null)
			 Log("database == null");
		Cursor cursor = database.rawQuery("SELECT * FROM " + UsersSqliteHelper.TABLE_USERS, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	/**
	 * Removes every row whose email equals the lowercased argument, bound as a "?" parameter. A
	 * null email removes nothing.
	 */
	public void deleteUsers(String email) {
		if (email == null){
			Log(String.format("after delete %d", countUsers()));
		}
		else {
			email = email.toLowerCase();
			database.delete(UsersSqliteHelper.TABLE_USERS, UsersSqliteHelper.COLUMN_EMAIL + "= ?", new String[]{email});
			Log(String.format("after delete %d", countUsers()));
		}
	}

	/**
	 * Both email and password must match. String.valueOf turns a null password into the text
	 * "null".
	 */
	public void deleteUsers(String email, String password) {
		if (email == null){
			Log(String.format("after delete %d", countUsers()));
		}
		else {
			email = email.toLowerCase();
			String q = UsersSqliteHelper.COLUMN_EMAIL + "= ?" + " AND " + UsersSqliteHelper.COLUMN_PASSWORD + "= ?";
			Log(String.format("$q = ", q));
			database.delete(UsersSqliteHelper.TABLE_USERS, q, new String[]{email, String.valueOf(password)});
			Log(String.format("after delete %d", countUsers()));
		}
	}

	/**
	 * Inserts a row holding only the lowercased email; all other columns stay null.
	 */
	public void insertemail(String email) {
		if (email == null){
			Log(String.format("insertemail %s", email));
		}
		else {
			email = email.toLowerCase();
			ContentValues args = new ContentValues();
			args.put(UsersSqliteHelper.COLUMN_EMAIL, email);
			Log(String.format("argEmail = %s [%s]", email, args));
			database.insert(UsersSqliteHelper.TABLE_USERS, null,
					args);
		}
	}

	/**
	 * Updates every row with that email, so duplicate emails all receive the new password.
	 */
	public void updatePassword(String email, String rc) {
		if (email == null){
			Log(String.format("updatePassword %s %s", email, rc));
		}
		else {
			email = email.toLowerCase();
			ContentValues args = new ContentValues();
			args.put(UsersSqliteHelper.COLUMN_PASSWORD, rc);
			database.update(UsersSqliteHelper.TABLE_USERS, args, UsersSqliteHelper.COLUMN_EMAIL + "= ?", new String[]{email});
		}
	}

	/**
	 * Same email matching as updatePassword, but writes the name column.
	 */
	public void updateName(String email, String name) {
		if (email == null){
			Log(String.format("updateName %s %s", email, name));
		}
		else {
			email = email.toLowerCase();
			ContentValues args = new ContentValues();
			args.put(UsersSqliteHelper.COLUMN_NAME, name);
			database.update(UsersSqliteHelper.TABLE_USERS, args, UsersSqliteHelper.COLUMN_EMAIL + "= ?", new String[]{email});
		}
	}

	/**
	 * Same email matching as updatePassword, but writes the phone column.
	 */
	public void updatePhone(String email, String phone) {
		if (email == null){
			Log(String.format("updateName %s %s", email, phone));
		}
		else {
			email = email.toLowerCase();
			ContentValues args = new ContentValues();
			args.put(UsersSqliteHelper.COLUMN_PHONE, phone);
			database.update(UsersSqliteHelper.TABLE_USERS, args, UsersSqliteHelper.COLUMN_EMAIL + "= ?", new String[]{email});
		}
	}
}
