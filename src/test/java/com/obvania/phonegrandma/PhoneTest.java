/*
 * Robolectric tests that drive the phone-side screens against a test backend reached over HTTP.
 * They cover the Grandma list and login, ModifyUser and RegisterUser, PhoneGrandmaChoose's rows
 * and help dialogs, Skype and Zoom messages, subtitles and speech, Parameters, sending pictures
 * and links, and the pill list. Every test except the pill list goes through phone(), which
 * creates the tablet account on the backend, registers a context that records pushes, stores the
 * Grandma locally and opens PhoneGrandma. Pushes are read back in order through pushed(), and
 * asynchronous work is awaited with the inherited waitFor, later and idle.
 */
package com.obvania.phonegrandma;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvania.showgrandma.ShowGrandmaActivity;
import com.obvania.skypegrandma.R;
import com.obvania.stayintouch4.*;

import java.io.*;
import java.net.URL;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import backend.Backend;

/** The carer's phone: launch("no", null) opens PhoneGrandma, a Grandma's tablet account waits on the backend. */
public class PhoneTest extends AppTestBase
{
	/**
	 * FROM matches the name "Gran" and phone "555 1234" stored in phone(), and begins every pushed
	 * message checked here.
	 */
	static final String GRAN = "gran@family.example", PW = "12345", FROM = "Message from: Gran  tel: 555 1234.....\n";
	/**
	 * Copy-on-write, so the test thread can poll and remove entries while pushes are being added.
	 */
	final List<Intent> pushes = new CopyOnWriteArrayList<>();	// what the backend pushed to her tablet
	StayInTouch main;

	/** Her tablet's part: its account and push registration on the backend. The phone keeps her as a stored Grandma. */
	PhoneGrandma phone() throws Exception
	{
		// Creates her tablet's account with PW. A later test re-posts it with another password to
		// make the login fail.
		web("ageinghandler.php?do=insertNewUser&androidid=" + TABLET_ID + "&password=" + PW + "&username=" + GRAN);
		// Records each broadcast instead of sending it, so every push delivered to this
		// registration lands in pushes.
		Context tablet = new ContextWrapper(app)
		{
			@Override public Context getApplicationContext() { return this; }
			@Override public void sendBroadcast(Intent intent) { pushes.add(intent); }
		};
		// Registers this wrapper's GCM id for TABLET_ID, so backend pushes meant for the tablet
		// reach the list above.
		web("StayInTouchGCM.php?do=register&androidid=" + TABLET_ID + "&registrationsId=" + GoogleCloudMessaging.getInstance(tablet).register("sender"));
		UsersDataSource uds = new UsersDataSource(app);
		uds.open();
		// Uses the same email and password as the backend account, so logging in from the list
		// succeeds.
		uds.createUser(GRAN, PW, "555 1234", "Gran", "", "", "");
		uds.close();
		main = launch("no", null).get();
		return follow(main, PhoneGrandma.class);
	}

	PhoneGrandmaChoose choose() throws Exception
	{
		PhoneGrandma list = phone();
		tap(list.findViewById(R.id.modifylist), 0);
		// The login runs on an AsyncTask, so the test waits until PhoneGrandma has started its
		// next activity. Peeking leaves that activity in place for follow.
		waitFor("the login", () -> shadowOf(list).peekNextStartedActivity() != null);
		return follow(list, PhoneGrandmaChoose.class);
	}

	static String web(String page) throws Exception
	{
		// Every backend page lives under one test host. The whole body is returned as a string in
		// the platform charset.
		try (InputStream in = new URL("http://www.service-host.example/webtest/" + page).openStream())
		{
			return new String(in.readAllBytes());
		}
	}

	/** The next push to her tablet, decrypted as the tablet reads it. */
	String pushed() throws Exception
	{
		waitFor("a push to the tablet", () -> !pushes.isEmpty());
		// Removes the oldest push first, so successive calls return pushes in arrival order.
		return AgeingLib.decrypt(pushes.remove(0).getStringExtra("message"));
	}

	static void tap(View list, int row)
	{
		ListView l = (ListView) list;
		// Builds the row's view and clicks it, using the row number as both position and id, then
		// idles so posted work runs.
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		idle();
	}

	static List<String> rows(View list)
	{
		List<String> rows = new ArrayList<>();
		// Reads the adapter's items rather than views, so rows off screen count too.
		for (int i = 0; i < ((ListView) list).getCount(); i++) rows.add(((ListView) list).getItemAtPosition(i).toString());
		return rows;
	}

