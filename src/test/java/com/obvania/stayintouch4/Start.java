/*
 * Starts the app from its launcher intent and follows each activity the previous one started until
 * one starts nothing, then lets queued main-looper work and started services run once. It prints
 * the visible text of that last screen and every email the backend holds, then stops the backend.
 */
package com.obvania.stayintouch4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

/** The README's start: launches the app in its host as Android does and prints what the screen shows. No test. */
public class Start extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(StayInTouch.class, launch).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Each activity is built from the exact intent that started it, so extras and actions
		// carry over the way they would on a device.
		while (next != null)
		{
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			next = shadowOf(activity).getNextStartedActivity();
		}
		// The condition is true at once, so this runs one idle and one pass of started services
		// and returns without waiting.
		waitFor("the app's first calls", () -> true);
		System.out.println("\n=== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ") ===");
		print(activity.getWindow().getDecorView());
		System.out.println("=== backend outbox: " + Backend.outbox.size() + " email(s) ===");
		for (Backend.Mail mail : Backend.outbox)
			System.out.println("To " + mail.to() + ": " + mail.subject() + "\n" + mail.body());
		Backend.stop();
	}

	private static void print(View view)
	{
		// A hidden or gone view returns before its children are visited, because they cannot be
		// seen either.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
