/*
 * Sends an email off the UI thread. doInBackground hands its first five string parameters, in
 * order, to AgeingLib.sendEmail, so execute needs at least five of them. onPostExecute does not
 * use the returned string.
 */
package com.obvania.stayintouch4;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

class SendEmailCall extends AsyncTask<String, String, String>  {
    static final String TAG="SendEmailCall";
     static boolean debug=false;
    
	Context context=null;

    @Override
	protected void onPreExecute() {
		context=StayInTouch.getContext();
		super.onPreExecute();
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		//get the incoming parameter
		 
		if(debug){Log.d(TAG,String.format( "in do in backgrtound %s %s",params[0],params[1]));}
		
		AgeingLib.sendEmail(params[0],params[1],params[2],params[3],params[4]);
	
		return "toodleooo";
		
	}

	 @Override
	protected void onProgressUpdate(String... progress) {
	}

	@Override
	protected void onPostExecute(String gotFromDoInBkgnd) {
	
		
	}

 }
