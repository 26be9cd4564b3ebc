/*
 * Lets the user send subtitle text to a remote device, either spoken through the system speech
 * recognizer or typed into a field. Each message goes through the static sendMessage, which adds
 * the sender's name and phone from PhoneGrandma, encrypts the result and queues it as a web
 * request action in StayInTouch. Recognizer results fill a list with one fixed sentence added at
 * the top: the best guess is sent at once, and tapping any row sends that row. Pressing Bye, or
 * the activity being destroyed, sends "Bye!" and marks the launching intent with ending=bye so the
 * goodbye goes out once.
 */
package com.obvania.phonegrandma;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvania.skypegrandma.R;
import com.obvania.stayintouch4.AgeingLib;
import com.obvania.stayintouch4.StayInTouch;
import com.obvania.stayintouchexq.TimeAction;

import java.util.ArrayList;
import java.util.List;

public class PhoneGrandmaSpeak extends ActionBarActivity {
	private static final String className = "PhoneGrandmaSpeak";
	private static final String TAG = "PhoneGrandmaSpeak";
	Context  context;
	private static void Logd(String s) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_grandma_speak);
		context = this;
		Logd(String.format("remoteAndroidid = %s",StayInTouch.remoteAndroidid));
		setupScreen(getIntent());
		setupButtons();
	}

	private void exitActivity() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", "OK");
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
    protected void onResume() {
        Logd("onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Logd("onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Logd("onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logd("onDestroy");
        super.onDestroy();
        // A configuration change recreates the activity rather than ending the session, so no
        // goodbye is sent. An intent already marked "bye" means the Bye button already sent it.
        if (isChangingConfigurations() || "bye".equals(getIntent().getStringExtra("ending"))) return;
        String res = sendMessage("Bye!");
        Logd(String.format("byebutton.setOnClickListener %s", res));
		Intent intent = getIntent();
		intent.putExtra("ending", "bye");
		setResult(RESULT_OK, intent);
		finish();
    }
	/**
	 * Fills the name header from the "name" extra, then sets the instruction text and hides it. It
	 * also empties the typing field.
	 */
	private void setupScreen(Intent i) {
		TextView x = (TextView)findViewById(R.id.pgsname);
		x.setText(i.getStringExtra("name"));
		x = (TextView)findViewById(R.id.pgstoptext);
		x.setText(String.format("Speak or Type a subtitle\nPress \"Bye!\" clear the tablet screen", i.getStringExtra("name")));
		((EditText)findViewById(R.id.typing)).setText("");
		x.setVisibility(View.GONE);

	}
	private void setupButtons() {
		Button speakButton = (Button) findViewById(R.id.pgsspeakbutton);
		Button byeButton = (Button) findViewById(R.id.pgsbyebutton);
		resultList = (ListView) findViewById(R.id.pgsresultslist);


		Logd(String.format("in setupButtons() %s", resultList.toString()));
		// Disable button if no recognition service is present
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// queryIntentActivities returns an empty list when no installed activity handles
		// ACTION_RECOGNIZE_SPEECH. Disabling the button keeps startActivityForResult from being
		// reached with no handler.
		if (activities.size() == 0)
		{
			speakButton.setEnabled(false);
			Toast.makeText(this, "Recognizer Not Found", Toast.LENGTH_LONG).show();
		}
		Logd(String.format("in setupButtons2() %s", activities.toString()));


		speakButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the previous alternatives so stale rows cannot be tapped while a new
				// recognition runs.
				resultList.setAdapter(null);
				startVoiceRecognitionActivity();
 				Logd("speakButton.setOnClickListener");
				((EditText)findViewById(R.id.typing)).setText("");
			}
		});
		byeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resultList.setAdapter(null);
				// Turning textAsToast off means the goodbye is built without the "toast!" prefix.
				PhoneGrandma.textAsToast = false;
				String res = sendMessage("Bye!");
				Logd(String.format("byebutton.setOnClickListener %s", res));
				Intent intent = getIntent();
				intent.putExtra("ending", "bye");
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Button btnSend = (Button) findViewById(R.id.sendbutton);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText et1 = (EditText)findViewById(R.id.typing);
				String s1 = et1.getText().toString();
				// Shows the typed text locally, sends it, and clears the field so the next line
				// starts empty.
				Toast.makeText(context, s1, Toast.LENGTH_LONG).show();
				sendMessage(s1);
				et1.setText("");	
			}
		}
				);		
		
	}


	private void startVoiceRecognitionActivityx() {
		Logd(String.format("in startVoiceRecognitionActivity()"));
	}
	/**
	 * Request code passed to the recognizer and checked in onActivityResult to recognise its
	 * reply.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 4031;
	private void startVoiceRecognitionActivity()
	{
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Free-form model for ordinary speech rather than search phrases.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Phone Grandma with Voice Recognition...");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	ListAdapterjb listAdapterjb;
	private ListView resultList = null;

	/**
	* Handle the results from the recognition activity.
	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful reply from the recognizer is handled; a cancelled recognition leaves
		// the list empty.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK)
		{
			Logd(String.format("intent = %s", data.toString()));
			// Fill the list view with the strings the recognizer thought it could have heard
			AgeingLib.dumpIntent(className, data);
			final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The fixed sentence takes index 0 and shifts the hypotheses down by one. If the
			// recognizer returns ["hello grandma", "hello gran"], the list holds 3 rows, and index
			// 1, "hello grandma", is sent immediately.
			matches.add(0,"That's nonsense. Let me try again!.");
			if (matches.size() > 1){
				String clickedview  = matches.get(1);
				sendMessage(clickedview);
				Toast.makeText(this, clickedview , Toast.LENGTH_LONG).show();
				Logd(String.format(" matches = %s", matches.toString()));
				listAdapterjb = new ListAdapterjb(this, R.layout.simplelistitemjb, matches);
				Logd(String.format("matches=%s", matches.toString()));
				resultList.setAdapter(listAdapterjb);
				// Row position p sends matches.get(p). Row 0 sends the fixed sentence and any
				// other row resends that hypothesis.
				resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						String selectedFromList = matches.get(position);
						String res = sendMessage(selectedFromList);

						v.setSelected(true);
						Logd(String.format("choose list Button.onClick...%s", res));
					}
				});
			}
		}
	}
	/**
	 * Shows each string in the text1 view of a simplelistitemjb row.
	 */
	private class ListAdapterjb extends ArrayAdapter<String> {

		public ListAdapterjb(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Inflates a row only when the list offers no recycled view to reuse.
			if (v == null) {

				LayoutInflater vi;
				vi = LayoutInflater.from(getContext());
				v = vi.inflate(R.layout.simplelistitemjb, null);

			}

			String p = getItem(position);

			// A null item leaves the row's current text in place.
			if (p != null) {
				TextView tv = (TextView) v.findViewById(R.id.text1);
				tv.setText(p);
			}

			return v;

		}
		/**
		 * Calling getView with a null convertView inflates a new detached row, so setSelected acts
		 * on that new view.
		 */
		public void setSel(int pos){
			View v = getView(pos, null, null);
			Logd(String.format("setSel(int pos) %s ", v.toString()));
			TextView tv = (TextView) v.findViewById(R.id.text1);
			Logd(String.format("setSel(int pos) %s ", tv.getText().toString()));
			v.setSelected(true);

		}

	}

	/**
	 * Builds "Message from: <mName>  tel: <mPhone>.....\n", adds "toast!" when textAsToast is set,
	 * and appends msg and a newline. The result goes through AgeingLib.encrypt into the msg
	 * parameter, and remoteAndroidid is used as the target. The request is queued as a
	 * SEND_MESSAGE TimeAction, and msg is returned unchanged.
	 */
	public static String sendMessage(String msg) {
		String toasty = "";
		if (PhoneGrandma.textAsToast == true)
			toasty = "toast!";
		String comment = "Message from: " + PhoneGrandma.mName + "  tel: " + PhoneGrandma.mPhone + "....." + "\n" + toasty + msg + "\n";
 		String url = "http://www.backend.example/webtest/ageinghandler.php?do=AndDeafMsg&androidid=" + StayInTouch.remoteAndroidid + "&msg=" + AgeingLib.encrypt(comment);
		TimeAction ta = new TimeAction(0, TimeAction.SEND_MESSAGE, url);
		StayInTouch.addActionQueueUnique(ta);
		Logd(String.format("in sendMessage(%s) toasty = %b gone now...%s", msg, toasty, url));

		return msg; 
	}
	/**
	 * Same message and queueing as sendMessage, but the "toast!" prefix is never added, whatever
	 * textAsToast holds.
	 */
	public static String sendMessageNoToast(String msg) {//no toasty
		String toasty = "";
		String comment = "Message from: " + PhoneGrandma.mName + "  tel: " + PhoneGrandma.mPhone + "....." + "\n" + toasty + msg + "\n";
		Logd(String.format("comment= %s", comment));
 		String url = "http://www.backend.example/webtest/ageinghandler.php?do=AndDeafMsg&androidid=" + StayInTouch.remoteAndroidid + "&msg=" + AgeingLib.encrypt(comment);
		TimeAction ta = new TimeAction(0, TimeAction.SEND_MESSAGE, url);
		StayInTouch.addActionQueueUnique(ta);
		Logd(String.format("in sendMessageNoToast(%s) toasty = %s gone now...%s", msg, toasty, url));

		return msg; 
	}

}