	static AlertDialog dialog(String title)
	{
		// Only the most recent dialog is checked; a different title fails the test here.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(d).getTitle().toString());
		return d;
	}

	static EditText input(AlertDialog d) { return (EditText) shadowOf(d).getView(); }

	static void click(AlertDialog d, int button) { d.getButton(button).performClick(); idle(); }

	/** The activity started last (Robolectric keeps one list for the app), as its class or its action and data. */
	static String started(Activity a)
	{
		Intent i = shadowOf(a).getNextStartedActivity();
		// Intents are popped newest first. An explicit intent is reported by its class, an
		// implicit one by its action and data, e.g. "android.intent.action.CALL tel:555 1234".
		return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getData();
	}

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	@Test
	public void choosingGrandmaLogsInAndOpensChoose() throws Exception
	{
		PhoneGrandma list = phone();
		View rows = list.findViewById(R.id.modifylist);
		// The stored Grandma is listed by name, followed by the extra row.
		assertEquals(asList("Gran", "Add or change a Grandma"), rows(rows));
		tap(rows, 1);
		// The extra row only queues an action; the main StayInTouch activity then starts
		// ModifyUser.
		assertEquals(ModifyUser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tap(rows, 0);
		waitFor("the login", () -> shadowOf(list).peekNextStartedActivity() != null);
		// Peek, not get, so follow can still find the intent.
		Bundle b = shadowOf(list).peekNextStartedActivity().getExtras();
		assertEquals(asList("Gran", GRAN, "555 1234", TABLET_ID), asList(b.getString("name"), b.getString("email"), b.getString("phone"), b.getString("remoteAndroidid")));
		assertEquals(asList("Gran", GRAN, "555 1234", TABLET_ID), asList(PhoneGrandma.mName, PhoneGrandma.mEmail, PhoneGrandma.mPhone, StayInTouch.remoteAndroidid));
		follow(list, PhoneGrandmaChoose.class);
		// Handing RESULT_CANCELED from PhoneGrandma back to main makes main finish.
		shadowOf(main).receiveResult(new Intent(main, PhoneGrandma.class), Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void loginWithAWrongPasswordAlertsAndTheListStays() throws Exception
	{
		PhoneGrandma list = phone();
		// Re-posting the account with password "other" makes the phone's stored PW wrong, so the
		// login answer is an error.
		web("ageinghandler.php?do=insertNewUser&androidid=" + TABLET_ID + "&password=other&username=" + GRAN);
		tap(list.findViewById(R.id.modifylist), 0);
		waitFor("the login's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		dialog("Login failed");
		// Runs past the 30 given to the timeout action; the failure alert is still the latest
		// dialog.
		later(31);
		dialog("Login failed");
		assertNull(shadowOf(list).getNextStartedActivity());
		// remoteAndroidid is only set on success, so it is still null.
		assertNull(StayInTouch.remoteAndroidid);
	}

	/** Opens ModifyUser from the list's last row as the app does: [4048] on StayInTouch. */
	ModifyUser modify(PhoneGrandma list)
	{
		// The last row is always "Add or change a Grandma", however many Grandmas are stored.
		tap(list.findViewById(R.id.modifylist), ((ListView) list.findViewById(R.id.modifylist)).getCount() - 1);
		return follow(main, ModifyUser.class);
	}

	/**
	 * Holds the intent RegisterUser was started with, so press can hand the result back against
	 * it.
	 */
	Intent request;

	/** Taps a ModifyUser row: its RegisterUser. */
	RegisterUser register(ModifyUser modify, int row)
	{
		tap(modify.findViewById(R.id.modifylist), row);
		// RegisterUser is built from the exact intent ModifyUser started, so it sees the same
		// extras.
		return Robolectric.buildActivity(RegisterUser.class, request = shadowOf(modify).getNextStartedActivity()).setup().get();
	}

	/** Fills the fields given (email, name), presses a button and hands RegisterUser's result to ModifyUser. */
	void press(ModifyUser modify, RegisterUser register, String email, String name, int button)
	{
		if (email != null) ((EditText) register.findViewById(R.id.loginemail)).setText(email);
		if (name != null) ((EditText) register.findViewById(R.id.loginname)).setText(name);
		register.findViewById(button).performClick();
		// The result is handed to ModifyUser by hand, matched to the request intent saved in
		// register.
		shadowOf(modify).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		idle();
	}

	void edit(ModifyUser modify, int row, String email, String name, int button)
	{
		// A null email or name leaves that field as RegisterUser filled it.
		press(modify, register(modify, row), email, name, button);
	}

	List<String> stored()
	{
		UsersDataSource uds = new UsersDataSource(app);
		uds.open();
		List<String> users = new ArrayList<>();
		for (UsersStayInTouchUsers u : uds.getAllUsers())
			users.add(u.getName() + " " + u.getEmail() + " " + u.getPassword());
		uds.close();
		return users;
	}

	@Test
	public void modifyUserAddsAGrandmaPickingTheAccount() throws Exception
	{
		ModifyUser modify = modify(phone());
		// "New User" comes first and the stored Grandmas follow, so row 0 adds a Grandma and row 1
		// edits Gran.
		assertEquals(asList("New User", "Gran"), rows(modify.findViewById(R.id.modifylist)));
		RegisterUser register = register(modify, 0);
		Intent picker = shadowOf(register).getNextStartedActivity();
		// A new user starts the account picker from Google Play services.
		assertEquals("com.google.android.gms", picker.getPackage());
		// The picked account comes back under the "authAccount" extra.
		shadowOf(register).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("authAccount", "Nana@Family.example"));
		assertEquals("you can change this", text(register, R.id.emailcanchange));
		((EditText) register.findViewById(R.id.loginpassword)).setText("777");
		press(modify, register, null, null, R.id.btnLogin);
		assertTrue(modify.isFinishing());
		// Both Grandmas are kept; the picked email is stored in lower case with the typed
		// password.
		assertEquals(asList("Gran " + GRAN + " " + PW, "Gran nana@family.example 777"), stored());
	}

	@Test
	public void modifyUserChangesCancelsDeletesAndWantsAnEmail() throws Exception
	{
		PhoneGrandma list = phone();
		// Editing row 1 changes Gran's email and name. The email is stored in lower case and the
		// password is kept.
		edit(modify(list), 1, "Gran2@Family.example", "Nana", R.id.btnLogin);
		assertEquals(asList("Nana gran2@family.example " + PW), stored());
		ModifyUser modify = modify(list);
		// Cancel finishes ModifyUser and leaves the stored row as it was.
		edit(modify, 1, null, "Granny", R.id.btnCancel);
		assertTrue(modify.isFinishing());
		assertEquals(asList("Nana gran2@family.example " + PW), stored());
		// Delete leaves no stored Grandma.
		edit(modify(list), 1, null, null, R.id.btnDelete);
		assertEquals(asList(), stored());
		// On the "New User" row, an email like "nomail" is refused with an alert.
		edit(modify(list), 0, "nomail", "X", R.id.btnLogin);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("You need to login with YOUR email address"));
	}

	@Test
	public void chooseRowsStartTheirActionsAndHelp() throws Exception
	{
		PhoneGrandmaChoose c = choose();
		assertEquals("Gran", text(c, R.id.topText));
		// Each pair is a button and its text, and both must start the same activity.
		int[][] rows = { { R.id.subtitleButton, R.id.subtitletext }, { R.id.phoneButton, R.id.phonetext }, { R.id.showButton, R.id.showtext },
				{ R.id.parametersbutton, R.id.parameterstext }, { R.id.youtubeButton, R.id.youtubetext } };
		// The expected activity for each row, in the same order as rows.
		String[] actions = { "com.obvania.phonegrandma.PhoneGrandmaSpeak", "android.intent.action.CALL tel:555 1234",
				"android.intent.action.PICK content://media/external/images/media", "com.obvania.phonegrandma.Parameters",
				"android.intent.action.VIEW http://m.youtube.com/#/results?q=pdN8T1yTmck" };
		for (int i = 0; i < rows.length; i++)
			for (int view : rows[i])
			{
				c.findViewById(view).performClick();
				idle();
				// Intents pop newest first, so the PhoneGrandmaSpeak that main started last comes
				// off before the CALL.
				if (i == 1) assertEquals("com.obvania.phonegrandma.PhoneGrandmaSpeak", started(main));	// [4023], started last
				assertEquals(actions[i], started(c));
			}
		// Each help button must show a dialog carrying its own icon.
		int[][] help = { { R.id.helpbuttonsubtitles, R.drawable.subtitles }, { R.id.helpbuttonphone, R.drawable.phonebutton },
				{ R.id.helpbuttonskype, R.drawable.skypeiconbw }, { R.id.helpbuttonzoom, R.drawable.zoomiconbw },
				{ R.id.helpbuttonshow, R.drawable.serviceiconshare }, { R.id.helpbuttonparameters, R.drawable.parametersiconshare },
				{ R.id.helpbuttonyoutube, R.drawable.newbaby } };
		for (int[] h : help)
		{
			c.findViewById(h[0]).performClick();
			assertEquals(h[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getIconId());
		}
		c.findViewById(R.id.zoomtext).performClick();
		// With no Zoom app installed, the Zoom text row only shows a toast.
		assertEquals("Zoom Cloud Meetings not installed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skypeAsksMyNameOnceAndCallsFromTheTablet() throws Exception
	{
		PhoneGrandmaChoose c = choose();
		c.findViewById(R.id.skypetext).performClick();
		AlertDialog ask = dialog("Your Skypename needed!");
		// The entry is trimmed, so " me.skype " is used as "me.skype" in the check dialog and in
		// the push.
		input(ask).setText(" me.skype ");
		click(ask, AlertDialog.BUTTON_POSITIVE);
		click(dialog("Check that you can receive a Skype call at me.skype"), AlertDialog.BUTTON_POSITIVE);
		// After the check dialog the tablet gets "skype!" plus the phone's Skypename, and
		// PhoneGrandmaSpeak opens.
		assertEquals(FROM + "skype!me.skype", pushed());
		assertEquals("com.obvania.phonegrandma.PhoneGrandmaSpeak", started(c));
		// Once the name is known it is not asked again; the button goes straight to the check
		// dialog.
		c.findViewById(R.id.skypeButton).performClick();
		dialog("Check that you can receive a Skype call at me.skype");
	}

	@Test
	public void zoomReturnSendsTheNewClipToTheTablet() throws Exception
	{
		PhoneGrandmaChoose c = choose();
		ComponentName zoom = new ComponentName("us.zoom.videomeetings", "us.zoom.videomeetings.Launcher");
		// Registers a launcher activity for the Zoom package, so the app finds Zoom installed and
		// launches it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(zoom);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(zoom, launcher);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("old", "an old clip"));
		c.findViewById(R.id.zoomButton).performClick();
		Intent z = shadowOf(c).getNextStartedActivity();
		assertEquals(zoom, z.getComponent());
		// Only a clip set after returning from Zoom is pushed; the older clip is not sent.
		shadowOf(c).receiveResult(z, Activity.RESULT_CANCELED, null);
		later(3);
		clipboard.setPrimaryClip(ClipData.newPlainText("url", "https://zoom.us/j/123"));
		later(2);
		assertEquals(FROM + "https://zoom.us/j/123", pushed());
	}

	ActivityController<PhoneGrandmaSpeak> speak() throws Exception
	{
		PhoneGrandmaChoose c = choose();
		c.findViewById(R.id.subtitleButton).performClick();
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(PhoneGrandmaSpeak.class.getName(), next.getComponent().getClassName());
		// Built from the started intent, so PhoneGrandmaSpeak gets the extras PhoneGrandmaChoose
		// put in.
		return Robolectric.buildActivity(PhoneGrandmaSpeak.class, next).setup();
	}

	@Test
	public void subtitlesSendTypedTextAndBye() throws Exception
	{
		ActivityController<PhoneGrandmaSpeak> c = speak();
		PhoneGrandmaSpeak s = c.get();
		assertEquals("Gran", text(s, R.id.pgsname));
		// With no speech recognizer registered, the speak button is disabled and a toast says so.
		assertFalse(s.findViewById(R.id.pgsspeakbutton).isEnabled());
		assertEquals("Recognizer Not Found", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.typing)).setText("Hello Gran");
		s.findViewById(R.id.sendbutton).performClick();
		// Typed text goes to the tablet as "toast!" plus the text.
		assertEquals(FROM + "toast!Hello Gran", pushed());
		// recreate destroys and rebuilds the activity, so the bye button is taken from the new
		// instance.
		c.recreate();	// turned: the talk goes on
		s = c.get();
		s.findViewById(R.id.pgsbyebutton).performClick();
		assertTrue(s.isFinishing());
		assertEquals(FROM + "Bye!", pushed());
		c.pause().stop().destroy();
		// Once the activity is torn down and web calls have ended, no second push is left.
		endWebCalls();
		assertEquals(asList(), pushes);	// "Bye!" went once
	}

	@Test
	public void speechSendsTheFirstResultListsAllAndSendsATappedOne() throws Exception
	{
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = recognizer.activityInfo.name = "speech.recognizer";
		// Registering a recognizer for ACTION_RECOGNIZE_SPEECH enables the speak button.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		PhoneGrandmaSpeak s = speak().get();
		s.findViewById(R.id.pgsspeakbutton).performClick();
		Intent recognize = shadowOf(s).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
		// A cancelled recognition pushes nothing, so the next pushed() sees the OK result's first
		// entry.
		shadowOf(s).receiveResult(recognize, Activity.RESULT_CANCELED, null);
		s.findViewById(R.id.pgsspeakbutton).performClick();
		shadowOf(s).receiveResult(recognize, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(asList("hello gran", "yellow gran"))));
		assertEquals(FROM + "toast!hello gran", pushed());
		View list = s.findViewById(R.id.pgsresultslist);
		// The results list starts with a fixed retry row, so tapping row 2 picks the second
		// result.
		assertEquals(asList("That's nonsense. Let me try again!.", "hello gran", "yellow gran"), rows(list));
		tap(list, 2);
		assertEquals(FROM + "toast!yellow gran", pushed());
	}

	Parameters parameters() throws Exception
	{
		PhoneGrandmaChoose c = choose();
		c.findViewById(R.id.parametersbutton).performClick();
		return follow(c, Parameters.class);
	}

	AlertDialog save(Parameters p, int view, String title, String value)
	{
		p.findViewById(view).performClick();
		AlertDialog d = dialog(title);
		input(d).setText(value);
		click(d, AlertDialog.BUTTON_POSITIVE);
		return d;
	}

	@Test
	public void parametersAreKeptOnThePhoneAndStoredForTheTablet() throws Exception
	{
		Parameters p = parameters();
		assertEquals("Gran", text(p, R.id.parametername));
		save(p, R.id.activateskypenametext, "Set up MY Skypename", "me.skype");
		save(p, R.id.activategskypename, "Set up GRANDMA Skypename", "gran.skype");
		save(p, R.id.callskypenamevalue, "GRANDMA call to Skypename", "call.me");
		assertEquals(asList("me.skype", "gran.skype", "call.me"), asList(text(p, R.id.skypenamevalue), text(p, R.id.gskypenamevalue),
				text(p, R.id.callskypenamevalue)));
		// The phone keeps each value under Grandma's email plus the parameter name.
		assertEquals("call.me", StayInTouch.getSettings().getString(GRAN + "CallSkypename", ""));
		// One push arrives per parameter stored on the backend; the phone's own Skypename is not
		// among them.
		waitFor("both stored", () -> pushes.size() == 2);	// the backend tells her tablet: "param!"
		JSONArray kept = new JSONArray(web("ageinghandler.php?do=readparameters&androidid=" + TABLET_ID));
		List<String> onServer = new ArrayList<>();
		for (int i = 0; i < kept.length(); i++)
			onServer.add(AgeingLib.decrypt(kept.getJSONObject(i).getString("p")) + "=" + AgeingLib.decrypt(kept.getJSONObject(i).getString("v")));
		assertEquals(asList("GrandmaSkypename=gran.skype", "CallSkypename=call.me"), onServer);
		p.findViewById(R.id.activatephotosbyemail).performClick();
		AlertDialog d = dialog("Get people to email family photos");
		input(d).setText("nana@photo-mailbox.example");
		// The neutral button opens a second dialog for a friend's address; that dialog's positive
		// button sends the invitation.
		click(d, AlertDialog.BUTTON_NEUTRAL);
		AlertDialog friend = ShadowAlertDialog.getLatestAlertDialog();
		input(friend).setText("friend@mail.example");
		click(friend, AlertDialog.BUTTON_POSITIVE);
		waitFor("the invitation", () -> !Backend.outbox.isEmpty());
		assertEquals("friend@mail.example", Backend.outbox.get(0).to());
		assertTrue(Backend.outbox.get(0).body().endsWith("Send the email to nana@photo-mailbox.example"));
		// The mailbox "nana" is now held, so a request from another user gets an answer containing
		// "4053 error".
		assertTrue(web("ageinghandler.php?do=savePhotosByEmail&mailbox=nana&username=other@mail.example&sendInvitation=0").contains("4053 error"));
	}

	@Test
	public void photosByEmailNameHeldBySomeoneElseIsRefused() throws Exception
	{
		// Another user claims the mailbox name "taken" first.
		web("ageinghandler.php?do=savePhotosByEmail&mailbox=taken&username=other@mail.example&sendInvitation=0");
		Parameters p = parameters();
		save(p, R.id.photosbyemailtext, "Get people to email family photos", "taken@photo-mailbox.example");
		// Only the part before "@" is shown, so "taken@photo-mailbox.example" displays as "taken".
		assertEquals("taken", text(p, R.id.photosbyemailvalue));
		waitFor("the refusal", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().equals("Name already there"));
	}

	@Test
	public void galleryPictureGoesToTheTabletSizedWithItsWords() throws Exception
	{
		PhoneGrandmaChoose c = choose();
		c.findViewById(R.id.showButton).performClick();
		Intent pick = shadowOf(c).getNextStartedActivity();
		Uri picture = Uri.parse("content://media/external/images/media/846");
		byte[] jpeg = app.getResources().openRawResource(R.drawable.pic01).readAllBytes(), exif = { (byte) 0xFF, (byte) 0xE1, 0, 34,
				'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 };	// turned: orientation 6
		// The extra bytes are placed right after the JPEG's two-byte start marker, ahead of the
		// rest of the picture.
		ByteArrayOutputStream turned = new ByteArrayOutputStream();
		turned.write(jpeg, 0, 2);
		turned.write(exif);
		turned.write(jpeg, 2, jpeg.length - 2);
		// The content resolver returns these bytes for the picture URI when SendToGrandma opens
		// it.
		shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(turned.toByteArray()));
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		ShowGrandmaActivity show = follow(c, ShowGrandmaActivity.class);
		AlertDialog d = dialog("Show Grandma");
		input(d).setText("Our garden");
		click(d, AlertDialog.BUTTON_POSITIVE);
		// Both conditions are awaited, because finishing comes from onPostExecute while the push
		// comes from the backend.
		waitFor("the picture sent", () -> show.isFinishing() && !pushes.isEmpty());
		assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
		assertEquals("familyPhoto", pushes.get(0).getStringExtra("payloadType"));
		String poll = web("ageinghandler.php?do=checkforpolling&androidid=" + TABLET_ID);
		// The poll answer is the 15-character prefix "1*inc=100title=", then the encrypted title,
		// then one trailing character; substring(15, length - 1) keeps only the title.
		assertTrue(poll, poll.startsWith("1*inc=100title="));
		assertEquals("Our garden", AgeingLib.decrypt(poll.substring(15, poll.length() - 1)));
		// The stored picture is fetched by the inc number 100 from the poll.
		java.awt.image.BufferedImage sent = ImageIO.read(new URL("http://www.service-host.example/familyphotos/100.jpg"));
		assertEquals(asList(414, 552), asList(sent.getWidth(), sent.getHeight()));	// turned a quarter and sized to 552 high
	}

	@Test
	public void sharedYoutubeLinkGoesAsMovieWords() throws Exception
	{
		choose();
		// The link sits in the middle of the text; ShowGrandmaActivity cuts it off at the next
		// whitespace.
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Watch https://youtu.be/abc123 now");
		share.setPackage(app.getPackageName());
		// Checks that a plain-text share sent to this app's package resolves to
		// ShowGrandmaActivity.
		assertEquals(ShowGrandmaActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
		ShowGrandmaActivity show = Robolectric.buildActivity(ShowGrandmaActivity.class, share).setup().get();
		AlertDialog d = dialog("Show Grandma");
		input(d).setText("Lovely song");
		click(d, AlertDialog.BUTTON_POSITIVE);
		waitFor("the link sent", show::isFinishing);
		String poll = web("ageinghandler.php?do=checkforpolling&androidid=" + TABLET_ID);
		assertEquals("(Movie:https://youtu.be/abc123)Lovely song", AgeingLib.decrypt(poll.substring(15, poll.length() - 1)));
	}

	@Test
	public void pillOrganizerListsTheSeededPills()
	{
		launch("no", null);
		PillOrganizer pills = Robolectric.buildActivity(PillOrganizer.class).setup().get();
		// PillOrganizer sets a bare ListView as its content, so the list is the content frame's
		// first child.
		ViewGroup content = (ViewGroup) pills.findViewById(android.R.id.content);
		assertEquals(asList("08:00   2 pill(s)   blood thinner, water pills", "21:00   1 pill(s)   nighttime pill"), rows(content.getChildAt(0)));
	}
}
