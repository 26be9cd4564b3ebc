/*
 * Wraps Google Cloud Messaging registration and a periodic server tickle. start must run first: it
 * takes the app context, checks Google Play Services and creates the shared static gcm client.
 * register reads the stored registration id and queues a GCM_RESISTRATION_ID action with it. When
 * no id is usable, it registers in a background task that saves the new id and app version to the
 * settings and posts the id to the server. unregister clears the id through the same queued
 * action, and ping uses the static lastCall to decide whether a tickle request is due.
 */
package com.obvania.stayintouch4;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvania.stayintouchexq.TimeAction;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

// google cloud messaging for ageing app

public class StayInTouchGCM {

    public static final String EXTRA_MESSAGE = "message";
    /**
     * Settings keys. The registration id is stored together with the app version code it was
     * obtained under, so an app update invalidates it.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static boolean debug= true;
    private final static String TAG="StayInTouchGCM";
    AtomicInteger msgId = new AtomicInteger();
    /**
     * Static and shared by all instances. The background tasks create it themselves when start has
     * not.
     */
    public static GoogleCloudMessaging gcm;
    String registrationId="";
    Context context=null;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Milliseconds from System.currentTimeMillis. Zero means unset, and ping then starts the clock
     * at the current time.
     */
    public static long lastCall=0;	//unix time last ping was called
    /**
     * Two minutes: 2 * 60 * 1000 = 120,000 ms.
     */
    public static final long pingIntervalms=2 * 60 * 1000;	//ping interval in milli seconds for google cloud messaging

    private static void Logd(String s){

    }


    public StayInTouchGCM() {      //constructor
        Logd(String.format("%s", "constructor of StayInTouchGCM()"));
    }

    /**
     * Returns a status text rather than a flag; success is only the string "got past
     * checkPlayServices(OK)".
     */
    public String start(){
        String ret="not OK";
        context=StayInTouch.getContext();

        Logd(String.format("start Google Cloud Messaging StayInTouchGCM.start()%s",context.toString()));

        if (checkPlayServices()) {
            Logd(String.format("got past checkPlayServices(OK);"));
            // If this check succeeds, proceed with normal processing.
            // Otherwise, prompt user to get valid Play Services APK.
            gcm = GoogleCloudMessaging.getInstance(context);

            ret="got past checkPlayServices(OK)";
        }else {
            Logd(String.format("Not got past checkPlayServices(nogo );"));
            ret="No Google Play Services";
        }

        return ret;


    }


    /**
     * The stored id is queued even when it is empty, so the poll side always receives the current
     * state. A fresh registration follows only for an empty id, and onPostExecute queues its
     * result again.
     */
    public void register(String senderId) {

        //get the stored registration Id
        registrationId = getStoredRegistrationId(context);
        //update it on poll side
        StayInTouch.addActionQueueUnique(new TimeAction(0, TimeAction.GCM_RESISTRATION_ID, registrationId));
        Logd(String.format("registrationId = >%s< length = %d", registrationId, registrationId.length()));


        //register in background only when no id is stored
            if (registrationId.length() <= 0) {
                registerInBackground(senderId);
            }

     }
    private void registerInBackground(final String senderId){
    	Logd(String.format("registerInBackground(final String senderId)=%s",senderId));
    	
    	 new AsyncTask<Void,Void,String>(){


              @Override
              protected String doInBackground(Void... params) {

            	  Logd(String.format( " doInBackground(Void... params)senderId = %s)",senderId));

                  String regId = "";

                  try{

                      Logd( String.format("before teh gcm == nulltrest" ));
                      if (gcm == null) {
                          Logd(String.format("a if (gcm == null)" ));

                          gcm = GoogleCloudMessaging.getInstance(context);
                          Logd(String.format("gcm = %s ", gcm.toString() ));
                      }


                      Logd(String.format("about to gcm.register(senderId) regId=%s SenderId = %s gcm = %s",regId,senderId,gcm.toString() ));

                      // gcm.register blocks on the network, so it runs in doInBackground. On
                      // success, the id and the current version code are saved before the server
                      // is told.
                      regId = gcm.register(senderId);

                      Logd(String.format("Device registered, registration ID=%s", regId));
                      StayInTouch.getSettings().putSettings(PROPERTY_REG_ID, regId);

                      //Persist the app version the registration ID belongs to
                      int appVersion = getAppVersion(context);
                      StayInTouch.getSettings().putSettings(PROPERTY_APP_VERSION, appVersion);


                      //post the registration id to the server
                      String url = String.format("http://www.photoserver.example/webtest/StayInTouchGCM.php?do=register&androidid=%s&registrationsId=%s", StayInTouch.getAndroidid(), regId);
                      Logd(String.format("GCMRegistrar.url->%s", url));
                      if (regId.length() > 0) {
                          // The second WebCall parameter is the post-execute code
                          // AgeingLib.GCMREGISTER_PostExecute, where the tickle passes 0.
                          new WebCall().execute(url, String.format("%d", AgeingLib.GCMREGISTER_PostExecute));
                      }
                  }catch(Exception ex){

                      // regId keeps the value it had reached when the exception was thrown. It is
                      // empty if register failed and holds the new id if a later step failed;
                      // either way onPostExecute queues it.
                      Logd( String.format("Error :%s", ex.getMessage() ));
                      // If there is an error, don't just keep trying to register.
                      // Require the user to click a button again, or perform
                      // exponential back-off.
                  }
                  return regId ;
              }
              @Override
                  protected void onPostExecute(String regId) {
                  //callback actiontag registered with result
                  Logd( String.format(" onPostExecute(String regId = %s)",regId ));
                  TimeAction ta=new TimeAction(0,TimeAction.GCM_RESISTRATION_ID,regId);
                  StayInTouch.addActionQueueUnique(ta);
              }
          }
           .execute(null, null, null);

      }


