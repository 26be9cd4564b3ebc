/*
 * Asks whether this device is Grandma's tablet and returns the answer to the caller as the result
 * extra "Grandma" ("yes" or "no"). onCreate pre-checks the radio buttons from an incoming
 * "Grandma" extra and wires the choice button. The top button opens the credentials dialog built
 * in showInput; its Done handler validates the email and password, saves them, registers them
 * through WebCall, mails them via AgeingLib.postEmail and calls finishWithResult. The bottom
 * button returns "no" at once. The static grandma flag is shared with other code, and loginEmail
 * and loginPassword prefill the dialog.
 */
package com.obvania.anappforgrandma;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvania.skypegrandma.R;
import com.obvania.stayintouch4.AgeingLib;
import com.obvania.stayintouch4.StayInTouch;
import com.obvania.stayintouch4.UserEmails;
import com.obvania.stayintouch4.WebCall;
import com.obvania.stayintouchexq.TimeAction;

public class AnAppForGrandma extends ActionBarActivity {
	private static final String TAG="AnAppForGrandma";
	private Context context;
	/**
	 * Static, so it outlives this activity: set true when the top button is chosen or registration
	 * succeeds, false on each onCreate, on any other choice and on Cancel.
	 */
	public static boolean grandma=false;
	/**
	 * The body is empty, so every Logd call only builds its string and discards it.
	 */
	private static void Logd(String toLog){}

