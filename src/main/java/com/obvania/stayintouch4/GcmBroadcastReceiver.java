package com.obvania.stayintouch4;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	final static String TAG = "GcmBroadcastReceiver";

	private static void Logd(String toLog) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Logd(String.format("GcmBroadcastReceiver called >%s<",context.getPackageName()));
		
	    // Explicitly specify that GcmIntentService will handle the intent.
	    ComponentName comp = new ComponentName(context.getPackageName(),
	            GcmIntentService.class.getName());
	    // Start the service, keeping the device awake while it is launching.
	    
	    AgeingLib.dumpIntent(TAG, intent);

	    // startWakefulService holds a wake lock until GcmIntentService calls completeWakefulIntent
	    // with this same intent. The component is set on the incoming intent so its extras reach
	    // the service unchanged.
	    startWakefulService(context, intent.setComponent(comp));

	    // Marks the ordered broadcast as handled.
	    setResultCode(Activity.RESULT_OK);
	}
}
