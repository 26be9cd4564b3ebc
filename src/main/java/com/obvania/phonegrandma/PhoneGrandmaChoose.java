/*
 * Shows the front page of ways to reach Grandma, with the contact name from the starting intent at
 * the top. Each option's icon and its label call the same start method, and a separate help icon
 * opens an explanatory dialog. Most start methods launch another activity with a TimeAction
 * request code, and onActivityResult dispatches on that code. A Zoom return queues a Zoom URL
 * check, and a gallery pick is rebuilt into a content Uri string and handed to
 * ShowGrandmaActivity. Phone and Skype go through shared PhoneGrandma fields and the StayInTouch
 * settings and action queue.
 */
package com.obvania.phonegrandma;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvania.showgrandma.ShowGrandmaActivity;
import com.obvania.skypegrandma.R;
import com.obvania.stayintouch4.AgeingLib;
import com.obvania.stayintouch4.StayInTouch;
import com.obvania.stayintouchexq.TimeAction;

/**
 * Keeps only the remote id per instance; everything else it uses lives in static fields here or in
 * PhoneGrandma and StayInTouch.
 */
public class PhoneGrandmaChoose extends ActionBarActivity {

	/**
	 * Set to the current instance in onCreate and shared statically so the static simpleDialog can
	 * build dialogs; it always refers to the most recently created instance.
	 */
	static Context context;
	/**
	 * Contact name read from the starting intent, shown at the top and passed on to Parameters;
	 * being static, every instance sees the last value read.
	 */
	private static String name;
	private static final String TAG = "PhoneGrandmaChoose";

	/**
	 * Remote device id from the starting intent, forwarded to PhoneGrandmaSpeak by startSubtitles.
	 */
	String remoteAndroidid;

	// ----------------------------------------------------------------------------

	// onCreate() is called when the activity is created
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before anything that opens a dialog, since simpleDialog and both Skype dialogs
		// build on this static field.
		context = this;

		setContentView(R.layout.frontpage);

		Logd(String.format("in OnCreate"));
		AgeingLib.dumpIntent(TAG, getIntent());

		// The starting intent must carry extras with name, email, phone and remoteAndroidid, and
		// phone must not be null because its length is read below.
		Bundle b = getIntent().getExtras();
		name = b.getString("name");
		String email = b.getString("email");
		String phone = b.getString("phone");
		remoteAndroidid = b.getString("remoteAndroidid");
		Logd(String.format("remoteAndroidid = %s", remoteAndroidid));

		// An empty phone string is swapped for a placeholder before the values reach
		// setupTextLine.
		if (phone.length() < 1)
			phone = "Not supplied";

		setupTextLine(name, email, phone, remoteAndroidid);

		Logd(String.format("onCreate ... off to chooseTechnology" + remoteAndroidid));

