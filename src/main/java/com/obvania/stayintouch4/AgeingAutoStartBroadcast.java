/*
 * Receives a broadcast and launches the StayInTouch activity in a new task, passing extras that
 * mark a boot start, carry the received action and set a fixed START_JB action.
 */
package com.obvania.stayintouch4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AgeingAutoStartBroadcast extends BroadcastReceiver{
  static final String TAG = "AgeingAutoStartBroadcast";
  private void Logd(String s) {
  }

  @Override
  public void onReceive(Context context, Intent intent) {

		  String s1 = intent.getAction();
			Intent ai = new Intent(context,StayInTouch.class);
			// NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP
			// brings an existing instance to the front instead of stacking another.
			ai.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ai.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			final Bundle bundlea = new Bundle();
			bundlea.putInt("FromBoot", 1);
			bundlea.putString("action1", s1);

			bundlea.putString("action", "com.obvania.stayintouch.START_JB");
			ai.putExtras(bundlea);
			context.startActivity(ai);
	  Logd("Autostart OK");
  }

 }
