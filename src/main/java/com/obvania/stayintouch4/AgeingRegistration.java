/*
 * An activity that registers a carer by email address. A button click stores the typed address,
 * encrypted, under CarerEmail and checks it loosely for "@" and ".". confirmNewUser then makes a
 * five-digit password and saves it through UserEmails, emails the user a login link, and starts a
 * WebCall asking the server to insert the user with the device's android id. It finally shows a
 * dialog whose OK button finishes the activity.
 */
package com.obvania.stayintouch4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;

public class AgeingRegistration extends ActionBarActivity {
  static final String TAG = "AgeingRegistration";
  private void Logd(String s) {
  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ageing_registration);
		
		Button carerEmailButton = (Button) findViewById(R.id.CarerEmailButton);
	
		    // Register the typed in email when the button is clicked
		    carerEmailButton.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		      registerNew();
	          Logd(String.format("new user exit"));
		    }
		   });
	}
	
	
/*
 * This is when the user clicks the "Register" button
 */

	private void registerNew() {
        
        Logd(String.format("registerNew"));
        
        // Get the email address and android id
        String email;
        String androidid;


        // Get the typed in email and store it.
        
		EditText et = (EditText) findViewById(R.id.CarerEmail);
		
		email = et.getText().toString();
		// The address is saved before any check, so an entry that is later rejected still replaces
		// the stored CarerEmail.
		StayInTouch.getSettings().putSettings("CarerEmail", 
				AgeingLib.encrypt(email.trim()));

        androidid = StayInTouch.getAndroidid();
        
        
          int pos = email.indexOf("@");
          // Without an "@", only a toast is shown, and the activity stays open for another
          // attempt.
          if ( pos < 0) {
        	  Toast.makeText(this, String.format("%s must be an email address", email), Toast.LENGTH_LONG).show();
          } else {
        	  // pos now holds the first "." anywhere in the address. When there is none, a dialog
        	  // is shown, but the code still goes on to confirmNewUser below.
        	  pos = email.indexOf(".");
        	  if ( pos < 0) {
        		 alertBoxMessageRegistration(getResources().getString(R.string.checkprefmail)); 
        		  
        	  }
          
          if ( email.lastIndexOf("-", pos) > 0 ) {
        	  
          }
          confirmNewUser(email, androidid, "xxx");
          }
	}

/*
 * When we get here, we have a new email, and have probably verfied that it is
 * at least an email address.
 */
	
	private void confirmNewUser(String email, String androidid, String msg) {

        String username = email; 

        String password;
        // Generate a number between 10000 and 99998
        SecureRandom rand = new SecureRandom();
        // nextInt(89999) returns 0..89998, so the password lies in 10000..99998 and always prints
        // as exactly five digits.
        int pass = rand.nextInt(89999) + 10000;
        password = String.format("%d", pass);
        String body = "";
        UserEmails ue = new UserEmails();
        // The password is stored locally before the email and the server request are sent.
        ue.storeEmailPassword(email, password);
        
        Logd(String.format("registerNew-body = %s", body));
        Logd(String.format("email = %s", email));
        body = String.format(JBUtil.res(R.string.prefreg2),email, password) +  
          JBUtil.res(R.string.prefreg1) + "\n" +
        		  String.format("https://www.server.example/webtest/ageinghandler.php?do=LoginByEmail&password=%s&username=%s", password, Uri.encode(username)); 
            body += "\n" + getString(R.string.confirmletter2) + JBUtil.res(R.string.radio2) ;


            AgeingLib.postEmail(email, "owner@app.example", JBUtil.res(R.string.registeremailsubject), body);
  
      // The server request carries the same password and encoded username as the emailed link,
      // plus the android id.
      String url = String.format("https://www.server.example/webtest/ageinghandler.php?do=insertNewUser&androidid=%s&password=%s&username=%s", 
          androidid, password, Uri.encode(username));
      Logd(String.format("registerNew-url = %s", url));
      // The request is started and not awaited here, so the confirmation dialog appears without
      // waiting for the server.
      new WebCall().execute(new String[] { url, "0" });
		alertBoxMessageRegistration(String.format(getResources().getString(R.string.prefemailalert), 
				email));

	}
	
	
	/**
	 * Pressing OK calls finish(), so dismissing any dialog shown through this method closes the
	 * registration screen.
	 */
	private void alertBoxMessageRegistration(String string) {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(string);
		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Logd(String.format("exit on dialog OK"));
				finish();
			}
		});

		alertbox.show();

	}

	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ageing_registration, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
