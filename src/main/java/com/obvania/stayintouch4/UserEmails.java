/*
 * Keeps email-and-password pairs in one settings string under "emailpassword", each entry being
 * the lowercased email, a space, then the trimmed password, with entries joined by colons.
 * storeEmailPassword reads every entry, replaces the one whose email matches or adds a new one,
 * and writes the whole string back. getPassword and emailAllFriends read the same string.
 * checkToBroadcast keeps the last send time under "emailbroadcast" and calls emailAllFriends only
 * once more than the given number of whole days have passed.
 */
package com.obvania.stayintouch4;

import android.net.Uri;
import android.util.Log;

public class UserEmails {
    // emails the stored friends, at most once every few days so they don't get spammed
    private static final String  TAG = "UserEmails";
    private static final boolean debug = true;
    
    public UserEmails(){
    }
    public String getPassword(String email){
        
    	String[] eAndParray = readAllEmailPasswords();
        return searchEandP(email,eAndParray);
   }
    /**
     * Matches on the trimmed, lowercased email plus a space, so "ann@x" does not match a stored
     * "anne@x ..." entry; returns null when no entry matches.
     */
    private String searchEandP(String email,String[] eAndParray){
        for (int i=0;i<eAndParray.length;i++){
            if (eAndParray[i].startsWith(email.trim().toLowerCase()+" ")){
                return pickPassword(eAndParray[i]);
            }
        }
        return null;
    }
   /**
    * Returns the text before the first space, or null for null input or an entry with no space.
    */
   String pickEmail(String emailSpacePassword){
        String email = null;
        if (emailSpacePassword!=null){
            int pos = emailSpacePassword.indexOf(" ");
            if (pos >=0){
            	email = emailSpacePassword.substring(0,pos);
            }
        }
        return email;
    }
      /**
       * Returns everything after the first space, so a password that itself contains spaces comes
       * back whole.
       */
      String pickPassword(String emailSpacePassword){
        String password = null;
        if (emailSpacePassword!=null){
            int pos = emailSpacePassword.indexOf(" ");
            if (pos >=0){
            	password = emailSpacePassword.substring(pos+1);
            }
        }
        return password;
    }
   
   private String[] readAllEmailPasswords(){
	   
	   String emailPasswords = StayInTouch.getSettings().getStringSettings("emailpassword", "");
	   String [] emailsAndPasswords=new String[0];
       // Skipping split on an empty string matters: "".split(":") would give one empty entry
       // instead of none.
       if (emailPasswords.length()>0){
    	   // split drops trailing empty strings, so the trailing colon written by
    	   // storeEmailPassword yields no empty entry.
    	   emailsAndPasswords= emailPasswords.split(":");
       }
       for (int i=0;i< emailsAndPasswords.length;i++){
    	   Log.d(TAG, String.format("e+p= %s", pickEmail(emailsAndPasswords[i])));
       }
       return emailsAndPasswords;
   }
   
   public int storeEmailPassword(String email,String password){
	   String[] ep = readAllEmailPasswords();
	   String   newEp = email.trim().toLowerCase()+" "+password.trim();
	   Log.d(TAG, String.format("new e+p= %s", email.trim().toLowerCase()));

	   // Has one extra slot for the add case. On a replace, that last slot stays null and count is
	   // lowered below so it is not written. Example: with two stored entries and a new email,
	   // count is 3; with a matching email, count is 2.
	   String[] tmpep = new String[ep.length+1];
	   int  i;
	   boolean replace=false;
	   for (i=0;i< ep.length;i++){
		   // Every matching entry is overwritten, not just the first.
		   if (ep[i].startsWith(email.trim().toLowerCase()+" ",0)){
			   replace=true;
			   ep[i]=newEp;
		   }
		   tmpep[i]=ep[i];
	   }
	   if (!replace){
		   tmpep[i]=newEp;
	   }
	   
	   int count = tmpep.length;
	   if (replace){
		   count--;
	   }
	   String emailPasswords="";
	   for (i=0;i< count;i++){
		   emailPasswords=emailPasswords.concat(tmpep[i]+":");// this leaves a trailing colon 
	   }
	   StayInTouch.getSettings().putSettings("emailpassword", emailPasswords);	 
       
	   Log.d(TAG, String.format("count e+p= %d", count));

	   // Returns how many entries are now stored.
	   return count;
   }
    public String getCarerEmailPassword(){
        return getPassword(StayInTouch.getCarerEmail());
    }
    
    public void emailAllFriends(String s){
        
    	String[] ep = readAllEmailPasswords();
    	
        for (int i=0;i<ep.length;i++){
            // Each friend gets a separate message carrying that friend's own email and password in
            // the login link.
            emailToFriends(pickEmail(ep[i]), pickPassword(ep[i]),s);
        }
    }
    public void emailToFriends(String email,String password,String message){
        // Uri.encode percent-escapes the password and email so they survive as query values.
        String body = message+"\n"+String.format("https://www.carehub.example/webtest/ageinghandler.php?do=LoginByEmail&password=%s&username=%s",Uri.encode(password),Uri.encode(email));
        Log.d(TAG, String.format("registerNew-body for %s", email));
        
        AgeingLib.postEmail(email, "noreply@carehub.example", "Reminder to send a few photos to 'Grandma'", body);
    }
   
    public void checkToBroadcast(int days){
    	String t = StayInTouch.getSettings().getStringSettings("emailbroadcast", "");
    	long l =0;
    	if (t.length()!=0){
    		// A stored value that is not a number makes Long.parseLong throw
    		// NumberFormatException.
    		l= Long.parseLong(t);
    	}
    	
    	long m =System.currentTimeMillis();
    	// Whole days, rounded down. With nothing stored, l is 0, so the count runs from 1970 and
    	// the first call sends. Example: 3.5 days since the last send gives 3, and with days=3 the
    	// test 3>3 fails, so a send needs days+1 whole days.
    	long daysSince = (m-l)/86400000L;
    	
    	Log.d(TAG, String.format("checkToBroadcas l = %d m = %d daysSince = %d days = %d", l,m,daysSince,days));
    	String message = "Test message to remind Grandma's frinds to send her a picture";
    	if (daysSince>days){
        	// The new time is saved before sending, so the interval restarts even if sending stops
        	// partway.
        	StayInTouch.getSettings().putSettings("emailbroadcast", String.format("%d", m));

        	emailAllFriends(message);
    	}
    	
    }
}