		chooseTechnology();

	} // onCreate

	@SuppressWarnings("static-access")
	@Override
	protected void onResume() {
		Logd("onResume");
		super.onResume();
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onPause() {
		Logd("onPause");
		super.onPause();

	}

	@SuppressWarnings("static-access")
	@Override
	protected void onStop() {
		Logd("onStop");
		super.onStop();
	}

	// ----------------------------------------------------------------------------

	// called once we know the name from the intent
	private void setupTextLine(String name, String email, String phone, String remoteAndroidid) {

		// update the text at the top of the screen
		TextView tv = (TextView) findViewById(R.id.topText);
		String s = name;
		tv.setText(s);

	}

	// sets up the buttons for choosing which technology we are going to use
	private void chooseTechnology() {

		// set up subtitle buttons
		ImageButton subt = (ImageButton) findViewById(R.id.subtitleButton);
		// Every option follows the same pattern: icon and label both start the option, and its
		// help icon opens a dialog. Each label text begins with a newline.
		TextView subtitleField = (TextView) findViewById(R.id.subtitletext);
		subtitleField.setText(String.format("\nSubtitles on Skype or a Phone"));
		subt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSubtitles();
			}
		});
		subtitleField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSubtitles();
			}
		});

		ImageButton subtHelp = (ImageButton) findViewById(R.id.helpbuttonsubtitles);
		subtHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSubtitlesHelp();
			}
		});

		// set up phone buttons

		ImageButton phone = (ImageButton) findViewById(R.id.phoneButton);
		TextView pf = (TextView) findViewById(R.id.phonetext);
		pf.setText(String.format("\nCall Grandma on her phone"));

		phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPhone();
			}
		});
		pf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startPhone();
			}
		});

		ImageButton subtPhone = (ImageButton) findViewById(R.id.helpbuttonphone);
		subtPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPhoneHelp();
			}
		});

		// Set up skype buttons

		Button skype = (Button) findViewById(R.id.skypeButton);
		TextView sf = (TextView) findViewById(R.id.skypetext);
		sf.setText(String.format("\nCall Grandma on Skype"));

		skype.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSkype();
			}
		});
		sf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSkype();
			}
		});

		ImageButton skypeHelp = (ImageButton) findViewById(R.id.helpbuttonskype);
		skypeHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSkypeHelp();
			}
		});

		// Set up Zoom buttons

		Button zoom = (Button) findViewById(R.id.zoomButton);
		TextView zf = (TextView) findViewById(R.id.zoomtext);
		zf.setText(String.format("\nCall Grandma on Zoom"));

		zoom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startZoom();
			}
		});
		// This is the same zoomtext view already held in zf; attaching the listener makes tapping
		// the Zoom label start Zoom just like the button.
		TextView zoomField = (TextView) findViewById(R.id.zoomtext);
		zoomField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startZoom();
			}
		});

		ImageButton zoomHelp = (ImageButton) findViewById(R.id.helpbuttonzoom);
		zoomHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showZoomHelp();
			}
		});

		// Gallery button
		ImageButton showButton = (ImageButton) findViewById(R.id.showButton);
		TextView showField = (TextView) findViewById(R.id.showtext);
		showField.setText(String.format("\nSend a family picture"));

		showButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startGallery();
			}
		});

		// The gallery icon and label, like the parameters ones below, are enabled explicitly so
		// they respond to clicks whatever state the layout gives them.
		showButton.setEnabled(true);
		showField.setEnabled(true);
		showField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startGallery();
			}
		});

		ImageButton showHelp = (ImageButton) findViewById(R.id.helpbuttonshow);
		showHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logd("inside zoom help onclick");
				showShowHelp();
			}
		});

		// Parameters buttons
		ImageButton parametersButton = (ImageButton) findViewById(R.id.parametersbutton);
		TextView parametersField = (TextView) findViewById(R.id.parameterstext);
		parametersField.setText(String.format("\nSet up the tablet."));

		parametersButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startParameters();
			}
		});
		parametersButton.setEnabled(true);
		parametersField.setEnabled(true);
		parametersField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startParameters();
			}
		});
		ImageButton parametersHelp = (ImageButton) findViewById(R.id.helpbuttonparameters);
		parametersHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logd("inside zoom help onclick");
				showParametersHelp();
			}
		});


		// Set up youtube buttons

		ImageButton yb = (ImageButton) findViewById(R.id.youtubeButton);
		TextView yf = (TextView) findViewById(R.id.youtubetext);
		yf.setText(String.format("\nShare a Youtube"));

		yb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startyoutube();
			}
		});
		yf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startyoutube();
			}
		});

		// youtube Help button

		ImageButton youtubeHelp = (ImageButton) findViewById(R.id.helpbuttonyoutube);
		youtubeHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logd("inside youtube help onclick");
				showyoutubeHelp();
			}
		});

	}

	private void showSubtitlesHelp() {
		String title = "Subtitles";
		String message = "You can say a phrase and it will turn up on Grandma's Android. " + "There is a possibility to choose which version to sent. "
				+ "It always sends the first try, and if you like you can choose another!";
		simpleDialog(title, message, R.drawable.subtitles);
	}

	/**
	 * 	start the subtitles activity
	 */
	private void startSubtitles() {
		// Sets the shared PhoneGrandma.textAsToast flag before launching, as startZoom and
		// startGallery also do.
		PhoneGrandma.textAsToast = true;
		
		Intent intent = new Intent(context, com.obvania.phonegrandma.PhoneGrandmaSpeak.class);
		Bundle b = new Bundle();
		// The remote id comes from this activity's intent, but name and email come from the shared
		// PhoneGrandma fields rather than from this screen's extras.
		b.putString("androidid", remoteAndroidid);
		b.putString("name", PhoneGrandma.mName);
		b.putString("email", PhoneGrandma.mEmail);

		intent.putExtras(b);
		// Request code BYE only produces a log entry in onActivityResult.
		startActivityForResult(intent, TimeAction.BYE);
	}

	private void showPhoneHelp() {
		String title = "Phone with Subtitles";
		String message = "You can add Subtitles to a phone conversation. " + "You have saved Grandma's phone number. " + "Here, "
				+ "this phone number is called and " + "you can start talking normally. " + "If you use the subtitles icon, "
				+ "it will put what you say into words on her Android.";

		simpleDialog(title, message, R.drawable.phonebutton);
	}

	public void startPhone() {
		String phoneNumber = PhoneGrandma.mPhone;
		String msg = "";

		Logd(String.format("phone button pressed for %s", PhoneGrandma.mPhone));

		// Nothing happens when no number is stored, and mPhone must not be null since its length
		// is read. When a number is set, the PHONE speech action is queued after the call attempt
		// even if starting the call failed.
		if (phoneNumber.length() > 0) {
			// start off the standard phone thing

			try {
				// ACTION_CALL dials straight away and Android requires the CALL_PHONE permission
				// for it; any exception while starting it is turned into a toast instead of ending
				// the method.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				startActivity(callIntent);
			} catch (Exception ex) {
				msg = "Problem calling number.";
				
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

			}

			// generate message to start the SpeechToText widget
			startTheSpeech(TimeAction.PHONE,
					PhoneGrandma.mPhone);
		}

	}

	private void showSkypeHelp() {
		String title = "Skype with Subtitles";
		String message = "You can start a Skype conversation with Grandma automatically. " + "She does not have to touch anything, it just starts. "
				+ "You will see an invitation to join this Skype conversation. If you accept it "
				+ "on your laptop, you will be able to send subtitles to clarify the words you are saying. "
				+ "These words appear on the skype picture she sees of You!";
		simpleDialog(title, message, R.drawable.skypeiconbw);
	}

	private void startSkype() {
		// Skype names are stored per contact under the contact email plus a fixed suffix: email x
		// gives the key xMySkypename, the same key skypeNameDialog writes.
		String key = PhoneGrandma.mEmail + "MySkypename";

		// Look up the Key to see if we already have the skypename
		// If not yet then ask for it....
		Logd(key);
		PhoneGrandma.mMySkypename = StayInTouch.getSettings().getString(key, "");
		// An empty stored value means no name yet. skypeNameDialog asks for one and then calls
		// startSkype again, so saving an empty entry just brings the name dialog back, and only
		// cancel leaves the loop.
		if (PhoneGrandma.mMySkypename.equals("")) {
			skypeNameDialog();
		} else {
			// ask the user to check that Skype is running at their end
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle(String.format("Check that you can receive a Skype call at %s", PhoneGrandma.mMySkypename));
			ad.setMessage("Please make sure that Skype is installed and running on the device " + "which has this Sypename")
			
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				// ok push - no problem with the skypename !
				public void onClick(DialogInterface dialog, int whichButton) {

					// The skype! message carrying the name is sent and the subtitles screen opened
					// only after the user confirms; cancel does nothing at all.
					PhoneGrandmaSpeak.sendMessageNoToast(String.format("skype!%s", PhoneGrandma.mMySkypename));
					startSubtitles();
				}
			})

			.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				} // 	Cancel click
			});

			ad.create().show();
		}
	} // startSkype

	private void skypeNameDialog() {

		// Called only from startSkype when the stored name is empty, so the %s in the message
		// below is filled with that empty name.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		final EditText input = new EditText(context);

		alert.setTitle("Your Skypename needed!")
		.setMessage(String.format("Please enter your Skypename here so that we can complete the Skype call! "
				+ "(modify the user \"%s\" to avoid a repeat of this message)\n"
				+ "Please make sure that Skype is installed and running on the device "
				+ "which has this Sypename", PhoneGrandma.mMySkypename))
		.setView(input)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// ok click
				PhoneGrandma.mMySkypename = input.getText().toString().trim();
				// Saves the trimmed entry under the key startSkype reads, then re-enters
				// startSkype so a non-empty name goes on to the confirmation dialog.
				String key = PhoneGrandma.mEmail + "MySkypename";
				StayInTouch.getSettings().putSettings(key, PhoneGrandma.mMySkypename);
				Logd(String.format("mMySkypename = %s", PhoneGrandma.mMySkypename));
				startSkype();
			}
		})
		.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			} //	Cancel click
		});

		alert.create().show();
		AgeingLib.startAlertDialogTimeout();
	} // skypeNameDialog

	// ----------------------------------------------------------------------------

	private void showZoomHelp() {
		String title = "Zoom cloud Meeting";
		String message = "Zoom is like an up-to-date Skype. " + "Click this button and you are invited to start a Zoom meeting. " + "You need to Press \"Invite\" and \"Copy URL\". "
				+ "The Zoom meeting will start right away. She will not have to touch anything." + "\nOf course you will need to install Zoom on both ends first.";
		simpleDialog(title, message, R.drawable.zoomiconbw);
	}

	private void startZoom() {

		PhoneGrandma.textAsToast = true;
		
		Intent intent = getPackageManager().getLaunchIntentForPackage("us.zoom.videomeetings");

		// null if the zoom app cannot be found
		if (intent != null) {
			// After the clipboard is cleared, Zoom starts as a new task. Its return arrives in
			// onActivityResult as ZOOM_RETURN, which queues a CHECK_ZOOM_URL action; the help text
			// asks the user to copy the meeting URL in Zoom.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			StayInTouch.clearClipboard();
			// start the app
			startActivityForResult(intent, TimeAction.ZOOM_RETURN);
		} else {
			String msg = "Zoom Cloud Meetings not installed!";
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

		}
	}

	private void showyoutubeHelp() {

		String title = "youtube";

		String message = "The Button will take you to Youtube. Search for the one you want and start it playing. "
				+ "You'll see a SHARE option offered, click on this and you can choose 'Show Grandma' and then it will "
				+ "arrive at Grandma's tablet and start to play.";
		simpleDialog(title, message, R.drawable.newbaby);
	}

	private void startyoutube() {
		Logd("Start youtube");

		// A fixed mobile YouTube address opened with ACTION_VIEW, so Android picks the handling
		// app and no result comes back here; sharing to Grandma then happens from that app.
		String videoUrl = "http://m.youtube.com/#/results?q=pdN8T1yTmck";

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
	}

	private void showShowHelp() {
		String title = "Send family pictures to Grandma... ";
		String message = "This button starts Gallery of pictures on your phone. " + "Select one and it will invite you to type a few words to Grandma. Click and it's gone. "
				+ "A new picture";
		simpleDialog(title, message, R.drawable.serviceiconshare);
	}

	private void startGallery() {
		PhoneGrandma.textAsToast = true;
		// Lets the user pick one image from external storage; the chosen Uri returns to
		// onActivityResult under PHOTO_GALLERY_PICK.
		Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pictureActionIntent, TimeAction.PHOTO_GALLERY_PICK);
	}

	private void startParameters() {
		Intent intent = new Intent(this, com.obvania.phonegrandma.Parameters.class);
		// Passes the static contact name read in onCreate.
		intent.putExtra("name", name);

		startActivityForResult(intent, TimeAction.PARAMETERS);
	}

	private void showParametersHelp() {
		Logd("start parameters");

		String title = "Send Parameters to Grandma's tablet";
		String message = "The Parameters affect the way the App runs on Grandma's tablet." + "Your Skypename for example, or the time the screen should go dark (so she can sleep!).";

		simpleDialog(title, message, R.drawable.parametersiconshare);
	}

	// ----------------------------------------------------------------------------

	// The callback from an activity which started.

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is only logged; each case below decides by requestCode and whether data is
		// null, and every result is still passed to the superclass at the end.
		Logd(String.format("onActivityResult rq=%d,rc=%d intent = %s", requestCode, resultCode, data));

		switch (requestCode) {
			case TimeAction.ZOOM_RETURN:
				Logd(String.format("onActivityResult %s", "ZOOM_RETURN"));
		
				// queue an action to start the Zoom call
				TimeAction ta = new TimeAction(1, TimeAction.CHECK_ZOOM_URL, "start Zoom Call");
				StayInTouch.addActionQueueUnique(ta);
		
				break;
			case TimeAction.BYE:
				Logd("exiting from bye ");
				break;
			case TimeAction.PHOTO_GALLERY_PICK: {
				Logd(String.format("Back from gallery"));
				AgeingLib.dumpIntent(TAG, data);
				if (data != null) {
					// the picked Uri, e.g. content://media/external/images/media/846/ACTUAL, and a space
					// (Intent.toString() hides a Uri's path on newer Android)
					String s = data.getData() + " ";
		
					// take the last part of the string and send it to the other end
					int pos = s.lastIndexOf(":");
					// Trace for the example above: the last colon is the one after content, so s
					// becomes //media/external/images/media/846/ACTUAL plus the space, and
					// dropping /ACTUAL leaves //media/external/images/media/846 followed by the
					// space. If getData() is null, s is "null " with no colon and nothing is
					// started.
					if (pos >= 0) {
						s = s.substring(pos + 1);
						Logd(s);
						// tidy up the end of the string
						s = s.replace("/ACTUAL", "");
						Logd(s);
						pos = s.indexOf(" ");
						// check the position is sensible
						if (pos >= 1) {
							s = s.substring(0, pos);
							Intent intent = new Intent(context, com.obvania.showgrandma.ShowGrandmaActivity.class);
							intent.putExtra(Intent.EXTRA_STREAM, "content:" + s);
		
							// Here the remote id comes from StayInTouch rather than from this
							// activity's own remoteAndroidid field.
							intent.putExtra("remoteAndroidid", StayInTouch.remoteAndroidid);
		
							startActivityForResult(intent, TimeAction.SHOW_GRANDMA_RETURN);
						}
					}
				}
			}
				break;
			case TimeAction.SHOW_GRANDMA_RETURN: {
		
				if (data == null)
					Logd(String.format("intent is null"));
		
				if (data != null) {
					Logd(String.format("ShowGrandmaReturn %s", data.toString()));
		
				}
			}
				break;
			default:
				Logd(String.format("in onActivityResult with %d no action specified", requestCode));
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// ----------------------------------------------------------------------------

	// queue an action to display the speech page
	private void startTheSpeech(int action, String displayString) {
		// Used by startPhone with the PHONE action and the dialed number as the display string; it
		// goes into the same unique action queue as the Zoom return.
		TimeAction ta = new TimeAction(0, action, displayString);
		StayInTouch.addActionQueueUnique(ta);
	}

	// ----------------------------------------------------------------------------

	private static void simpleDialog(String title, String message, int icon) {

		// Static, so it builds on the static context that onCreate must have set; the OK listener
		// is empty, so pressing OK simply dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {/* user clicked OK */
			}
		}).setIcon(icon).show();

	} //	F simpleDialog

	private void Logd(String toLog) {
	}

}
