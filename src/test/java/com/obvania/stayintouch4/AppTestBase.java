package com.obvania.stayintouch4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;


import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/**
 * The host's part for the tests: the backend stand-in, a device id, the app's statics as they were
 * at class load and a fresh LocalBroadcastManager (Robolectric keeps statics from one test to the
 * next), the main looper, and the services that Robolectric records but does not run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected static final String TABLET_ID = "tablet0001";
	private static Map<Field, Object> initialStatics;
	protected Application app;

	@Before
	public void cleanStart() throws Exception
	{
		if (initialStatics == null) initialStatics = snapshotStatics();
		for (Map.Entry<Field, Object> e : initialStatics.entrySet())
			e.getKey().set(null, copy(e.getValue()));
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");	// holds the last tests' receivers
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		Backend.start();
		Backend.reset();
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, TABLET_ID);
	}

	/** Lets the test's web calls end in it: a late answer would land in the next test's clean state. */
	@After
	public void endWebCalls() throws InterruptedException
	{
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 750 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++)
			Thread.sleep(20);
	}

	private static Map<Field, Object> snapshotStatics() throws Exception
	{
		Map<Field, Object> statics = new HashMap<>();
		ClassLoader loader = AppTestBase.class.getClassLoader();
		File root = new File(loader.getResource("com/obvania/stayintouch4/StayInTouch.class").toURI()).getParentFile().getParentFile();
		for (File pkg : root.listFiles())
			for (File f : pkg.listFiles())
			{
				String name = f.getName();
				if (!name.endsWith(".class") || name.startsWith("R$") || name.equals("R.class")) continue;
				Class<?> c = Class.forName("com.obvania." + pkg.getName() + "." + name.replace(".class", ""), true, loader);
				for (Field field : c.getDeclaredFields())
				{
					int m = field.getModifiers();
					if (!Modifier.isStatic(m) || Modifier.isFinal(m) || field.isSynthetic()) continue;
					field.setAccessible(true);
					statics.put(field, copy(field.get(null)));
				}
			}
		return statics;
	}

	private static Object copy(Object value)
	{
		return value instanceof Object[] ? ((Object[]) value).clone()
				: value instanceof char[] ? ((char[]) value).clone() : value;
	}

	/** Launches the app as the launcher does; grandma "yes" or "no" (null: a new install), the tablet's carer email. */
	protected ActivityController<StayInTouch> launch(String grandma, String carerEmail)
	{
		SharedPreferences.Editor prefs = app.getSharedPreferences("StayInTouch", 0).edit();
		if (grandma != null) prefs.putString("Grandma", grandma);
		if (carerEmail != null) prefs.putString("CarerEmail", AgeingLib.encrypt(carerEmail));
		prefs.commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(StayInTouch.class, launch).setup();
	}

	/** Opens the activity that the given one started last, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Runs what is due on the main looper. */
	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the clock on, running the TimeAction queue's timers on the way. */
	protected static void later(int seconds)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Idles the main looper until the condition holds: web calls answer on background threads. */
	protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			idle();
			runStartedServices();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
			Thread.sleep(20);
		}
	}

	/** Robolectric only records startService: run GcmIntentService on what the receiver handed it. */
	protected void runStartedServices()
	{
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
		{
			GcmIntentService service = Robolectric.buildService(GcmIntentService.class, intent).create().get();
			service.onHandleIntent(intent);
		}
	}
}
