/*
 * Seeds the androidtelehealth folder on external storage with starter data, but only when check's
 * mkdirs call reports that it just created the familyphotos directory. After that directory
 * exists, later calls write nothing. initialize passes WebCall an account-setup URL built from the
 * device's android id, then replaces appstemp.txt and pills.txt with built-in text.
 */
package com.obvania.stayintouch4;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class InitializeDiskFiles {

	static final String TAG = "InitializeDiskFiles";

	/**
	 * Resolved when the object is constructed, from the external storage directory at that moment.
	 */
	private File mFileRoot = new File(Environment
			.getExternalStorageDirectory(), "/androidtelehealth/familyphotos");

	private void Logd(String toLog) {
	}

	public void check(){
		
        Logd(String.format("in checkInitializeDiskFiles"));
        
		// mkdirs returns false if the directory already exists or cannot be created, and in both
		// cases no files are written.
		if (mFileRoot.mkdirs()){
			try {
		        Logd(String.format("maddirs())))"));
				initialize(mFileRoot);
		        Logd(String.format("in InitializeDiskFiles"));
			}
			catch (Exception e){
		        // Failures are logged and printed, not rethrown. The directory already exists by
		        // then, so a failed setup is not retried by later checks.
		        Logd(String.format("problem in checkInitializeDiskFiles"));
				e.printStackTrace();
			}

		}
	}

	private void initialize(File fileRoot) throws Exception {

        Logd(String.format("initializeDiskFiles(File fileRoot=%s",fileRoot.toString()));

        String url = "http://www.telecare-server.example/webtest/ageinghandler.php?do=SetupAccount&androidid=" + StayInTouch.getAndroidid();
        new WebCall().execute(url,"0");
        
		File f = new File(Environment.getExternalStorageDirectory(), "/androidtelehealth/appstemp.txt");

		// Entries are joined with the marker "zzzzz", and the whole string is written as one file.
		String s = "14"
        		+ "zzzzz"
	        	+  "skype" + "zzzzz"
	        	+  "chat to family and friends" + "zzzzz"
	        	+  "aldiko" + "zzzzz"
	        	+  "read books" + "zzzzz"
	        	+  "alarm clock" + "zzzzz"
	        	+  "alarm clock" + "zzzzz"
	        	+  "http://www.youtube.com/watch?v=81AX_LSKrCk" + "zzzzz"
	        	+  "Juan Diego Flores sings La Cenerentola" + "zzzzz"
	        	+  "http://www.youtube.com/watch?v=OV-ZfCWM3qo" + "zzzzz"
	        	+  "YouTube Elena Garanca sings Carmen" + "zzzzz"
	        	+  "market" + "zzzzz"
	        	+  "Market buy more and more"
	        	+  "apps" + "zzzzz"
	        	+  "reuters news" + "zzzzz"
	        	+  "Reuters Business Updates Hourly" + "zzzzz"
	        	+  "email" + "zzzzz"
	        	+  "check the email" + "zzzzz"
	        	+  "http://www.healthlinks.example" + "zzzzz"
	        	+  "Wound Follow Up" + "zzzzz"
	        	+  "http://www.tracker.example/web/ALZview.php?WatcherUsername=exampleuser&daysleft=145" + "zzzzz"
	        	+  "Track an Alzheimer wanderer" + "zzzzz"
	        	+  "on"
	        	+  "track" + "zzzzz"
	        	+  "glucose monitoring every morning" + "zzzzz"
	        	+  "solitaire" + "zzzzz"
	        	+  "patience is a hard thing" + "zzzzz"
	        	+  "http://montreal.en.craigslist.ca/search/sss?query=walker&srchType=A&minAsk=&maxAsk=" + "zzzzz"
	        	+  "CraigsList buy a walker...or a sofa" + "zzzzz"
	        	+  "Crosswords" + "zzzzz"
	        	+  "crosswords on Android" + "zzzzz"
	;	
		
		// Removing the old file first leaves only this text in it afterwards.
		f.delete();
		OutputStream os;

		os = new FileOutputStream(f);

		os.write(s.getBytes());
		os.flush();
		os.close();
		
		f = new File(Environment.getExternalStorageDirectory().toString(), "/androidtelehealth/pills.txt");

		// Pill settings are key=value pairs separated by "}". num=2 matches the two indexed
		// groups, pilltime0 to pillnote0 and pilltime1 to pillnote1.
		s = "num=2}pilldata}email=patient@mail.example}pilltime0=08:00}pillcount0=2}pillnote0=blood thinner, water pills}pilltime1=21:00}pillcount1=1}pillnote1=nighttime pill}}";
		
		f.delete();

		os = new FileOutputStream(f);

		os.write(s.getBytes());
		os.flush();
		os.close();

	}
}
