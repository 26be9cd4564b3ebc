/*
 * Runs one web request through RunWebScript off the main thread and routes the reply by a numeric
 * chooser. execute takes the request string as params[0] and the chooser as params[1].
 * doInBackground also keeps any text after "&key=" in the static mKey. onPostExecute runs on the
 * main thread: it treats a reply containing "error" as an error code; otherwise it queues a
 * TimeAction built from the chooser and reply and drops the webcall timeout actions.
 * processDeafMessage looks for command words in a decrypted incoming message and starts calls,
 * queues video actions or changes settings; a message with no command is shown to the user. Other
 * helpers write reply text to files under /androidtelehealth.
 */
package com.obvania.stayintouch4;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.obvania.phonegrandma.Parameters;
import com.obvania.stayintouchexq.TimeAction;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class WebCall extends AsyncTask< String, String, String> {
    /**
     * Static and set in onPreExecute. The static helpers that use it, such as processDeafMessage,
     * therefore need a WebCall to have started first, or context is null.
     */
    static Context context = null; 
       
    String returnString;
    /**
     * Stays -1 until doInBackground parses params[1]; a non-numeric value becomes 0.
     */
    int chooser=-1;
    Intent mYouTubeIntent=null;
    // broadcasts mYouTubeIntent when the video has run too long
    private Runnable closeYoutube = new Runnable() {
        @Override
        public void run() {
            d(String.format("YouTube timed out!!!"));
            context.sendBroadcast(mYouTubeIntent);
        }
    };
    
    static String TAG = "WebCall";
    /**
     * Discards its argument, so none of the d(...) calls produce output.
     */
    private static void d(String s){
	}
    /**
     * Static, so it is shared by all WebCall instances, and onPostExecute sees the key from the
     * latest doInBackground.
     */
    private static String mKey ="";
    @Override
    protected void onPreExecute() {
    	context=StayInTouch.getContext();
        super.onPreExecute();

    }
    @Override
    protected String doInBackground(String... params) {
    	
    	d(String.format("in do in background %s>>%s<<",params[0],params[1]));
    	// Example: "a.php?x=1&key=abc" gives mKey "abc". The key runs to the end of the string, so
    	// any parameters after it are included.
    	int pos =params[0].indexOf("&key=");
    	if (pos >-1){
    		mKey = params[0].substring(pos + "&key=".length());
    	} else {
    		mKey="";
    	}
    	d(String.format("params0=%s pos=%d key= %s",params[0],pos,mKey));
        
        try {
            // Callers must pass two strings; params[1] is read unconditionally.
            chooser = Integer.parseInt(params[1]);
        } catch (NumberFormatException e){
            d(String.format("asyncReturn() mString numberformatexception = %s",params[1]));
            chooser=0;
        }
        
        // Blocks this background thread for the reply, which AsyncTask then hands to onPostExecute
        // on the main thread.
        return new RunWebScript(params[0]).getVal();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    
    @Override
    protected void onPostExecute(String returnString) {
       
       d(String.format("Post execute  chooser = %d s= %s",chooser,returnString));
       this.returnString=returnString;
       // A reply containing "error" anywhere counts as an error, and its code is read from the
       // trimmed reply.
       if(this.returnString.indexOf("error")>-1){
    	   chooser = AgeingLib.toInt(returnString.trim());
    	   
    	   d(String.format("return string contains error chooser = %d",chooser));
    	   switch(chooser){
    	   // For this code, alerts the user and removes the setting whose key is the decrypted
    	   // mKey.
    	   case TimeAction.STORE_PARAMETERS: // name already in use
    		   AgeingLib.generalAlertDialog(Parameters.context, "Name already there", "the Family Photos By Email name belongs to someone else. Choose another name!");

    		   StayInTouch.getSettings().removeSettings( AgeingLib.decrypt(mKey));
    		   d(String.format("post ex store parameters"));
    		   break;
    	   default:
    		   break;
    	   }
    	   d(String.format("Post execute problem... = %d s= %s",chooser,returnString));
       }else
        {
            // The timeout action is removed only on a non-error reply.
            StayInTouch.mActionQueue.remove(TimeAction.WEBCALL_TIMEOUT);
       d(String.format("out of webcall chooser = %d s= %s",chooser,returnString));

        // CHECK_USER is reset to 0, so no action is queued for it.
        if (chooser == TimeAction.CHECK_USER){
        	d(String.format("chooser == TimeAction.CHECK_USER"));
        	chooser=0;
        }
        // A chooser of 0, from a bad params[1] or from CHECK_USER, queues nothing.
        if (chooser > 0){
        	StayInTouch.addActionQueue(new TimeAction(0, chooser, returnString));
        	StayInTouch.deleteActionQueue(TimeAction.WEBCALL_TIMEOUT);
        	StayInTouch.deleteActionQueue(TimeAction.WEBCALL_TIMEOUT_MAIN);
        }
        
        d(String.format("out of onPostExecute()"));
        }
    }

    public String getValue(){
    	return returnString;
    }
    /**
     * An empty reply is not written, and write exceptions are swallowed.
     */
    private void saveCheckinFile(String returnString){
        String newCheckinFile = "/androidtelehealth/checkin.txt";
        try {
            if (!returnString.equals("")){
                AgeingLib.writeTxtFile(newCheckinFile, returnString);
            }
        } catch (Exception e) {
            d(String.format("saveCheckinFile  io exception"));
            
        }
  
    }

    /**
     * Handles only the first entry of a reply such as "*inc=12title=Cake;*inc=13title=Tea": i=0
     * and j=7 give jpegNumber "12", and the next "*inc=" at 18 gives the title "Cake" from 13 to
     * 17, dropping the one character before "*inc=". With no later entry, the title runs to the
     * end. A non-empty title is written to familyphotos/<number>.txt.
     */
    void downloadAllPictures(String returnString){

    	d(String.format("downloadAllPictures(String gotFromDoInBkgnd) = %s",returnString));
    	if (returnString.length()>1){
    		int i = returnString.indexOf("*inc=", 0);
    		int j = returnString.indexOf("title=", 0);
    		String jpegNumber =returnString.substring(i+5,j);
    		d(String.format("downloadAllPictures = %s returnString = %s i=%d j= %d",jpegNumber,returnString,i,j));

    		i = returnString.indexOf("*inc=", j);
    		String title="";
    		d(String.format("downloadAllPictures = %s returnString = %s i=%d j= %d",jpegNumber,returnString,i,j));
    		if (i>0){
    			if(j+6 <=i-1){
    				title = returnString.substring(j+6,i-1);
    			}
    		}else {
    			title = returnString.substring(j+6);
    		}
    		if (title.length()>0){
    			try {
					AgeingLib.writeTxtFile("/androidtelehealth/familyphotos/"+jpegNumber+".txt",title);
		    		d(String.format("downloadAllPictures wrote file = %s ",jpegNumber));
				} catch (Exception e) {
		    		d(String.format("exception in write txt"));
					e.printStackTrace();
				}
    		}
    		}
    }
    
    
    public static void processDeafMessage(String returnString){
       	String s = returnString;
    	s= AgeingLib.decrypt(s);
    	
        d(String.format("checkDeafMessage() s = %s",s));
    	// Commas are stripped first, so only the commas inserted by the replacements below split
    	// fields. Example: "Message from: A  tel: B.....hello" becomes "A,B,hello,  , ", giving
    	// tab[0] "A", tab[1] "B" and tab[2] "hello".
    	s= s.replaceAll(",", "");
		s=s.replace("Message from: ", "");
		s=s.replace ("  tel: ", ",");
		s=s.replace(".....", ",");
		s=s.replaceAll("\n", "");
		s=s+",  , "; // pad so that tab[1] and tab[2] always exist
        d(String.format("checkDeafMessage() s = %s",s));
    	String tab[] = s.split(",");
    	
    	d(String.format("checkDeafMessage() %s %s %s",tab[0],tab[1],tab[2]));
    	d(String.format("checkDeafMessage() %s",tab[2]));
    	// Commands are matched against the lowercased text, but extracted arguments mostly come
    	// from sUandL, which keeps the original case.
    	String sl=tab[2].toLowerCase();
    	String sUandL = tab[2]; // this is still as it came
    	String zoomPassword = tab[1];
    	boolean zoomSession = tab[0].trim().equals("ZoomSession");
    	
    	// Commands are tested in this order and the first one found wins; text with none of them
    	// falls through to the display branch at the end.
    	String command = "skype!";
    	int pos = sl.indexOf(command);
    	if (pos>-1){
    		// The Skype name runs from just after the command to the next space.
    		String skypeName = extractSkypeName(sl, pos+=command.length());
    		officialSkypeCall(context, "skype:"+skypeName+"?call");
    		
    	} else {
    	command = "audience;;;";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		String text = extractText(sl, pos+=command.length());
    	} else {
    	command = "systemtest;;;";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		String text = extractText(sUandL, pos+=command.length());
    		int i = AgeingLib.toInt(text);
    	} else {
    	command = "turnoffdark;;;";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		d(String.format(command));

    	} else {
    	command = "test;;;";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		d(String.format("test;;;"));
    		String enc = "f263fa0776c91499acd64911d9cfb8cf0377aa20392358c60ae7fd7205fd7eeb";
    		String dec = AgeingLib.decrypt(enc);
    		String u8 = AgeingLib.url8decodejb(dec);
    		d(String.format("test;;; enc = %s >%d< dec = %s >%d< u8 = %s >%d<",enc,enc.length(),dec,dec.length(),u8,u8.length()));
    		String frenchText = "familles gr\ufffdce \ufffd Facebook.";
    		enc = AgeingLib.encrypt(frenchText);
    		dec = AgeingLib.decrypt(enc);
    		u8 = AgeingLib.url8decodejb(dec);
    		d(String.format("test;;2 enc = %s >%d< dec = %s >%d< u8 = %s >%d<",enc,enc.length(),dec,dec.length(),u8,u8.length()));

    	} else {
    	command = "allpreferences;;;";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		// Lists every setting through d, then removes the setting named after the command.
    		Map<String,?> keys = StayInTouch.getSettings().getAll();


    		for(Map.Entry<String,?> entry : keys.entrySet()){
    			d(entry.getKey() + ": " +
    					entry.getValue().toString() +AgeingLib.decrypt(entry.getValue().toString()));

    		}
    		String key=extractText(sUandL, pos+=command.length());
    		StayInTouch.getSettings().removeSettings( key);
    		
    	} else {
    	command = "clearpreferences;;;";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		StayInTouch.getSettings().clear();
    		
    	} else {
    	command = "removepreference;;;";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		// The key is taken from the original-case text because setting keys are matched
    		// exactly.
    		String key=extractText(sUandL, pos+=command.length());
    		StayInTouch.getSettings().removeSettings( key);
    		
    	} else {
    	command = "forcestop;;;";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		// throws on purpose to stop the app
    		sl.indexOf(null);

    	} else {
    	command = "say;;;";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		// spoken messages are not handled
    	} else {
    	command ="skypeend!";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		d(String.format("end Skype"));
    		backToRegularProgramming();
    		
    	} else {
    	command ="playyoutube!";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		// Queues the newest captioned movie found by findFirstYouTube, if there is one.
    		String movieURL = findFirstYouTube();
    		if (movieURL!=null){
    			TimeAction ta = new TimeAction(0, TimeAction.RUN_YOU_TUBE,movieURL);
    			StayInTouch.mActionQueue.add(ta);
    		}
    		
    	} else {
    	command="clear!text";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		backToRegularProgramming();

    	} else {
    	command= "run;;;!";
    	pos = sl.indexOf(command);
    	if (pos>-1){
    		// For a ZoomSession message, tab[1] must equal the stored "zoomPassword"; otherwise a
    		// toast is shown and nothing is queued.
    		if (zoomSession &&  !StayInTouch.getSettings().getStringSettings("zoomPassword", "").equals(zoomPassword)){
    			Toast.makeText(context, context.getResources().getString(R.string.ZoomNoPassword), Toast.LENGTH_LONG).show();
    		}else{
    			// pos+7 is the length of "run;;;!", so the argument starts right after the command
    			// and ends at the next space.
    			d(command+extractSkypeName(sUandL, pos+7));
    			TimeAction ta = new TimeAction(0, TimeAction.RUN_YOU_TUBE,extractSkypeName(sUandL, pos+7) );
    			StayInTouch.mActionQueue.add(ta);
    		}
    		
    	} else {
    		command= "join_hangout!";
    		pos = sl.indexOf(command);
    		if (pos>-1){
    			TimeAction ta = new TimeAction(0,TimeAction.JOIN_HANGOUT,extractSkypeName(sUandL, pos+7));
    			StayInTouch.mActionQueue.add(ta);
    		} else {

    		// A message with no command is added to the history and shown by restarting
    		// StayInTouch with CLEAR_TOP, which carries the history, tab[0] and tab[1].
    		AgeingLib.putmDeafHistory(tab[2]);
    		d(String.format("test deaf  %s=%s %s context = %s",tab[0],tab[1],tab[2],context.toString()));
    		Intent intent = new Intent(context, StayInTouch.class);
    		intent.putExtra("deafmessage",AgeingLib.getmDeafHistory());
    		intent.putExtra("deafPhone",tab[0]);
    		intent.putExtra("deafFrom",tab[1]);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		StayInTouch.setmDoNotWriteFile();
    		
    		context.startActivity(intent);
    		
    		StayInTouch.setInDeafMessage(true);
    		}
    	}
    	}
    	}
    	}
    	}
    	}
    	}
    	}
    	}
    	}
    	}
    	}
    	}
    	}
    }

   void processTvSchedule(String returnString){
        String fn = "/androidtelehealth/tvschedule.txt";
        try {
            d(String.format("write new tv schedule file"));
            AgeingLib.writeTxtFile(fn, returnString); 

        } catch (Exception e) {
            d(String.format("case AgeingLib.%d:  io exception",chooser));
            
        }
    	
    }
    
    /**
     * Kills background processes only when the foreground package is the one named below.
     * Otherwise it only logs.
     */
    static void backToRegularProgramming(){
    	d(String.format("backToRegularProgramming()"));
    	ActivityManager am = (ActivityManager) StayInTouch.getContext().getSystemService(Context.ACTIVITY_SERVICE);

    	// The first in the list of RunningTasks is always the foreground task.
    	String topPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
    	d(String.format("backToRegularProgramming()%s",topPackageName));

    	if (topPackageName.equals("com.google.android.talk")){
        	d(String.format("backToRegularProgramming()%s Killit", topPackageName));
    		am.killBackgroundProcesses(topPackageName);
    	}
    	d(String.format("backToRegularProgramming()%s","add to ta q"));

    }
    
    /**
     * Example: ("skype!bob now", 6) returns "bob"; with no later space, the rest of the string is
     * returned.
     */
    private static String extractSkypeName(String s, int start){
    	d(String.format("extractSkypeName(String s >%s<, int start)",s));
    	int pos = s.indexOf(" ", start);
    	if (pos<0){
    		return s.substring(start);
    	}
    	return s.substring(start, pos);
    }
    private static String extractText(String s, int start){
    	return s.substring(start);
    }
    
    /**
     * Splits the text after start on "=", e.g. "a=b" gives ["a","b"].
     */
    private static String[] extractKeyValue(String s, int start){
    	return extractText(s, start).split("=");
    }
    /**
     * Does nothing when the Skype client is absent. The intent is pinned to Skype's main activity,
     * and NEW_TASK is set because myContext may not be an Activity.
     */
    public static void officialSkypeCall(Context myContext, String mySkypeUri) {
    	
    	d(mySkypeUri);
        if (!isSkypeClientInstalled(myContext)) {
        	d("no Skype Client");
        	return;
        } 
        Uri skypeUri = Uri.parse(mySkypeUri); 
        
        d(String.format("officialSkypeCall>%s", skypeUri.toString()));
        Intent myIntent = new Intent(Intent.ACTION_VIEW,skypeUri);

        myIntent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(myIntent);
     		  
        return ;
    }
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the test.
     */
    public static boolean isSkypeClientInstalled(Context myContext) {
        PackageManager myPackageMgr = myContext.getPackageManager(); 
        try {
        	myPackageMgr.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
        } 
        catch (PackageManager.NameNotFoundException e) {
            return (false);
        }
        return (true);
    }
    /**
     * Opens the store page for the Skype package.
     */
    private void goToMarket(Context myContext) {
        Uri marketUri = Uri.parse("market://details?id=com.skype.raider"); 
        Intent myIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(myIntent);
        return;
    }

    void processPillsMesssage(String returnString){

    	d(String.format("pill file  = %s",returnString));
        try {
        	// Rewrites the file only when its content differs; read and write exceptions are
        	// swallowed.
        	if (!returnString.equals(AgeingLib.readTxtFile( "/androidtelehealth/pills.txt"))){ 
            AgeingLib.writeTxtFile( "/androidtelehealth/pills.txt", returnString);
        	} 
        } catch (Exception e) {
            d(String.format("case AgeingLib.%d:  io exception",chooser));
            
        }
    }

    
    void processFacebookMessage(String returnString){
    
    	d(String.format("Facebook file  = %s",returnString));
        try {
        // The reply is stored decrypted.
        AgeingLib.writeTxtFile( "/androidtelehealth/facebookfolders.txt", AgeingLib.decrypt(returnString));

        } catch (Exception e) {
            d(String.format("case AgeingLib.%d:  io exception",chooser));
            
        }
    }
    
    void processFriendsFile(String friendsString){
        String newFriendsFile = "/androidtelehealth/newfriends.txt";
        try {
            d(String.format("write new friends file %s %s",friendsString ,newFriendsFile));
            AgeingLib.writeTxtFile(newFriendsFile, friendsString); 

        } catch (Exception e) {
            d(String.format("case AgeingLib.%d:  io exception",chooser));
            
        }
    }
    /**
     * Lists files in familyphotos whose names contain ".jpg" and sorts their full paths in
     * descending order, so higher names come first. Returns the movie link from the first one
     * whose matching .txt caption starts with "(Mov", or null if none does.
     */
    private static String findFirstYouTube(){
    	File folder = new File(Environment.getExternalStorageDirectory(),"/androidtelehealth/familyphotos");

    	File[] fileA = folder.listFiles(new FilenameFilter(){
    	    public boolean accept(File dir, String filename){
    	        return filename.toLowerCase().contains(".jpg");
    	    }    
    	});
    	if (fileA == null) return null;
    	String [] filenames = new String[fileA.length];
    	int i= 0;
    	for ( i=0;i<fileA.length;i++){
    		d(String.format("filenames %s", fileA[i].getAbsolutePath()));
    		filenames[i]=fileA[i].getAbsolutePath();
    	}
    	Arrays.sort(filenames, Collections.reverseOrder());
		for(i=0;i<fileA.length;i++){
			String s=filenames[i];
			// Replaces the last three characters with "txt", e.g. "12.jpg" becomes "12.txt".
			File f1 = new File(s.substring(0, s.length()-3)+"txt"); 
			String text;
			if (f1.exists()){
				text=AgeingLib.readTextFile(f1);
				if (text.startsWith("(Mov")){
					// a caption starting with "(Mov" carries the movie URL
					String movieURL = text.substring(7,text.indexOf(")"));
				       d(String.format("first movie = %s",movieURL));
				       return movieURL;
				}
			}
		}

		return null;
    }
    private void systemTest(int test){
    	switch (test){
    	case 1:
    	{
    		Intent intent=null;
    		Bundle bundle = new Bundle();
    		bundle.putString("test","test");
    		intent.putExtras(bundle);
        	StayInTouch.getContext().startActivity(intent);

    		break;
    	}
    	default:
    		break;
    	}
    }
}