	/**
	 * showInput overwrites both from stored values before building the dialog; onActivityResult
	 * can also set loginEmail from a returned account name.
	 */
	static private String loginEmail;
	static private String loginPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_an_app_for_grandma);
		context=this;

		Logd(String.format("%s",TAG));

		Intent intent=getIntent();
		AgeingLib.dumpIntent(TAG, intent);

		
		// Reset before reading the extra so an earlier answer does not carry over. Only "yes" or
		// "no" check a button; any other value leaves both unchecked, which leads to the
		// explanatory dialog on click.
		grandma=false;
		if (intent.hasExtra("Grandma"))
		{
			String yesOrNo=intent.getStringExtra("Grandma");
			Logd(String.format("yesOrNo = %s",yesOrNo));
			RadioButton rb1=(RadioButton)findViewById(R.id.radioButton);
			rb1.setChecked(yesOrNo.equals("yes"));
			RadioButton rb2=(RadioButton)findViewById(R.id.radioButton2);
			rb2.setChecked(yesOrNo.equals("no"));
		}
		processRadioButtons();
	}
	private void processRadioButtons()
	{
		final RadioGroup radioGroup=(RadioGroup)findViewById(R.id.radiogroup);



		Button button=(Button) findViewById(R.id.radiochoice);


		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// get selected radio button from radioGroup
				int selectedId=radioGroup.getCheckedRadioButtonId();
				Logd(String.format("selected id %d",selectedId));

				grandma=(selectedId==R.id.radioButton);
				Logd(String.format("Grandma = %b",grandma));

				// getCheckedRadioButtonId gives -1 when nothing is checked, which reaches the last
				// branch and leaves the activity open.
				if (selectedId==R.id.radioButton)
				{
					Logd("top buttom");
					showInput();

				}
				else if (selectedId==R.id.radioButton2)
				{
					Logd("bottom button");
					finishWithResult("no","","");
				}
				else
				{
					Logd("no button");
					generalAlertDialog(context,
							"'This' device is either Your Phone, or Grandma's tablet",
							"The app behaves quite differently sending messages FROM your phone TO Grnadma's Tablet. ");
				}
			}
		});


	}
	/**
	 * setResult runs before any finish, so the caller gets the "Grandma" extra whether the
	 * activity ends here or later. For "yes", finishing waits for OK in generalAlertDialogFinish,
	 * and the credentials appear only in that message.
	 */
	private void finishWithResult(String yesOrNo,String username, String password)
	{
		Logd(String.format("in finishWithResult %s",yesOrNo));
		Bundle conData=new Bundle();
		conData.putString("Grandma", yesOrNo);
		Intent intent=new Intent();
		intent.putExtras(conData);
		setResult(RESULT_OK, intent);
		if (yesOrNo.equals("yes"))
			generalAlertDialogFinish(context,"Registration Message", 
					"This Android device is now properly registered.\n "
					+ "you will need to install 'Stay in Touch' on your phone and add this 'Grandma'."
					+ "Then you will be able to send her pictures and Skype etc.\n"
					+ String.format("Username = %s, Password=%s", username, password)
					);
		else
			finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for the email request code is used, and its account name becomes
		// loginEmail; other results are ignored.
		if (requestCode==TimeAction.REQUEST_CODE_EMAIL)
		{
			if (resultCode==RESULT_OK)
			{
				loginEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			}
		}
	}


	/**
	 * Builds the two-field dialog in code, prefilled from stored values; the keyboard's next
	 * action on the name field moves to the password, and its done action on the password presses
	 * Done.
	 */
	private void showInput() {
		final View.OnFocusChangeListener fcl= new View.OnFocusChangeListener() 
		{
			// Posting showSoftInput defers it until the focus change has been processed, so the
			// keyboard opens for the newly focused field.
			public void onFocusChange(final View v, boolean hasFocus) {
				if (hasFocus) {
					v.post(new Runnable() {
						public void run() {

							InputMethodManager imm =
									(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(v, 0);
						}
					});

				}
			}		

		}; 

		final EditText editTextName = new EditText(this);
		// The stored carer email, or "" when none is stored, always replaces loginEmail here, and
		// the stored password likewise replaces loginPassword, so an account name set earlier does
		// not reach the field.
		String carerEmail=StayInTouch.checkCarerEmail();
		Logd(String.format("carerEmail = %s loginEmail = %s",carerEmail, loginEmail)); 
		if (carerEmail == null)
			carerEmail = "";
		
		if(carerEmail.length() >= 0)
			loginEmail = carerEmail;
		
		String pwd=new UserEmails().getCarerEmailPassword();

		if(pwd == null)
			pwd = "";
		
		if (pwd.length() >= 0)
			loginPassword = pwd;
		
		Logd(String.format("carerEmail = %s password = %s loginEmail =%s",carerEmail,pwd,loginEmail));

		editTextName.setText(loginEmail);
		editTextName.setFocusable(true);
		editTextName.setClickable(true);
		editTextName.setFocusableInTouchMode(true);
		editTextName.setSelectAllOnFocus(true);
		editTextName.setSingleLine(false);
		editTextName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		editTextName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		editTextName.setOnFocusChangeListener(fcl);

		final EditText editTextPassword = new EditText(this);
		if(loginPassword.length() > 0)
			editTextPassword.setText(loginPassword);
		else
			editTextPassword.setHint("Password");
		editTextPassword.setFocusable(true);
		editTextPassword.setClickable(true);
		editTextPassword.setFocusableInTouchMode(true);
		editTextPassword.setSelectAllOnFocus(true);
		editTextPassword.setSingleLine(true);
		editTextPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		editTextPassword.setOnFocusChangeListener(fcl);
		
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		ll.addView(editTextName);
		ll.addView(editTextPassword);


		DialogInterface.OnClickListener alertDialogClickListener;
		alertDialogClickListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
					String username = editTextName.getText().toString();
					// The trimmed text must match the Android email pattern. Builder buttons close
					// the dialog after the click, so returning here leaves only the warning, and
					// the user presses the choice button again to re-enter.
					if(Patterns.EMAIL_ADDRESS.matcher(username.trim()).matches() == false){
						generalAlertDialog(context,
								"This is not really an email address!",
								"Try again!");
						return;
					}

					String password = editTextPassword.getText().toString();
					Logd(String.format("Password [%s] Length %d",password,password.length()));

					if (password.length() == 0){
						generalAlertDialog(context,
								"You need a password, even a short one!",
								"Try again!");
						return;
					}

					StayInTouch.getSettings().toString();
					Logd(String.format("username=%s, password = %s",username, password));

					grandma = true;
					// The settings entry holds the encrypted, trimmed address, while setCarerEmail
					// and storeEmailPassword receive the text as typed.
					StayInTouch.getSettings().putSettings("CarerEmail", AgeingLib.encrypt(username.trim()));
					StayInTouch.setCarerEmail(username);
					StayInTouch.getSettings().toString();
					Logd(StayInTouch.getCarerEmail() + "carerEmail");
					new UserEmails().storeEmailPassword(username, password);

					// The Android id plus the URI-encoded password and username go as query
					// parameters, handed to WebCall with the extra argument "0".
					String url=String.format("https://www.app-backend.example/webtest/ageinghandler.php?do=insertNewUser&androidid=%s&password=%s&username=%s",
							StayInTouch.getAndroidid(),
							Uri.encode(password),
							Uri.encode(username)
							);


					Logd(String.format("registerNew-url = %s",url));
					new WebCall().execute(url,"0");

					String messageText= 
							String.format("Welcome to Stay in Touch.\n" +
								"Here is the username [%s] and password [%s}" +
								"that you will need to enter into the phone version of Stay in Touch on the phone you want to use to communicate with her."
								,
								username,
								password
							);
					messageText += "\nI hope this helps your family remain strong! \n\nEmail me if you see improvements !";

					AgeingLib.postEmail(username, "owner@app-mail.example", "Email and password to enter into 'Stay in Touch' on your phone!",messageText);
					finishWithResult("yes",username, password);
					return;

				case DialogInterface.BUTTON_NEGATIVE:
					Logd("Cancel button clicked");
					// Cancel clears the flag set when the top button was chosen; the activity
					// stays open for another choice.
					grandma=false;
					break;
				}
			}
		};

		// Both buttons share one listener that switches on which; the reference is final so the
		// password field's editor listener can press Done.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).
				setMessage("Please enter an email that you check regularly as your username and a password. We will use these to link this tablet to your phone!\n").
				setView(ll).
				setPositiveButton("Done", alertDialogClickListener).
				setNegativeButton("Cancel", alertDialogClickListener).create();

		editTextName.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{


			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				editTextPassword.requestFocus();
				return false;
			}
		});

		editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// getButton works here because this listener can only fire after show() at the end
				// of showInput.
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				return false;

			}
		});


		alertDialog.show();	



	}
	
	/**
	 * OK only closes the dialog; the dialog is stored in the static StayInTouch.alertDialog,
	 * replacing any earlier reference.
	 */
	private static void generalAlertDialog(Context context, String title, String message) {

		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

			}

		});


		StayInTouch.alertDialog = builder.create();
		StayInTouch.alertDialog.show();


	}

	/**
	 * As generalAlertDialog, except OK finishes this activity and delivers the result set earlier
	 * in finishWithResult.
	 */
	private void generalAlertDialogFinish(Context context, String title, String message) {

		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}

		});


		StayInTouch.alertDialog = builder.create();
		StayInTouch.alertDialog.show();


	}

}
