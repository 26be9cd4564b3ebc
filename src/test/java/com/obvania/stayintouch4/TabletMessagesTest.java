/*
 * Tests the tablet side by sending HTTP requests to the backend as the phone or server would, then
 * idling the main looper and running started services until the app reacts. Results are checked in
 * the picture folder, toasts, started intents, broadcasts, settings, the action queue and the
 * backend's outbox. Most tests begin with tablet(), which launches with a carer and waits until
 * the server can push to the device. Others test single pieces directly: the action queue, the
 * cipher, the polling-answer handler and the stored emails.
 */
package com.obvania.stayintouch4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvania.stayintouchexq.TimeAction;
import com.obvania.stayintouchexq.TimeActionParcel;
import com.obvania.stayintouchexq.TimeActionQueue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The tablet's side of pictures, messages, movies, reminders and push registration. */
public class TabletMessagesTest extends AppTestBase
{
	/**
	 * Downloaded pictures land here as a numbered .jpg with a .txt caption of the same number; the
	 * first download in a test is 100.
	 */
	private final File photos = new File(Environment.getExternalStorageDirectory(), "androidtelehealth/familyphotos");

	/** The phone's or the server's side: a call to the backend stand-in, with a POST body when given. */
	private static String server(String query, byte[] body) throws Exception
	{
		// The query goes after do= without URL encoding, so callers pass only plain words or hex
		// from AgeingLib.encrypt.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example/webtest/ageinghandler.php?do=" + query).openConnection();
		if (body != null)
		{
			// setDoOutput must come before getOutputStream and makes the request a POST; with no
			// body the call stays a GET.
			c.setDoOutput(true);
			c.getOutputStream().write(body);
		}
		// Reading the input stream sends the request and returns the whole answer as text; an
		// error status makes getInputStream throw, which fails the test.
		try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes()); }
	}

	/** A picture (or, with no JPEG, a movie link) sent as the phone sends it. */
	private static void postPicture(String words, byte[] jpeg) throws Exception
	{
		// The caption is encrypted into the query and the JPEG bytes are the POST body; a movie
		// link is sent with an empty body.
		server("AgeingPostImage&androidid=" + TABLET_ID + "&photoCaption=" + AgeingLib.encrypt(words), jpeg);
	}

	/** A message typed on the phone, as PhoneGrandmaSpeak sends it. */
	private static void fromPhone(String text) throws Exception
	{
		// Wraps the text in the header line and trailing newline the phone adds, so the app sees
		// the same layout it gets from a real phone.
		server("AndDeafMsg&androidid=" + TABLET_ID + "&msg=" + AgeingLib.encrypt("Message from: Sue  tel: 555.....\n" + text + "\n"), null);
	}

	/** The tablet launched and registered for pushes, the server holding its registration id. */
	private StayInTouch tablet() throws Exception
	{
		StayInTouch main = launch("yes", "carer@family.example").get();
		// Ten seconds on the clock lets the registration timers fire, and the wait then polls
		// until GCMtickle answers "pushed".
		later(10);
		waitFor("the server to hold the registration id", () -> {
			// BooleanSupplier cannot throw checked exceptions, so a failed request is rethrown
			// unchecked and ends the wait with an error.
			try { return server("GCMtickle&androidid=" + TABLET_ID, null).equals("pushed"); }
			catch (Exception e) { throw new IllegalStateException(e); }
		});
		return main;
	}

	private static String title(StayInTouch main)
	{
		// Trimmed so that whitespace around a caption does not affect comparisons.
		return ((TextView) main.findViewById(R.id.title)).getText().toString().trim();
	}

	private static String toastText()
	{
		// Each step can be null (no toast yet, no custom view, no toastText view), and any null
		// yields null; callers compare with "x".equals(toastText()) so a missing toast means
		// false, not an exception.
		Toast toast = ShadowToast.getLatestToast();
		View view = toast == null ? null : toast.getView();
		TextView text = view == null ? null : view.findViewById(R.id.toastText);
		return text == null ? null : text.getText().toString();
	}

	private static boolean queued(int action)
	{
		// Looks in the live queue of the static mActionQueue: true while any pending action has
		// this code.
		return StayInTouch.mActionQueue.actionQueue.stream().anyMatch(ta -> ta.getAction() == action);
	}

	@Test
	public void newPictureIsPushedPolledDownloadedAndShown() throws Exception
	{
		StayInTouch main = tablet();
		byte[] jpeg = app.getResources().openRawResource(R.drawable.pic02).readAllBytes();
		postPicture("Baby Sam at the beach", jpeg);	// the server pushes familyPhoto: the tablet polls
		waitFor("the new picture on screen", () -> title(main).equals("Baby Sam at the beach"));
		// The saved file must match the posted bytes exactly, so a truncated or re-encoded
		// download fails here.
		assertArrayEquals(jpeg, Files.readAllBytes(new File(photos, "100.jpg").toPath()));
		assertEquals("Baby Sam at the beach", AgeingLib.readTextFile(new File(photos, "100.txt")).trim());
		// np is the index of the picture on screen, so the new file is the one being shown, not
		// just saved.
		assertTrue(AgingFamilyPicture.jpgs.get(AgingFamilyPicture.np).endsWith("/100.jpg"));
		// Once the picture is fetched the server has nothing left for this tablet and answers
		// polling with 999.
		assertEquals("999", server("checkforpolling&androidid=" + TABLET_ID, null));
	}

	@Test
	public void toastFromThePhoneComesThroughThePushAndRepeats() throws Exception
	{
		tablet();
		fromPhone("toast!Hello Grandma");
		waitFor("the custom toast", () -> "Hello Grandma".equals(toastText()));
		// Counted after the first toast, so the next assertion sees only the repeats: four more
		// within 12 seconds, all still the same text.
		int shown = ShadowToast.shownToastCount();
		later(12);
		assertEquals(shown + 4, ShadowToast.shownToastCount());
		assertEquals("Hello Grandma", toastText());
	}

	@Test
	public void eachKindOfPhoneMessageTakesItsBranch() throws Exception
	{
		StayInTouch main = tablet();
		fromPhone("How are you?");
		waitFor("a plain text toast", () -> "How are you?".equals(toastText()));
		// Sent without fromPhone, so there is no header line; the whole text still comes out as
		// the toast.
		server("AndDeafMsg&androidid=" + TABLET_ID + "&msg=" + AgeingLib.encrypt("No header line"), null);
		waitFor("a message without a header line", () -> "No header line".equals(toastText()));

		fromPhone("skype!carer.sue");
		// peek leaves the intent in place; getNextStartedActivity then takes it, so later waits
		// see only new starts.
		waitFor("the Skype call", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent skype = shadowOf(main).getNextStartedActivity();
		// "skype!" followed by a name becomes a call URI for that name, aimed at the package
		// asserted below.
		assertEquals("skype:carer.sue?call", skype.getDataString());
		assertEquals("com.skype.raider", skype.getComponent().getPackageName());

		fromPhone("Bye!");	// Skype is up: "Bye!" goes back through the server
		// Searches every broadcast sent so far, decrypting each deafTxt message, because the reply
		// reaches the tablet again as a push.
		waitFor("Bye! pushed back", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
			"deafTxt".equals(i.getStringExtra("payloadType")) && AgeingLib.decrypt(i.getStringExtra("message")).contains("toast!Bye!")));

		// Only the link up to the first space is opened; the trailing " pwd" is dropped, as the
		// assertion below shows.
		fromPhone("https://zoom.us/j/123456 pwd");
		waitFor("the Zoom link", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent zoom = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, zoom.getAction());
		assertEquals("https://zoom.us/j/123456", zoom.getDataString());

		View carer = main.findViewById(R.id.CarerSkypeButton);
		String name = AgeingLib.encrypt("CallSkypename");	// Parameters stores it so; the server pushes "param!"
		// The encrypted name goes in both parameterName and key; the value is the encrypted
		// account name.
		server("insertparameter&androidid=" + TABLET_ID + "&parameterName=" + name + "&value=" + AgeingLib.encrypt("grandpa.joe") + "&key=" + name, null);
		// Waits for the push to set the setting and show the button; an empty value then hides it
		// again.
		waitFor("the Carer Skype button", () -> carer.getVisibility() == View.VISIBLE);
		assertEquals("grandpa.joe", StayInTouch.getSettings().getStringSettings("CallSkypename", ""));
		server("insertparameter&androidid=" + TABLET_ID + "&parameterName=" + name + "&value=&key=" + name, null);
		waitFor("the button hidden again", () -> carer.getVisibility() == View.GONE);
	}

	@Test
	public void pushWhileTheAppIsNotRunningAsksItToStartAndReleasesTheWakeLock() throws Exception
	{
		tablet();
		StayInTouchGCM.gcm = null;	// as when StayInTouch is not running
		fromPhone("How are you?");
		waitFor("the start request", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.obvania.stayintouch.AutoStart".equals(i.getAction())));
		// The receiver must release the wake lock it took even when it only asks the app to start.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void movieFromThePhonePlaysAndTheSlideshowComesBack() throws Exception
	{
		// Posted before launch so the first poll finds it; the empty byte array makes the POST
		// body empty, marking a link rather than a picture.
		postPicture("(Movie:https://www.youtube.com/watch?v=abc123)Grandpa sings", new byte[0]);
		StayInTouch main = launch("yes", "carer@family.example").get();
		later(3);	// the first poll finds it
		waitFor("the movie", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent movie = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, movie.getAction());
		assertEquals("https://www.youtube.com/watch?v=abc123", movie.getDataString());
		// Waits for action 4001, which the wait labels the movie's length; the return timer counts
		// from here.
		waitFor("the movie's length", () -> queued(4001));
		String shown = title(main);
		// With the length unknown the wait is 60 s plus a minute, 120 s in all: at 119 s nothing
		// has started and the same picture is up; three more seconds pass 120.
		later(119);	// length unknown: 60 s, plus a minute
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertEquals(shown, title(main));
		later(3);
		// The app brings itself back to the front with an intent for StayInTouch, and the
		// slideshow has moved to another picture.
		Intent back = shadowOf(main).getNextStartedActivity();
		assertEquals(StayInTouch.class.getName(), back.getComponent().getClassName());
		assertNotEquals(shown, title(main));
	}

	@Test
	public void carerSkypeButtonCallsTheCarer()
	{
		// Set before launch, so the button is visible from the start without any push.
		app.getSharedPreferences("StayInTouch", 0).edit().putString("CallSkypename", "carer.sue").commit();
		StayInTouch main = launch("yes", "carer@family.example").get();
		View button = main.findViewById(R.id.CarerSkypeButton);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals("skype:carer.sue?call", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void carerIsRemindedWhenTheNewestPictureIsOld() throws Exception
	{
		launch("yes", "carer@family.example");
		// Six days in milliseconds is 6 × 86,400,000 = 518,400,000 before now.
		long sixDaysAgo = System.currentTimeMillis() - 6 * 86400000L;
		// Backdates every seeded picture so the newest one is old enough to trigger the reminder.
		for (File jpg : photos.listFiles((d, n) -> n.endsWith(".jpg")))
			jpg.setLastModified(sixDaysAgo);
		// 300 s lets the timer that checks picture ages run at least once.
		later(300);
		waitFor("the reminder", () -> !Backend.outbox.isEmpty());
		Backend.Mail mail = Backend.outbox.get(0);
		assertEquals("carer@family.example", mail.to());
		assertTrue(mail.subject().contains("would surely appreciate a photo"));
	}

	@Test
	public void pushRegistrationIsStoredPostedKeptAndPinged() throws Exception
	{
		tablet();	// [4013] registered and the server got the id
		// The registration id is kept in settings; this backend hands out ids that begin with
		// "gcm-".
		String id = StayInTouch.getSettings().getStringSettings("registration_id", "");
		assertTrue(id.startsWith("gcm-"));
		assertTrue(queued(4013));	// the empty id first reported retries
		later(10);
		waitFor("the retry", () -> !queued(4013));
		assertEquals(id, StayInTouch.getSettings().getStringSettings("registration_id", ""));	// stored id is OK: kept
		// lastCall stays 0 until the first ping, and the ping timer has not fired yet.
		assertEquals(0, StayInTouchGCM.lastCall);
		later(280);
		assertTrue(StayInTouchGCM.lastCall > 0);	// [4017] noted its first ping, and pings again in 300 s
		assertTrue(queued(4017));
		StayInTouchGCM.lastCall -= 3 * 60 * 1000;	// the host's part: app code reads the real clock, which later() doesn't move
		later(300);
		Intent push = null;
		// Polls for up to 500 × 20 ms = 10 s, idling each time so the push reply on a background
		// thread can reach the receiver; the sleep sits in the update clause.
		for (int i = 0; i < 500 && push == null; i++, Thread.sleep(20))
		{
			idle();
			push = shadowOf(app).getNextStartedService();
		}
		assertEquals("tickle", push.getStringExtra("message"));	// GCMtickle reached the server, which pushed back
	}

	@Test
	public void mcryptRoundTripsAndRefusesWhatIsNotItsHex()
	{
		// Includes a line break and non-ASCII characters, so multibyte text must survive the round
		// trip.
		String text = "Message from: Sue\nGrüße, café ✓";
		String hex = AgeingLib.encrypt(text);
		// Output is lowercase hex in groups of 32 characters, which is 16 bytes per cipher block.
		assertTrue(hex.matches("([0-9a-f]{32})+"));
		assertEquals(text, AgeingLib.decrypt(hex));
		// Text that is not hex decrypts to the empty string and does not throw.
		assertEquals("", AgeingLib.decrypt("Hello Grandma"));
		assertEquals("", AgeingLib.decrypt("0123456789abcdef"));	// hex, but no block of this cipher
		assertEquals("", AgeingLib.encrypt(""));
		assertEquals("", AgeingLib.decrypt(""));
	}

	@Test
	public void timeActionQueueFiresInTimeOrderWhenDueOneAtATime()
	{
		// Sets the static context and registers a receiver on "grandmaMessage" that records the
		// code of each fired action in order.
		StayInTouch.context = app;
		List<Integer> fired = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i)
			{
				fired.add(((TimeActionParcel) i.getParcelableExtra("ta")).taFromParcel(i).getAction());
			}
		}, new IntentFilter("grandmaMessage"));
		TimeActionQueue queue = new TimeActionQueue(10);
		// In each TimeAction the first number is the delay in seconds and the second the action
		// code, as the firing times below show.
		queue.add(new TimeAction(4, 1, ""));	// not ready: kept, nothing fires
		StayInTouch.ready = true;
		queue.add(new TimeAction(30, 3, ""));
		queue.add(new TimeAction(10, 2, ""));
		queue.add(new TimeAction(20, 9, ""));
		queue.add(new TimeAction(25, 9, ""));
		// remove drops every pending action with this code, so both 9s go, at 20 s and 25 s;
		// likewise the 7 at 50 s.
		queue.remove(9);
		queue.add(new TimeAction(50, 7, "deafTxt " + AgeingLib.encrypt("no line break")));
		queue.remove(7);
		// Trace: at 3 s nothing fires, at 4 s action 1, and by 30 s action 2 (10 s) and action 3
		// (30 s), in time order.
		later(3);
		assertEquals(List.of(), fired);
		later(1);
		assertEquals(List.of(1), fired);
		later(26);
		assertEquals(List.of(1, 2, 3), fired);
		StayInTouch.ready = false;
		// Negative delays are already due, but with ready false they stay queued.
		queue.add(new TimeAction(-2, 4, ""));
		queue.add(new TimeAction(-1, 5, ""));
		StayInTouch.ready = true;
		// Adding null adds nothing but runs a pass; only one due action is sent per pass, so one
		// remains until idle runs the next pass.
		queue.add(null);
		assertEquals(1, queue.actionQueue.size());	// one sent per pass, the other on the next
		idle();
		assertEquals(List.of(1, 2, 3, 4, 5), fired);
	}

	@Test
	public void pollingReturnDownloadsOnlyTheFirstPictureOfAnAnswerAndNothingFor999() throws Exception
	{
		launch("yes", "carer@family.example");
		byte[] jpeg = app.getResources().openRawResource(R.drawable.pic01).readAllBytes();
		postPicture("First", jpeg);
		postPicture("Second", jpeg);
		// A 999 answer means nothing to fetch, so no file appears.
		new PollingReturn(new TimeAction(0, 1023, "999"));
		idle();
		assertFalse(new File(photos, "100.jpg").exists());
		// The answer is a count, then inc=number and an encrypted title for each picture,
		// separated by *; only the first entry (100) is downloaded.
		new PollingReturn(new TimeAction(0, 1023, "1*inc=100title=" + AgeingLib.encrypt("First") + "*inc=101title=" + AgeingLib.encrypt("Second") + "*"));
		waitFor("the download", () -> "First".equals(AgeingLib.readTextFile(new File(photos, "100.txt")).trim()));
		assertTrue(new File(photos, "100.jpg").exists());
		assertFalse(new File(photos, "101.jpg").exists());
		// After the download the tablet has 100 deleted on the server, so the polling answer then
		// starts with 101.
		waitFor("100 deleted on the server", () -> {
			try { return server("checkforpolling&androidid=" + TABLET_ID, null).startsWith("1*inc=101title="); }
			catch (Exception e) { throw new AssertionError(e); }
		});
		Backend.stop();	// both picture servers fail: the server keeps its copy
		// get() blocks until the task ends, so the failed download has finished before the backend
		// starts again.
		new PictureDownloadAsync().execute("101").get();
		Backend.start();
		idle();
		// Waits for any web calls still running, so the check below sees the server after the
		// tablet gave up.
		endWebCalls();
		assertTrue(server("checkforpolling&androidid=" + TABLET_ID, null).startsWith("1*inc=101title="));
	}

	@Test
	public void userEmailsStoreReplaceAndLookUp() throws Exception
	{
		launch("yes", "carer@family.example");
		UserEmails emails = new UserEmails();
		assertNull(emails.getCarerEmailPassword());
		// The email is trimmed and lowercased and the password trimmed, stored as "email
		// password:"; the first store returns 1.
		assertEquals(1, emails.storeEmailPassword(" Tom@Family.example ", "Pw1 "));
		assertEquals("tom@family.example Pw1:", StayInTouch.getSettings().getStringSettings("emailpassword", ""));
		// The same email with a different password replaces the entry instead of adding one.
		emails.storeEmailPassword(" Tom@Family.example ", "pw1 ");
		emails.storeEmailPassword("carer@family.example", "12345");
		assertEquals("pw1", emails.getPassword("tom@family.example"));
		assertEquals("12345", emails.getCarerEmailPassword());
		emails.storeEmailPassword("tom@family.example", "pw2");
		assertEquals("pw2", emails.getPassword("tom@family.example"));
		assertEquals("12345", emails.getCarerEmailPassword());
		// split with limit -1 keeps trailing empty parts, so the count of "tom@" is exact: one
		// entry left after three stores.
		assertEquals(1, StayInTouch.getSettings().getStringSettings("emailpassword", "").split("tom@", -1).length - 1);
		assertNull(emails.getPassword("nobody@family.example"));
		// Emails each stored address, tom and the carer, which makes two, each with a login link
		// built from its own password.
		emails.emailAllFriends("Send Grandma a photo");
		waitFor("an email to each", () -> Backend.outbox.size() == 2);
		assertTrue(Backend.outbox.stream().anyMatch(m -> m.to().equals("tom@family.example")
				&& m.body().endsWith("https://www.carehub.example/webtest/ageinghandler.php?do=LoginByEmail&password=pw2&username=tom%40family.example")));
	}
}
