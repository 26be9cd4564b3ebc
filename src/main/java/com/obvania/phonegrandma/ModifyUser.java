/*
 * Lets the user pick a stored contact, or a blank entry at the top for a new one, and edit it in
 * RegisterUser. onCreate loads all users from UsersDataSource, prepends an empty
 * UsersStayInTouchUsers and lists their names. A click records savePosition and starts
 * RegisterUser with that user's fields as string extras. onActivityResult reads the "addModDel"
 * code: SAVE replaces the selected user's row, DELETE removes it and CANCEL just closes.
 * savePosition links the click to its result.
 */
package com.obvania.phonegrandma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvania.skypegrandma.R;
import com.obvania.stayintouchexq.TimeAction;

import java.util.List;

public class ModifyUser extends ActionBarActivity {
	final static int MODIFYUSER = 1;
	ListView modifyList;
	List<UsersStayInTouchUsers> values;
	/**
	 * Index into values of the last clicked row; 0 is the blank new-user entry.
	 */
	private int savePosition = 0;
	
	private static final String className = "ModifyUser";
	private static void Logd(String toLog) {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_user);
		
		modifyList = (ListView)findViewById(R.id.modifylist);
		
		// The data source is open only while the list is read; values keeps the loaded objects for
		// later clicks and results.
		UsersDataSource uds = new UsersDataSource(this);
		uds.open();
		int count = uds.countUsers();
		Logd(String.format("count = %d", count));
		values = uds.getAllUsers();
		Logd("close database");
		uds.close();
		
		// Inserting the blank user at index 0 shifts every stored user down one, so list positions
		// index values directly.
		values.add(0, new UsersStayInTouchUsers());
		Logd(values.toString());
		String[] names = new String[values.size()];
		int i;
		// The loop starts at 0 and overwrites this, so the top row reads "New User" through the
		// null check below when the blank user has no name; unnamed stored users get the same
		// label.
		names[0] = "New User";
		for (i = 0; i<values.size(); i++){
			Logd(String.format(" xx i = %d email = %s phone = %s name = %s password = %s skypename = %s, myskypename = %s",
					i, values.get(i).getEmail(), values.get(i).getPhone(), values.get(i).getName(), values.get(i).getPassword(),
					values.get(i).getSkypename(), values.get(i).getMySkypename(), values.get(i).getZoomPassword()));
			names[i] = values.get(i).getName();
			if (names[i] == null)
				names[i] = "New User";
		}
		
		TextView theTitle = (TextView)findViewById(R.id.modifytitle);
		theTitle.setText("Click on the one you want to change!");
		modifyList.setAdapter(new ArrayAdapter<String>(this, R.layout.simplelistitemjb, names));
		modifyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ModifyUser.this, RegisterUser.class);
				Bundle conData = new Bundle();
				savePosition = position;
				// isNullString turns each missing field into "", so RegisterUser receives all
				// seven keys as non-null strings.
				conData.putString("email", isNullString(values.get(position).getEmail()));
				conData.putString("phone", isNullString(values.get(position).getPhone()));
				conData.putString("password", isNullString(values.get(position).getPassword()));
				conData.putString("name", isNullString(values.get(position).getName()));
				conData.putString("skypename", isNullString(values.get(position).getSkypename()));
				conData.putString("myskypename", isNullString(values.get(position).getMySkypename()));
				conData.putString("zoompassword", isNullString(values.get(position).getZoomPassword()));
				intent.putExtras(conData);
				startActivityForResult(intent, TimeAction.ADD_MOD_DEL);
			}
		});
	}
	
	private String isNullString(String str){
		if (str == null)
			return "";
		
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logd(String.format("onActivityResult rq=%d,rc=%d intent = %s",
				requestCode,resultCode,data));
		switch (requestCode) {
		case TimeAction.ADD_MOD_DEL:
			// A missing result or missing extras only logs, leaving the list open.
			if (data==null) {
				Logd("return intent is null...finishing");
			}
			else if (data.getExtras()==null) {
				Logd("No extras...wots up");
			}
			
			else if (data.hasExtra("addModDel")) {
				// 4036 add/modify, 4037 delete, 4038 nothing changed
				switch (data.getIntExtra("addModDel", TimeAction.CANCEL)) {
				case TimeAction.SAVE:
					
					String email = data.getStringExtra("email").toLowerCase();
					String password = data.getStringExtra("password");
					
					Logd(String.format("email = %s password = %s",
							email, password));
					int err = 0;
					// The only email rule is containing "@"; otherwise the explanation is shown
					// and its button closes this activity without saving.
					if (email.indexOf("@")<0) {
						err++;
					}
					Logd(String.format("err = %d", err));
					String errorText= "You need to login with YOUR email address, and use the same email address to register on Grandma's tablet.\n" +
							"When you register on Grandma's tablet. the tablet will send you an email containing the password.\n" +
							"That's how we link them together, so you can send messages and photos to Grandma.\n" +
							"Stay in Touch really needs two Androids, your phone and Grandma's tablet. You can try it out with Demo if you like."; 
					
					if (err>0) {
						AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
						alertbox.setMessage(errorText);
						alertbox.setPositiveButton(
								"Try Again", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}
								);
						alertbox.show();

					} else
					{
						// Deleting by the previously selected email before inserting makes an edit
						// replace the old row even when the email changed; for the top row the
						// delete uses the blank user's email.
						deleteUser(values.get(savePosition).getEmail());
						insertUser(data);
						finish();
					}
					
 
				
					break;
				case TimeAction.DELETE:
					deleteUser(values.get(savePosition).getEmail());
					finish();
					break;
				case TimeAction.CANCEL:
					finish();
					return;
				default:
					Logd(String.format("default case in addmoddel %d",data.getIntExtra("addModDel", 0)));
					break;
				}
 
				
			 }
			
			break;
		// Any other request code closes the activity.
		default:
			Logd("default case onActivityResult");
			finish();
			
		}
	}
	
	/**
	 * Each helper opens its own UsersDataSource on PhoneGrandma.context and closes it after one
	 * operation.
	 */
	void deleteUser(String email)
	{
		UsersDataSource uds = new UsersDataSource(PhoneGrandma.context);
		uds.open();
		uds.deleteUsers(email);
		uds.close();
	}
	
	void insertUser(Intent data)
	{
		UsersDataSource uds = new UsersDataSource(PhoneGrandma.context);
		uds.open();
		String email = data.getStringExtra("email").toLowerCase();
		
		Logd(String.format("insertUser email = %s", email));
		// Nothing is inserted for an empty email; absent fields are stored as "", and an empty
		// name becomes "Gran".
		if (email != null && email.length() > 0){
			String password = data.getStringExtra("password");
			if (password == null) password = "";
			String name =  data.getStringExtra("name");
			if (name == null) name = "";
			if (name.equals("")) name = "Gran";
			String phone =  data.getStringExtra("phone");
			if (phone == null) phone = "";
			String skypename =  data.getStringExtra("skypename");
			if (skypename == null) skypename = "";
			String myskypename = data.getStringExtra("myskypename");
			if (myskypename == null) myskypename = "";
			String zoompassword = data.getStringExtra("zoompassword");
			if (zoompassword == null) zoompassword = "";
			uds.createUser(email, password, phone, name, skypename, myskypename, zoompassword);
		}
		uds.close();
		
	}
}
