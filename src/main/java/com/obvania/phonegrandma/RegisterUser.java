/*
 * Form activity for one user account. Its fields are prefilled from the launching intent's extras.
 * Each of the three buttons returns every field together with an addModDel code (SAVE, CANCEL or
 * DELETE), sets RESULT_OK and finishes. The caller must therefore read addModDel to tell the three
 * apart. When the email field starts empty, a Google account picker opens and the chosen account
 * name fills that field.
 */
package com.obvania.phonegrandma;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.obvania.skypegrandma.R;
import com.obvania.stayintouchexq.TimeAction;

public class RegisterUser extends ActionBarActivity {
	private static final String className = "RegisterUser";
	private static void Logd(String s) {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Button b;
        b = (Button)findViewById(R.id.btnLogin);
        b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnToModifyUser(TimeAction.SAVE);//add or modify
			}
		});
        b = (Button)findViewById(R.id.btnCancel);
        b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnToModifyUser(TimeAction.CANCEL);//cancel
			}
		});
        b = (Button)findViewById(R.id.btnDelete);
        b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnToModifyUser(TimeAction.DELETE);//delete
			}
		});
        setupScreen(getIntent());
	}
	/**
	 * Collects all seven fields as extras whichever button was pressed, so even a cancel carries
	 * the typed values.
	 */
	void returnToModifyUser(int addModDel){
		Intent intent = new Intent();
		intent.putExtra("addModDel", addModDel);
		EditText e = (EditText) findViewById(R.id.loginphone);
		String s = e.getText().toString();
		intent.putExtra("phone", s);
		e = (EditText) findViewById(R.id.loginemail);
		s = e.getText().toString();
		// Lowercased to match UsersDataSource, which lowercases emails before matching rows.
		s= s.toLowerCase();
		intent.putExtra("email", s);

		e = (EditText) findViewById(R.id.loginpassword);
		s = e.getText().toString();
		intent.putExtra("password", s);
		e = (EditText) findViewById(R.id.loginname);
		s = e.getText().toString();
		intent.putExtra("name", s);
		e = (EditText) findViewById(R.id.loginskypename);
		s = e.getText().toString();
		intent.putExtra("skypename", s);
		e = (EditText) findViewById(R.id.loginmyskypename);
		s = e.getText().toString();
		intent.putExtra("myskypename", s);
		e = (EditText) findViewById(R.id.loginzoompassword);
		s = e.getText().toString();
		intent.putExtra("zoompassword", s);
		setResult(RESULT_OK, intent);
		finish();

	}
	private void setupScreen(Intent i) {
		EditText e;
		e = (EditText) findViewById(R.id.loginemail);		
		e.setText(i.getStringExtra("email"));
		e = (EditText) findViewById(R.id.loginpassword);
		e.setText(i.getStringExtra("password"));
		e = (EditText) findViewById(R.id.loginname);
		e.setText(i.getStringExtra("name"));
		e = (EditText) findViewById(R.id.loginphone);		
		e.setText(i.getStringExtra("phone"));
		e = (EditText) findViewById(R.id.loginskypename);
		e.setText(i.getStringExtra("skypename"));
		e = (EditText) findViewById(R.id.loginmyskypename);		
		e.setText(i.getStringExtra("myskypename"));
		e = (EditText) findViewById(R.id.loginzoompassword);		
		e.setText(i.getStringExtra("zoompassword"));
		// getStringExtra returns null for a missing extra, and TextView.setText(null) shows empty
		// text, so a missing email extra also opens the picker.
		String loginEmail = ((EditText)findViewById(R.id.loginemail)).getText().toString();
		Logd(String.format("LoginEmail = %s", loginEmail));
		if (loginEmail.length() == 0){
			try {
				// Restricts the choice to accounts of type "com.google" and does not force the
				// prompt.
				Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
				startActivityForResult(intent, TimeAction.REQUEST_CODE_EMAIL);
			}
			catch (ActivityNotFoundException e1){
				Logd(String.format("activitynot found error %s", e1.toString())) ;

			}
		}
 	}
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled picker leaves the field as it was.
    	if (requestCode == TimeAction.REQUEST_CODE_EMAIL && resultCode == RESULT_OK){
    		// "authAccount" is the AccountManager key for the chosen account name.
    		String accountName = data.getStringExtra("authAccount");
    		EditText e = (EditText) findViewById(R.id.loginemail);
    		e.setText(accountName);
    		TextView tv = (TextView)findViewById(R.id.emailcanchange);
    		tv.setText("you can change this");
    	}
    }

}
