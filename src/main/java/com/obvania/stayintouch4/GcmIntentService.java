/*
 * Handles each wakeful intent from GcmBroadcastReceiver on the IntentService worker thread and
 * calls completeWakefulIntent before each of its two returns. If the shared GCM client throws
 * while classifying the intent, the raw intent URI is saved through ManageDeafMessage and an
 * AutoStart broadcast is sent. Otherwise a "gcm" message calls gcmDelayedReset, records its
 * arrival time and queues a GCM_MESSAGE TimeAction. When the app is not in the foreground, it also
 * saves the intent and broadcasts AutoStart with the message and payloadType, unless the message
 * is "tickle" or its decrypted text contains "toast!". Send-error and deleted types go to
 * sendNotification, and the plain message type waits about 25 seconds and logs.
 */
package com.obvania.stayintouch4;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvania.stayintouchexq.TimeAction;

/**
 * Handles incoming GCM messages. The message arrives encrypted; decrypting
 * on the client happens here.
 */
public class GcmIntentService extends IntentService {
    static final String TAG = "GcmIntentService";

    private static void Logd(String toLog) {
    }

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public GcmIntentService() {
    	
        super("GcmIntentService");
        Logd(String.format("%s","GcmIntentService() started"));
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Logd(String.format("%s","onHandleIntent(Intent intent)"));
        
        AgeingLib.dumpIntent(TAG, intent);
        
        Bundle extras = intent.getExtras();
        
        boolean error = false;
        
        String messageType = "";
        
        try {
        	// Any exception here, not just the null case, takes the save-and-restart path, and no
        	// extras are checked on that path.
        	messageType = StayInTouchGCM.gcm.getMessageType(intent);
        } catch (Exception e) {
        	// get the error when StayInTouch is not actually running because StayInTouchGCM.gcm will be null
        	
        	ManageDeafMessage.write(intent.toUri(Intent.URI_INTENT_SCHEME));
        	// this call makes the command get reloaded when they return to the foreground
        	
        	Logd(String.format("StayInTouch not running exception %s", e));
        	
   		    // Unlike the relaunch below, this broadcast carries no message extras, so the intent
   		    // URI written just above is the only copy of the message.
   		    Intent intentB = new Intent();
   		    intentB.setAction("com.obvania.stayintouch.AutoStart");
   		    sendBroadcast(intentB);
   		    
   		    Logd(String.format("StayInTouch restarted %s",""));
   		    // Releases the wake lock taken by startWakefulService before the early return; without
   		    // it the device would be kept awake.
   		    GcmBroadcastReceiver.completeWakefulIntent(intent);
        	return;
        }

        Logd("Stay-in-Touch is running foreground or not??");
        Logd(String.format("gcm.getMessageType(intent) =%s",messageType));
        
        // An empty bundle or a registration_id extra marks the intent as an error, so only the
        // completion call at the end runs.
        if (extras.isEmpty()) {
        	error = true;
        	Logd(String.format("extras.isEmpty %s", intent.toString()));
        }
        if (intent.getStringExtra("registration_id") != null) {
        	Logd(String.format("registration_id"));
        	error = true;
        }
        
        if (!error) {

            String message = intent.getStringExtra("message");

            String payloadType = intent.getStringExtra("payloadType");

            Logd(String.format("message  =%s payloadtype = %s", message,payloadType));

            // Only this literal type runs the app logic; the other branches compare against
            // GoogleCloudMessaging constants.
            if (messageType.equals("gcm")) {

                StayInTouch.gcmDelayedReset(); // shows it went ok
                
	            StayInTouch.putGCMtime(System.currentTimeMillis());

                
	            Logd(String.format("message type gcm message =%s payloadtype = %s", message,payloadType));
	           
	            // The entry text is payloadType, a space, then the still-encrypted message, e.g.
	            // payloadType "cmd" and message "abc" give "cmd abc"; the time argument is 0.
	            StayInTouch.addActionQueueUnique(new TimeAction(0, TimeAction.GCM_MESSAGE,payloadType + " " + message));
	            
	            String decrypted = AgeingLib.decrypt(message);
	            
	            Logd(String.format("Message44 =  %s", decrypted));
	            
	            boolean foreground = StayInTouch.isForeground();
	            
	            // While the skypeIsUp flag is set, the app counts as foreground, so no relaunch
	            // happens.
	            if (StayInTouch.skypeIsUp) {
	            	foreground = true;
	            	Logd("Skype is Up");
	            }
	            
	            Logd(String.format("In Foreground %b %s and %s", foreground, message, decrypted));
	            if (!foreground) {
	                
		            boolean relaunch;
		            
		            relaunch = true;
		            // Example: message "tickle" leaves relaunch false, so nothing is saved or
		            // broadcast. A decrypted text containing "toast!" has the same effect.
		            if (message.equals("tickle")) {
		                    relaunch = false;
		            }
		            if (decrypted.indexOf("toast!") > -1) {
		                    relaunch = false;
		            }
		            
		            if (relaunch) {
		                    ManageDeafMessage.write(intent.toUri(Intent.URI_INTENT_SCHEME));
		                    // this call makes the command get reloaded when they return to the foreground
		                    
                		    Intent intentB = new Intent();
                		    // Same AutoStart action as the fallback path, but here the message and
                		    // payloadType go along as extras.
                		    intentB.setAction("com.obvania.stayintouch.AutoStart");
                		    intentB.putExtra("message", message);
                		    intentB.putExtra("payloadType", payloadType);
                		    sendBroadcast(intentB);
                		    
                		    Logd(String.format("StayInTouch.getContext().sendBroadcast(intentB); foreground is... %b",foreground));
                		    Logd(String.format("relaunched"));
		            }
	            }
	            
	            Logd(String.format("about to make 3 >%s<", payloadType));

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

                sendNotification("Send error: " + extras.toString());
                
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

                sendNotification("Deleted messages on server: " + extras.toString());
                
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // Five 5000 ms sleeps block this worker thread for about 25 seconds. An interrupt
                // ends only the current sleep, and the loop goes on.
                for (int i = 0; i < 5; i++) {
                    Log.i(TAG, "Working... " + (i + 1)
                            + "/5 @ " + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        
        Logd("GcmBroadcastReceiver.completeWakefulIntent(intent);");
        // Reached for every case except the fallback, error intents included, so the wake lock
        // held since the receiver is released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {
        
        Logd("Notification is...%s,msg");
    }
}
