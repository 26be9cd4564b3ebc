package com.obvania.stayintouch4;

import android.util.Log;

import com.obvania.settings.Settings;

import java.util.Calendar;

public class NightTime {

	static boolean debug = false;

	static String TAG = "NightTime";
	
	/**
	 * Read once at class load, so StayInTouch's settings must exist before NightTime is first
	 * touched.
	 */
	static Settings settings = StayInTouch.getSettings();
	
	String mNight = null;
	String mWake = null;
	
	public void setNightTime() {
		
		// Stored times are encrypted. The defaults are encrypted too, so both take the same
		// decrypt path. The defaults are 21:30 to 07:30.
		mNight = AgeingLib.decrypt(settings.getString("SleepTime", AgeingLib.encrypt("21:30"))).trim();
		mWake = AgeingLib.decrypt(settings.getString("WakeUpTime", AgeingLib.encrypt("07:30"))).trim();
			
		if (debug) {
			Log.d(TAG, String.format("setNightTime %s -> %s",mNight,mWake));
		}		
	}
	
	public boolean isItNight() {
		if (debug) {
			Log.d(TAG, String.format("isItNight %s -> %s",mNight,mWake));
		}		
		
		boolean night = true; // with NoPictures set it always counts as night
		if (!settings.getBooleanSettings("NoPictures")) {
			if (mNight == null) {
				setNightTime();
			}
			// Equal sleep and wake times act as a flag that disables night.
			if (mNight.equals(mWake)) {
				night = false; // special flag that prevents a switch from coming
			} else {
				Calendar n = hhmmToCalendar(mNight);
				Calendar w = hhmmToCalendar(mWake);
	
				final Calendar c = Calendar.getInstance(); // user local time
				// then compare it to night and day times
	
				if ((n.compareTo(w) == 1)) { // cover it if day changes
					// only the hours after midnight belong to the next day
					if (c.compareTo(w) < 0) {
						c.add(Calendar.DAY_OF_YEAR, 1);
					}
					w.add(Calendar.DAY_OF_YEAR, 1);
				}
	
				int a = c.compareTo(n);
				int b = c.compareTo(w);
	
				if (debug) {
					Log.d(TAG, String.format("n %s ",n.toString()));
				}
				if (debug) {
					Log.d(TAG, String.format("w %s ",w.toString()));
				}
				if (debug) {
					Log.d(TAG, String.format("c %s ",c.toString()));
				}
				if (debug) {
					Log.d(TAG, String.format("a = %d b = %d ",a,b));
				}
				
				// A sum of 0 means c is strictly after n and strictly before w. Exactly at n, a=0
				// and b=-1, so it is not night.
				if (a + b != 0) {
					night = false;
				}
			}
		}
		return night;
	}
	
	private Calendar hhmmToCalendar(String str) {
		// Expects "HH:mm". A value without ':' throws ArrayIndexOutOfBoundsException at split[1].
		String[] split = str.split(":");

		// Keeps today's date and the current seconds and milliseconds; only hour and minute are
		// set.
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.HOUR_OF_DAY, AgeingLib.toInt(split[0]));
		cal.set(Calendar.MINUTE, AgeingLib.toInt(split[1]));

		if (debug) {
			Log.d(TAG, String.format("hhmmToCalendar %s %s ",split[0],split[1]));
		}
		return cal;
	}
}
