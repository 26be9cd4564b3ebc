/*
 * Tests the tablet's start-up paths and screens: the first-run device choice and its dialogs,
 * carer registration and its password mail, the slideshow and its menu, coming back to the front
 * after a pause, start at boot, settings, search, NullActivity and number parsing. Each test sets
 * preferences through launch, follows started activities by hand, clicks views or dialog buttons
 * and moves the main looper's clock. Since Robolectric does not return activity results by itself,
 * the tests hand them back with receiveResult. Server-side effects are checked through a
 * LoginByEmail request and the backend's outbox.
 */
package com.obvania.stayintouch4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvania.anappforgrandma.AnAppForGrandma;
import com.obvania.phonegrandma.PhoneGrandma;
import com.obvania.showgrandma.NullActivity;
import com.obvania.stayintouchexq.TimeAction;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Start, device choice, registration, slideshow, tablet menu, staying in front, boot, settings, search, NullActivity. */
public class TabletStartTest extends AppTestBase
{
	static final String CARER = "carer@example.com";

	@Test
	public void launcherOnNewInstallOpensDeviceChoice()
	{
		// No Grandma setting means a new install, so the main screen opens the device choice for a
		// result with request code 1030.
		IntentForResult next = shadowOf(launch(null, null).get()).getNextStartedActivityForResult();
		assertEquals(AnAppForGrandma.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(1030, next.requestCode);
	}

	@Test
	public void tabletChoiceRegistersCarerAndStartsSlideshow() throws Exception
	{
		ActivityController<StayInTouch> c = launch(null, null);
		// Paused before the choice runs, so the receiveResult and resume below replay the return
		// to the main screen as Android would.
		StayInTouch main = c.pause().get();
		AnAppForGrandma choice = follow(main, AnAppForGrandma.class);
		choose(choice, R.id.radioButton);
		// The carer dialog takes the email and password in its first two fields; the next dialog
		// must be the registration message.
		enter(dialog(), CARER, "pw42");
		assertEquals("Registration Message", shadowOf(dialog()).getTitle());
		String stored = prefs().getString("CarerEmail", "");
		// The stored value is encrypted, not the plain address, yet decrypts back to it.
		assertNotEquals(CARER, stored);
		assertEquals(CARER, AgeingLib.decrypt(stored));
		// Stored as "email password:", the same layout UserEmails uses.
		assertTrue(prefs().getString("emailpassword", "").contains(CARER + " pw42:"));
		// Waits for both sides: the server account (login answers with the device id) and the mail
		// that carries the password.
		waitFor("insertNewUser and the carer's email", () -> TABLET_ID.equals(login(CARER, "pw42"))
				&& Backend.outbox.stream().anyMatch(m -> m.to().equals(CARER) && m.body().contains("pw42")));
		ok(dialog());
		assertTrue(choice.isFinishing());
		// Hands the choice's result code and intent back to the main screen, since Robolectric
		// records the result but does not deliver it.
		shadowOf(main).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		c.resume();
		idle();
		assertEquals("yes", prefs().getString("Grandma", ""));
		assertNotNull(((ImageView) main.findViewById(R.id.P1image)).getDrawable());
	}

	@Test
	public void registrationMailsCarerA5DigitPassword() throws Exception
	{
		AgeingRegistration reg = follow(launch("yes", null).get(), AgeingRegistration.class);
		// "nobody" has no @, so the screen rejects it with a toast and nothing is stored.
		register(reg, "nobody");
		assertEquals("nobody must be an email address", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("emailpassword", ""));
		register(reg, CARER);
		// The generated password is exactly five digits, captured so the login and the mail can be
		// checked against it.
		Matcher pw = Pattern.compile(Pattern.quote(CARER) + " (\\d{5}):").matcher(prefs().getString("emailpassword", ""));
		assertTrue(pw.find());
		assertEquals(CARER, AgeingLib.decrypt(prefs().getString("CarerEmail", "")));
		waitFor("insertNewUser and the letter", () -> TABLET_ID.equals(login(CARER, pw.group(1))) && !Backend.outbox.isEmpty());
		Backend.Mail mail = Backend.outbox.get(0);
		assertEquals(CARER, mail.to());
		assertEquals(reg.getString(R.string.registeremailsubject), mail.subject());
		// Uri.encode turns the @ into %40, matching how the link puts the username into the query.
		assertTrue(mail.body().contains("https://www.server.example/webtest/ageinghandler.php?do=LoginByEmail&password=" + pw.group(1) + "&username=" + Uri.encode(CARER)));
		assertTrue(mail.body().endsWith(reg.getString(R.string.confirmletter2) + reg.getString(R.string.radio2)));
		AlertDialog done = dialog();
		assertEquals(reg.getString(R.string.prefemailalert, CARER), shadowOf(done).getMessage());
		ok(done);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void slideshowSeedsPicturesAndMovesOnEvery40s() throws Exception
	{
		ActivityController<StayInTouch> c = launch("yes", CARER);
		StayInTouch main = c.get();
		// Two seconds let the first-run seeding write the starter pictures and captions.
		later(2);
		String firstPhoto = main.getString(R.string.FirstPhoto);
		// The caption file holds exactly the FirstPhoto string, with no trailing newline.
		assertEquals(firstPhoto, new String(Files.readAllBytes(photo("1.txt").toPath())));
		// More than 10 bytes each shows real images were written, not empty files.
		assertTrue(photo("1.jpg").length() > 10 && photo("2.jpg").length() > 10);
		assertEquals(View.GONE, main.findViewById(R.id.PillTimeButton31).getVisibility());
		assertNotNull(((ImageView) main.findViewById(R.id.P1image)).getDrawable());
		String first = title(main);
		later(40);
		// After 40 s the title changes, and one of the two shown is the first-photo caption; the
		// order of the two seeded pictures is not fixed.
		assertNotEquals(first, title(main));
		assertTrue(first.equals(firstPhoto) || title(main).equals(firstPhoto));
		File folder = photo("1.jpg").getParentFile();	// no pictures, and none can be seeded
		for (File f : folder.listFiles()) f.delete();
		folder.delete();
		// A file where the folder was stops the folder being made again, and clearing jpgs forces
		// nextPicture to rescan and find nothing.
		Files.write(folder.toPath(), new byte[1]);
		AgingFamilyPicture.jpgs = null;
		assertNull(new AgingFamilyPicture().nextPicture());
		c.pause().stop().destroy();
		// Reads LocalBroadcastManager's private receiver map: after destroy the main screen's
		// receiver must be gone.
		Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
		receivers.setAccessible(true);
		assertFalse(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app))).containsKey(main.mMessageReceiver));
	}

	@Test
	public void menuDeletesShownPictureAndAboutClosesAfter2Minutes() throws Exception
	{
		// Picture 5 is 48 hours old and 6 is 1 hour old, so the newest, "Six", is shown first.
		picture(5, "Five", 48);
		picture(6, "Six", 1);
		StayInTouch main = launch("yes", CARER).get();
		idle();
		assertEquals("Six", title(main));
		shadowOf(main).clickMenuItem(R.id.action_delete_picture);
		ok(dialog());
		// Deleting removes both the image and its caption, and the slideshow moves to "Five".
		assertFalse(photo("6.jpg").exists() || photo("6.txt").exists());
		assertEquals("Five", title(main));
		shadowOf(main).clickMenuItem(R.id.action_about);
		AlertDialog about = dialog();
		String text = shadowOf(about).getMessage().toString();
		assertTrue(text, text.startsWith(main.getString(R.string.app_name)) && text.contains(TABLET_ID));
		// The About box closes between 119 and 121 s, that is, after two minutes.
		later(119);
		assertTrue(about.isShowing());
		later(2);
		assertFalse(about.isShowing());
		// Going back to registration opens the device choice with Grandma=yes, and the result is
		// handed back to the main screen.
		shadowOf(main).clickMenuItem(R.id.action_back_to_register);
		AnAppForGrandma choice = follow(main, AnAppForGrandma.class);
		assertEquals("yes", choice.getIntent().getStringExtra("Grandma"));
		shadowOf(main).receiveResult(choice.getIntent(), Activity.RESULT_OK, new Intent().putExtra("Grandma", "yes"));
		int shown = ShadowToast.shownToastCount();
		StayInTouch.addActionQueue(new TimeAction(0, 4040, "Once"));	// the receiver is registered once again, not twice
		later(1);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void pausedTabletComesBackAfter2MinutesOr20WithSkype()
	{
		// A call name makes the carer call button visible so it can be clicked below.
		prefs().edit().putString("CallSkypename", "grandson").commit();
		ActivityController<StayInTouch> c = launch("yes", CARER);
		StayInTouch main = c.get();
		idle();
		// Drains the starts made during launch so each later cameBack sees only new ones.
		cameBack(main);
		c.pause();
		// Paused, the screen does not return by 90 s but has by 150 s, which fits a two-minute
		// wait.
		later(90);
		assertFalse(cameBack(main));
		later(60);
		assertTrue(cameBack(main));
		c.resume();
		// After the call button, the pause may last 20 minutes: not back at 19 minutes, back by
		// 21.
		main.findViewById(R.id.CarerSkypeButton).performClick();
		c.pause();
		later(19 * 60);
		assertFalse(cameBack(main));
		later(120);
		assertTrue(cameBack(main));
	}

	@Test
	public void bootStartsAppPhoneExitsTabletGoesOn()
	{
		prefs().edit().putString("Grandma", "no").commit();
		// With Grandma "no", the boot start closes the screen at once.
		assertTrue(boot(Intent.ACTION_BOOT_COMPLETED).isFinishing());
		prefs().edit().putString("Grandma", "yes").putString("CarerEmail", AgeingLib.encrypt(CARER)).commit();
		// With Grandma "yes" and a carer, the AutoStart broadcast starts the tablet, which stays
		// open and shows a picture.
		StayInTouch tablet = boot("com.obvania.stayintouch.AutoStart");
		idle();
		assertFalse(tablet.isFinishing());
		assertNotNull(((ImageView) tablet.findViewById(R.id.P1image)).getDrawable());
	}

	@Test
	public void settingsStoresAmpmAndSendCloses()
	{
		launch("no", null);
		// Built without an intent; the ampm toggle is stored as a boolean at once and shows
		// checked when the screen opens again.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.ampmbutton).performClick();
		assertTrue(prefs().getBoolean("ampm", false));
		settings.findViewById(R.id.sendsettingsbutton).performClick();
		assertTrue(settings.isFinishing());
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((ToggleButton) settings.findViewById(R.id.ampmbutton)).isChecked());
	}

	@Test
	public void searchIntentOpensBloodGlucoseOkAndKeepsNewQuery()
	{
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()).putExtra(SearchManager.QUERY, "glucose 6.1");
		// The app's package resolves ACTION_SEARCH to BloodGlucoseOK.
		assertEquals(BloodGlucoseOK.class.getName(), app.getPackageManager().resolveActivity(search, 0).activityInfo.name);
		ActivityController<BloodGlucoseOK> c = Robolectric.buildActivity(BloodGlucoseOK.class, search).setup();
		assertEquals("glucose 6.1", c.get().mQuery);
		// A later intent with another action still replaces mQuery with its query.
		c.newIntent(new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra(SearchManager.QUERY, "glucose 5.4"));
		assertEquals("glucose 5.4", c.get().mQuery);
	}

	@Test
	public void nullActivityGivesItsIntentBack()
	{
		Intent in = new Intent(app, NullActivity.class).putExtra("androidid", "x1");
		NullActivity nul = Robolectric.buildActivity(NullActivity.class, in).setup().get();
		// NullActivity finishes at once with RESULT_OK and returns its extras unchanged.
		assertTrue(nul.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(nul).getResultCode());
		assertEquals("x1", shadowOf(nul).getResultIntent().getStringExtra("androidid"));
	}

	@Test
	public void deviceChoiceExplainsRejectsBadInputAndPhoneOpensGrandmaList()
	{
		StayInTouch main = launch(null, null).get();
		AnAppForGrandma choice = follow(main, AnAppForGrandma.class);
		// With 0 no radio button is checked, and pressing choose opens the explanation dialog.
		choose(choice, 0);
		assertEquals("'This' device is either Your Phone, or Grandma's tablet", shadowOf(dialog()).getTitle());
		choose(choice, R.id.radioButton);
		// An address with no @ is refused, then an empty password is refused, and neither stores
		// anything.
		enter(dialog(), "carer.example.com", "pw");
		assertEquals("This is not really an email address!", shadowOf(dialog()).getTitle());
		choose(choice, R.id.radioButton);
		enter(dialog(), CARER, "");
		assertEquals("You need a password, even a short one!", shadowOf(dialog()).getTitle());
		assertFalse(prefs().contains("CarerEmail") || prefs().contains("emailpassword"));
		// Choosing the phone finishes the choice; once its result is handed back, Grandma becomes
		// "no", the grannyipad picture is shown and PhoneGrandma opens with request code 4018.
		choose(choice, R.id.radioButton2);
		assertTrue(choice.isFinishing());
		shadowOf(main).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		assertEquals("no", prefs().getString("Grandma", ""));
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) main.findViewById(R.id.P1image)).getDrawable();
		assertTrue(shown.getBitmap().sameAs(BitmapFactory.decodeResource(main.getResources(), R.drawable.grannyipad)));
		IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PhoneGrandma.class.getName(), list.intent.getComponent().getClassName());
		assertEquals(4018, list.requestCode);
	}

	@Test
	public void slideshowShowsAMovieCaptionsWordsWithThePlayButton() throws Exception
	{
		picture(5, "Older", 48);
		// The movie prefix is cut from the caption and the play button is shown; 40 s later the
		// older plain picture hides it.
		picture(6, "(Movie:https://youtu.be/abc)Party", 1);
		StayInTouch main = launch("yes", CARER).get();
		idle();
		assertEquals("Party", title(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.playbuttonmain).getVisibility());
		later(40);
		assertEquals("Older", title(main));
		assertEquals(View.GONE, main.findViewById(R.id.playbuttonmain).getVisibility());
	}

	@Test
	public void registrationQueriesAnEmailWithoutADot()
	{
		register(follow(launch("yes", null).get(), AgeingRegistration.class), "carer@localhost");
		String query = app.getString(R.string.checkprefmail);
		// Searches all dialogs shown, because the query dialog need not be the latest one.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> query.equals(shadowOf((AlertDialog) d).getMessage())));
	}

	@Test
	public void numbersAreReadFromTheStartOfText()
	{
		// toInt reads the leading integer and ignores the rest; text with no leading number and
		// null give 0.
		assertEquals(42, AgeingLib.toInt("42 seconds"));
		assertEquals(-7, AgeingLib.toInt("-7"));
		assertEquals(4053, AgeingLib.toInt("4053 error"));
		assertEquals(0, AgeingLib.toInt("error"));
		assertEquals(0, AgeingLib.toInt(null));
		assertEquals(21, AgeingLib.toInt("", 21));
		// 99999999999 is beyond int's 2,147,483,647, so the default 21 is returned, as it is for
		// empty text.
		assertEquals(21, AgeingLib.toInt("99999999999", 21));
		// stringToInt takes the first number anywhere in the text with an optional minus; "--5"
		// and text with no digits give 0.
		assertEquals(-12, JBUtil.stringToInt("ab-12x"));
		assertEquals(345, JBUtil.stringToInt("inc=345"));
		assertEquals(0, JBUtil.stringToInt("--5"));
		assertEquals(0, JBUtil.stringToInt("none"));
		assertEquals(0, JBUtil.stringToInt(null));
	}

	// helpers

	private SharedPreferences prefs()
	{
		return app.getSharedPreferences("StayInTouch", 0);
	}

	private static AlertDialog dialog()
	{
		// The latest alert dialog Robolectric saw, whichever screen opened it.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(StayInTouch main)
	{
		return ((TextView) main.findViewById(R.id.title)).getText().toString().trim();
	}

	private static File photo(String name)
	{
		// photo("") is the folder itself, which picture() uses with mkdirs.
		return new File(Environment.getExternalStorageDirectory(), "androidtelehealth/familyphotos/" + name);
	}

	/** A picture already on the tablet, hours old. */
	private void picture(int n, String title, int hours) throws Exception
	{
		// Creates the folder first, since the app may not have seeded it before launch.
		photo("").mkdirs();
		try (InputStream jpeg = app.getResources().openRawResource(R.drawable.pic01))
		{
			Files.write(photo(n + ".jpg").toPath(), jpeg.readAllBytes());
		}
		Files.write(photo(n + ".txt").toPath(), title.getBytes());
		// hours × 3,600,000 is computed as a long; for 48 hours that is 172,800,000 ms before now.
		photo(n + ".jpg").setLastModified(System.currentTimeMillis() - hours * 3600000L);
	}

	private static void choose(AnAppForGrandma choice, int radio)
	{
		// 0 means check no radio button, so the click shows what happens with no choice made.
		if (radio != 0) ((RadioButton) choice.findViewById(radio)).setChecked(true);
		choice.findViewById(R.id.radiochoice).performClick();
		idle();
	}

	private static void enter(AlertDialog input, String email, String password)
	{
		// The dialog's custom view holds the email field first and the password field second.
		ViewGroup fields = (ViewGroup) shadowOf(input).getView();
		((EditText) fields.getChildAt(0)).setText(email);
		((EditText) fields.getChildAt(1)).setText(password);
		ok(input);
	}

	private static void ok(AlertDialog dialog)
	{
		// Idles after the click so the dialog's handler and whatever it posts run before the test
		// checks.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void register(AgeingRegistration reg, String email)
	{
		((EditText) reg.findViewById(R.id.CarerEmail)).setText(email);
		reg.findViewById(R.id.CarerEmailButton).performClick();
		idle();
	}

	/** True when the app started itself again since the last look. */
	private static boolean cameBack(Activity main)
	{
		boolean back = false;
		// Drains every started activity, true if any targets StayInTouch, so the next call sees
		// only newer starts.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;)
			back |= i.getComponent() != null && i.getComponent().getClassName().equals(StayInTouch.class.getName());
		return back;
	}

	private StayInTouch boot(String action)
	{
		// Sent to the app's receivers; idle lets the receiver run and start the main screen with
		// FromBoot set to 1.
		app.sendBroadcast(new Intent(action));
		idle();
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(1, start.getIntExtra("FromBoot", 0));
		return Robolectric.buildActivity(StayInTouch.class, start).setup().get();
	}

	/** The backend's own answer to a login: the tablet's androidid once insertNewUser got there. */
	private static String login(String email, String password)
	{
		// Username and password go into the query unencoded, so the assertion fails unless the
		// server saved this exact pair.
		try (InputStream in = new URL("http://www.server.example/webtest/ageinghandler.php?do=LoginByEmail&password="
				+ password + "&username=" + email).openStream())
		{
			return new String(in.readAllBytes());
		}
		catch (Exception e)
		{
			// A failed request returns the exception text, so callers compare strings and keep
			// waiting instead of failing at once.
			return e.toString();
		}
	}
}
