/*
 * Shows the Grandmas stored in UsersDataSource as a list and, on a tap, logs in on a background
 * task with that Grandma's email and password. onResume reloads the list each time the activity
 * returns, so the users field and the rows shown share one order, with one extra row appended
 * after them. A successful login fills the static mName, mEmail, mPhone and mMySkypename fields
 * and StayInTouch.remoteAndroidid, then starts PhoneGrandmaChoose with the same values as extras.
 * A failed login only shows an alert and starts nothing.
 */
package com.obvania.phonegrandma;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvania.skypegrandma.R;
import com.obvania.stayintouch4.AgeingLib;
import com.obvania.stayintouch4.StayInTouch;
import com.obvania.stayintouchexq.TimeAction;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's list of Grandmas. Choosing one logs in with her email and password to learn her
 * tablet's androidid, then opens PhoneGrandmaChoose. The last row queues [4048] (ModifyUser).
 */
public class PhoneGrandma extends ActionBarActivity {
	private static final String TAG = "PhoneGrandma";

	/**
	 * Set in onCreate to the most recently created instance; being static, it outlives that
	 * instance.
	 */
	public static Context context;
	/**
	 * These four are filled by LoginByEmail.onPostExecute after a successful login and keep their
	 * values afterwards; until then they are empty strings.
	 */
	public static String mName = "";
	public static String mEmail = "";
	public static String mPhone = "";
	public static String mMySkypename = "";
	public static boolean textAsToast = false;

	/**
	 * Replaced on each onResume. List positions 0 to size-1 map to these entries, and position
	 * size is the extra row.
	 */
	List<UsersStayInTouchUsers> users = new ArrayList<UsersStayInTouchUsers>();

	private static void Logd(String s) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_modify_user);
		((TextView) findViewById(R.id.modifytitle)).setText("Choose Grandma");
		((ListView) findViewById(R.id.modifylist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position equal to users.size() is the appended "Add or change a Grandma" row.
				// For example, with two stored Grandmas, rows 0 and 1 log in and row 2 queues the
				// modify action.
				if (position < users.size())
					new LoginByEmail().execute(users.get(position));
				else
					StayInTouch.addActionQueueUnique(new TimeAction(0, TimeAction.TRYMODIFYUSER, "modify the users"));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading here rather than in onCreate picks up changes made while another activity was on
		// top.
		UsersDataSource uds = new UsersDataSource(this);
		uds.open();
		users = uds.getAllUsers();
		uds.close();
		List<String> names = new ArrayList<String>();
		for (UsersStayInTouchUsers user : users)
			names.add(user.getName() == null ? user.getEmail() : user.getName());
		names.add("Add or change a Grandma");
		((ListView) findViewById(R.id.modifylist)).setAdapter(new ArrayAdapter<String>(this, R.layout.simplelistitemjb, names));
	}

	/**
	 * Keeps the static fields and intent extras non-null when a stored Grandma has no name or
	 * phone.
	 */
	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	// the answer of LoginByEmail is her tablet's androidid
	private class LoginByEmail extends AsyncTask<UsersStayInTouchUsers, String, String> {
		UsersStayInTouchUsers user;

		@Override
		protected void onPreExecute() {
			// Queued before the web call and deleted in onPostExecute, so it stays queued only
			// while the call is running.
			StayInTouch.addActionQueueUnique(new TimeAction(30, TimeAction.WEBCALL_TIMEOUT, "wifi timeout on phone grandma"));
		}

		@Override
		protected String doInBackground(UsersStayInTouchUsers... u) {
			// Kept on the task so onPostExecute knows which Grandma was logged in.
			user = u[0];
			try {
				// The password goes first and the email second into the LOGINBYEMAIL format, both
				// URL-encoded. The trimmed page body is taken as her androidid.
				return AgeingLib.callWebPage(String.format(AgeingLib.LOGINBYEMAIL,
						URLEncoder.encode(user.getPassword(), "UTF-8"), URLEncoder.encode(user.getEmail(), "UTF-8"))).trim();
			} catch (Exception e) {
				// Any failure, including encode throwing on a null email or password, becomes
				// "error", which onPostExecute treats as a failed login.
				return "error";
			}
		}

		@Override
		protected void onPostExecute(String androidid) {
			StayInTouch.deleteActionQueue(TimeAction.WEBCALL_TIMEOUT);
			Logd(String.format("LoginByEmail %s -> %s", user.getEmail(), androidid));
			// An empty body, or any body containing "error", counts as a failed login.
			if (androidid.length() == 0 || androidid.contains("error")) {
				AgeingLib.generalAlertDialog(PhoneGrandma.this, "Login failed",
						"Grandma's email or password is not right. Use \"Add or change a Grandma\" to mend them.");
				return;
			}
			mName = notNull(user.getName());
			mEmail = user.getEmail();
			mPhone = notNull(user.getPhone());
			mMySkypename = StayInTouch.getSettings().getStringSettings(mEmail + "MySkypename", "");
			// Set just before starting PhoneGrandmaChoose; the failure path returns earlier and
			// leaves it unchanged.
			StayInTouch.remoteAndroidid = androidid;
			Intent intent = new Intent(PhoneGrandma.this, PhoneGrandmaChoose.class);
			intent.putExtra("name", mName);
			intent.putExtra("email", mEmail);
			intent.putExtra("phone", mPhone);
			intent.putExtra("remoteAndroidid", androidid);
			startActivity(intent);
		}
	}
}
