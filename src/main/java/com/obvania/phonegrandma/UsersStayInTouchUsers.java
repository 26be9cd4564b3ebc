/*
 * Plain holder for one stored Grandma, with a getter and setter per field and no checks, so any
 * field may be null; PhoneGrandma guards name and phone against this.
 */
package com.obvania.phonegrandma;

// one stored Grandma, a row of UsersSqliteHelper.TABLE_USERS
public class UsersStayInTouchUsers {
	private static final String TAG = "UsersStayInTouchUsers";
	/**
	 * Row id given by the data source.
	 */
	private long id;
	private String email;
	/**
	 * Sent URL-encoded with the email to the login page by PhoneGrandma.
	 */
	private String password;
	private String phone;
	private String name;
	private String skypename;
	/**
	 * PhoneGrandma reads the phone's own Skypename from settings keyed by email, not from this
	 * field.
	 */
	private String mySkypename;
	private String zoomPassword;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSkypename() { return skypename; }
	public void setSkypename(String skypename) { this.skypename = skypename; }
	public String getMySkypename() { return mySkypename; }
	public void setMySkypename(String mySkypename) { this.mySkypename = mySkypename; }
	public String getZoomPassword() { return zoomPassword; }
	public void setZoomPassword(String zoomPassword) { this.zoomPassword = zoomPassword; }
}
