/*
 * Applies a settings snapshot, received as an encrypted string, to the shared "StayInTouch"
 * preferences. The constructor drops the first character, decrypts the rest and deletes
 * checkin2.txt. It then resets eight boolean flags to false and splits the text on "zzxzz" into
 * key=value pairs. Each known key maps onto one preference through putPref, which stores the value
 * encrypted, or putBool, which stores true only for "1". Unknown keys are ignored, and an empty
 * input changes nothing.
 */
package com.obvania.stayintouch4;

import android.content.Context;
import android.content.SharedPreferences;

class AgeingManageSettings {
	  private static final String TAG = "AgeingManageSettings";
	  private void Logd(String s) {
	  }

	public AgeingManageSettings(String checkin)  {
	    // An empty string leaves the preferences untouched. Otherwise its first character is
	    // discarded before decryption.
	    if (checkin.length() > 0) {
	    	String checkin2 = AgeingLib.decrypt(checkin.substring(1));
		      Logd(String.format("checkin2 clear %s", checkin2));

	      AgeingLib.deleteTxtFile("/androidtelehealth/checkin2.txt");
	    	SharedPreferences.Editor editor = StayInTouch.getContext().getSharedPreferences("StayInTouch", Context.MODE_PRIVATE).edit();
			// The flags are cleared first, so any flag missing from the snapshot ends up false
			// rather than keeping its old value.
			editor.putBoolean("sendCrashReport", false);
			editor.putBoolean("OpenForChat", false);
			editor.putBoolean("AppsButtonVisible", false);
			editor.putBoolean("HelpButtonVisible", false);
			editor.putBoolean("PillsButtonVisible", false);
			editor.putBoolean("emailsVisible", false);
			editor.putBoolean("buzzAtPillTime", false);
			editor.putBoolean("BloodGlucoseCheckbox", false);
			
	    	String[] temp = checkin2.split("zzxzz");
	    	for (int i = 0; i < temp.length; i++) {
	    		// The -1 limit keeps an empty value, so "phone=" yields ["phone", ""] and stores
	    		// an encrypted empty string.
	    		String[] t2 = temp[i].split("=", -1);
	    		if (t2[0].equals("uemail")) {
	  			        String uemail = AgeingLib.encrypt(t2[1]);
				        editor.putString("OldEmail", uemail);
	  			    }
	    		putPref("name", t2, "OldName", editor);
	    		putPref("phone", t2, "PhoneNumber", editor);
	    		// A password of "*****" is treated as a mask and leaves OldPassword as it was.
	    		if (t2[0].equals("uemailpassword")&& ! t2[1].equals("*****")) {
	    			putPref("uemailpassword", t2, "OldPassword", editor);
	    		} 
	    		putPref("bgvhi", t2, "BloodGlucoseVeryHighValue", editor);
	    		putPref("bghi", t2, "BloodGlucoseHighValue", editor);
	    		putPref("bglo", t2, "BloodGlucoseLowValue", editor);
	    		putPref("bgvlo", t2, "BloodGlucoseVeryLowValue", editor);
	    		// For "uemail" this writes the same encrypted value to OldEmail that the branch
	    		// above already wrote.
	    		putPref("uemail", t2, "OldEmail", editor);	    		
	    				
    			
	    		putBool("a", t2, "sendCrashReport", editor);
	    		putBool("b", t2, "OpenForChat", editor);
	    		putBool("c", t2, "AppsButtonVisible", editor);
	    		putBool("d", t2, "HelpButtonVisible", editor);
	    		putBool("e", t2, "PillsButtonVisible", editor);
	    		putBool("f", t2, "emailsVisible", editor);
	    		putBool("g", t2, "buzzAtPillTime", editor);
	    		putBool("j", t2, "BloodGlucoseCheckbox", editor);
	    		putPref("SleepTime", t2, "SleepTime", editor);
          putPref("WakeUpTime", t2, "WakeUpTime", editor);
          putPref("PictureNumber", t2, "PictureNumber", editor);
    		}
	  	      // commit() writes synchronously, so the new values are persisted by the time the
	  	      // constructor returns.
	  	      editor.commit();
	    }
	}
	
	
	/**
	 * Every pair is offered to every keyword. The encrypted value is written under prefName only
	 * when the pair's key equals keyword exactly.
	 */
	private void putPref(String keyword, String[] t2, String prefName, SharedPreferences.Editor editor) {
  	  if (t2[0].equals(keyword)) {
        Logd(String.format("pref %s %s %s", keyword, t2[1], prefName));
			    String uemail = AgeingLib.encrypt(t2[1]);
		       
	          editor.putString(prefName, uemail);
        
  	  }	
	}
	
	
	/**
	 * Only the value "1" gives true. "0", an empty string, "true" and any other text all store
	 * false.
	 */
	private void putBool(String keyword, String[] t2, String prefName, SharedPreferences.Editor editor) {
  	  if (t2[0].equals(keyword)) {
  		editor.putBoolean(prefName, t2[1].equals("1"));
  	  }		
	}

}