    public void unregister(){
    	 new AsyncTask<Void,Void,String>(){
               @Override
               protected String doInBackground(Void... params) {
                   try {
                       if (gcm == null) {
                           Logd(String.format( "a if (gcm == null) {" ));

                           gcm = GoogleCloudMessaging.getInstance(context);
                       }
                       gcm.unregister();



                   }catch(IOException ex){
                       Logd( String.format("err in unregister%s", ex.getMessage() ));
                       // A failed unregister returns null, so onPostExecute queues nothing.
                       // Success returns an empty string.
                       return null;

                   }




                  return "";
              }
               @Override
               protected void onPostExecute(String regId) {
                   //callback, unless the unregister failed
                   if (regId == null) return;
                   // Queues the same action type as register, with an empty id.
                   TimeAction ta=new TimeAction(0,TimeAction.GCM_RESISTRATION_ID,"");
                   StayInTouch.addActionQueueUnique(ta);
               }
        }.execute(null, null, null);
    }





    private String getStoredRegistrationId(Context context) {
        // If result is empty, the registration has failed.
        String registrationId = StayInTouch.getSettings().getStringSettings(PROPERTY_REG_ID,"");

        if (registrationId.isEmpty()) {
            Logd("Registration not found in prefs.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion =StayInTouch.getSettings().getIntSettings(PROPERTY_APP_VERSION);
        int currentVersion = getAppVersion(context);
        // A version change stores the new version and reports no id, so register makes a new
        // registration. The old id stays in the settings until a new registration overwrites it.
        if (registeredVersion != currentVersion) {
            StayInTouch.getSettings().putSettings(PROPERTY_APP_VERSION, currentVersion);
            Logd("App version changed.");
            return "";
        }

        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            Logd(String.format( "getAppVersion v = %s",packageInfo.versionCode));

            // versionCode is the integer version from the package manifest. A
            // NameNotFoundException for the app's own package is rethrown as an unchecked
            // RuntimeException.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * Returns true exactly when no tickle is sent, that is, while at most one interval has passed
     * since lastCall. For example, with lastCall 1,000,000 and now 1,100,000, 100,000 ms have
     * passed, so it logs a 100 second wait and returns true. At now 1,130,000 the 120,000 ms
     * interval is exceeded, so the GCMtickle request is sent and it returns false. This method
     * sets lastCall only when it is zero.
     */
    public boolean ping(){
    	boolean ret=false;
    	long now=System.currentTimeMillis();
    	if (StayInTouchGCM.lastCall==0){ StayInTouchGCM.lastCall=now;	}
    	long t=((now-StayInTouchGCM.lastCall)/1000);
    	
    	if (now > (StayInTouchGCM.lastCall + StayInTouchGCM.pingIntervalms) ) {
                 String url =String.format("http://www.photoserver.example/webtest/ageinghandler.php?do=GCMtickle&androidid=%s", StayInTouch.getAndroidid());
                 Logd(String.format( "ping url = %s",url));
                new WebCall().execute(url,String.format("%d", 0));
 	}	else{
    		Logd(String.format( "seconds wait for ping = %d",t));

    		if (now > (StayInTouchGCM.lastCall + (2*StayInTouchGCM.pingIntervalms))){
                //nothing for two intervals, ping failed
                Logd(String.format( "ping Failed!"));

        }else {
            ret = true;
        }
    	}
    	return ret;
    	
    }


    /**
     * context must be an Activity, because both failure paths cast it. A user-recoverable problem
     * shows the Play Services error dialog with request code 9000, and any other failure logs and
     * finishes the activity. Either way it returns false, and start then skips creating the
     * client.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                ((Activity)context).finish();
            }
            return false;
        }
        return true;
    }




}
