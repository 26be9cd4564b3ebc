/*
 * Holds one timer-queue entry: a target time on the SystemClock.uptimeMillis clock, an integer
 * action code and a string argument. Callers pick a constructor to set the target either as an
 * absolute uptime or as seconds from now, then read it back through the getters. The action codes
 * are the public constants numbered 4000 to 4059. A private text copy of their declarations, plus
 * other codes, lets getDefines turn a code back into its name for debugLog. toString and debugLog
 * both report the time left by subtracting the current uptime from the target.
 */
package com.obvania.stayintouchexq;

import android.os.SystemClock;

/* 
 * class TimeAction
 * 
 * <p>
 * class used for timer queue - just a triplet
 */
public class TimeAction {
	private static final String TAG = "TimeAction";
	/**
	 * Milliseconds on the SystemClock.uptimeMillis clock, which does not advance during deep
	 * sleep; both constructors and both log methods assume this clock.
	 */
	long targetTime;
	/**
	 * Normally one of the constants below, but neither constructor checks it, so any int is
	 * accepted.
	 */
	int action;
	/**
	 * Can be null; toString then prints the word null in its place.
	 */
	String arg; // might need better than a string - struct?
	
	/*
	 *  list of timer actions
	 */
	static final public int RUN_YOU_TUBE = 4000;
	/**
	 * The codes run in steps of one from 4000 with no gaps; a new one must also be added to the
	 * defines text, or getDefines cannot name it.
	 */
	static final public int BACK_TO_REGULAR_PROGRAMMING = 4001;
	static final public int END_FRIENDS_PAGE = 4002;
	static final public int END_APPS_PAGE = 4003;
	static final public int END_Another_PAGE = 4004;
	static final public int GET_TV_SHOW_URL = 4005;
	static final public int RUN_SCHEDULED_VIDEO = 4006;
	static final public int JOIN_HANGOUT = 4007;
	static final public int RUN_URL = 4008;
	static final public int NEXT_FAMILY_PICTURE = 4009;
	static final public int TURN_OFF_PILL_BUTTON = 4010;
	static final public int TEST = 4011;
	static final public int GCM_RESISTRATION_ID = 4012;
	static final public int GCM_REGISTER = 4013;
	static final public int GCM_MESSAGE = 4014;
	static final public int CLEAR_GCM_MESSAGE = 4015;
	static final public int DO_POLLING = 4016;
	static final public int GCM_PING = 4017;
	/**
	 * Two codes share each of this line and the next; they keep the numbering in sequence.
	 */
	static final public int PHONE_GRANDMA = 4018; static final public int CHECK_USER = 4019;
	static final public int PHONE_GRANDMA_SPEAK = 4020; static final public int PHONE_GRANDMA_CHOOSE = 4021;
	static final public int SUBTITLES_ONLY = 4022;
	static final public int PHONE = 4023;
	static final public int SKYPE = 4024;
	static final public int ZOOM = 4025;
	static final public int OTHER_TECH1 = 4026; 
	static final public int OTHER_TECH2 = 4027;
	static final public int SHOW_GRANDMA = 4028; 
	static final public int ZOOM_RETURN = 4029;
	static final public int EXIT_PROGRAM = 4030;
	static final public int RECOGNIZER_REQUEST_CODE = 4031; 
	static final public int SEND_MESSAGE = 4032; 
	static final public int CHECK_ZOOM_URL = 4033;
	static final public int BYE = 4034;
	static final public int ADD_MOD_DEL = 4035;
	static final public int SAVE = 4036;
	static final public int DELETE = 4037;
	static final public int CANCEL = 4038;
	static final public int RESTART = 4039;
	static final public int LONG_MESSAGE = 4040;
	static final public int PHOTO_GALLERY_PICK = 4041;
	static final public int SHOW_GRANDMA_RETURN = 4042;
	static final public int SKIP_FAMILY_PICTURE = 4043;
	static final public int ABOUT = 4044;
	static final public int ALERTDIALOG_TIMER = 4045;
	static final public int WEBCALL_TIMEOUT = 4046;
	static final public int WEBCALL_TIMEOUT_MAIN = 4047;
	static final public int TRYMODIFYUSER = 4048;
	static final public int REQUEST_CODE_EMAIL = 4049;
	static final public int PARAMETERS = 4050;
	static final public int READ_AND_STORE_PARAMETERS = 4051;
	static final public int PAUSE_CHECK = 4052;
	static final public int STORE_PARAMETERS = 4053;
	static final public int nextparameter = 4054;
	static final public int SPLASH_SCREEN = 4055;
	static final public int STOP_SWIPE = 4056;
	static final public int CHECK_FOR_RECENT_PICTURES = 4057;
	static final public int CLOSE_OPTION_MENU = 4058;
	static final public int BLOOD_GLUCOSE_READING = 4059;
	
	// ----------dont forget to add new items to the defines....---------------
	private static final String defines = "static final public int RUN_YOU_TUBE = 4000;\n" + 
						"static final public int BACK_TO_REGULAR_PROGRAMMING = 4001;\n" + 
						"static final public int END_FRIENDS_PAGE = 4002;\n" + 
						"static final public int END_APPS_PAGE = 4003;\n" + 
						"static final public int END_Another_PAGE = 4004;\n" + 
						"static final public int GET_TV_SHOW_URL = 4005;\n" + 
						"static final public int RUN_SCHEDULED_VIDEO = 4006;\n" +
						"static final public int JOIN_HANGOUT = 4007;\n" +  
						"static final public int RUN_URL = 4008;\n" + 
						"static final public int NEXT_FAMILY_PICTURE = 4009;\n" + 
						"static final public int TURN_OFF_PILL_BUTTON = 4010;\n" +
						"static final public int TEST = 4011;\n" +
						"static final public int GCM_RESISTRATION_ID = 4012;\n" +  
						"static final public int GCM_REGISTER = 4013;\n" +
						"static final public int GCM_MESSAGE = 4014;\n" +
						"static final public int CLEAR_GCM_MESSAGE = 4015;\n" +
						"static final public int DO_POLLING = 4016;\n" +
						"static final public int GCM_PING = 4017;" + 
						" static final public int PHONE_GRANDMA = 4018;" +
						"static final public int CHECK_USER = 4019;" +
						"static final public int PHONE_GRANDMA_SPEAK = 4020; " + 
						"static final public int PHONE_GRANDMA_CHOOSE = 4021;" +
						"static final public int SUBTITLES_ONLY = 4022;\n" +
						"static final public int PHONE = 4023;\n" +
						"static final public int SKYPE = 4024;\n" +
						"static final public int ZOOM = 4025;\n" +
						"static final public int OTHER_TECH1 = 4026; \n" + 
						"static final public int OTHER_TECH2 = 4027;\n" +
						"static final public int SHOW_GRANDMA = 4028; " + 
						"static final public int ZOOM_RETURN = 4029;\n" +
						"static final public int EXIT_PROGRAM = 4030;\n" +
						"static final public int RECOGNIZER_REQUEST_CODE = 4031; " +
						"static final public int SEND_MESSAGE = 4032;" +
						"static final public int CHECK_ZOOM_URL = 4033;" +
						"static final public int BYE = 4034;" +
						"static final public int BYE = 4034;\n" + 
						"static final public int ADD_MOD_DEL = 4035;\n" + 
						"static final public int SAVE = 4036;\n" +
						"static final public int DELETE = 4037;\n" +
						"static final public int CANCEL = 4038;" +
						"static final public int RESTART = 4039;" +
						"static final public int LONG_MESSAGE = 4040;" +
						"static final public int PHOTO_GALLERY_PICK = 4041;" +
						"static final public int SHOW_GRANDMA_RETURN = 4042;" +
						"static final public int SKIP_FAMILY_PICTURE = 4043;" +
						"static final public int ABOUT = 4044;" +
						"static final public int ALERTDIALOG_TIMER = 4045;" +
						"static final public int WEBCALL_TIMEOUT = 4046;" +
						"static final public int WEBCALL_TIMEOUT_MAIN = 4047;\n" + 
						"static final public int TRYMODIFYUSER = 4048;" +
						"static final public int REQUEST_CODE_EMAIL = 4049;" +
						"static final public int PARAMETERS = 4050;" +
						"static final public int READ_AND_STORE_PARAMETERS = 4051;" + 
						"static final public int PAUSE_CHECK = 4052;" + 
						"static final public int STORE_PARAMETERS = 4053;" + 
						"static final public int nextparameter = 4054;" + 
						"static final public int SPLASH_SCREEN = 4055;" + 
						"static final public int STOP_SWIPE = 4056;" +
						"static final public int CHECK_FOR_RECENT_PICTURES = 4057;" +
						"static final public int CLOSE_OPTION_MENU = 4058;" + 
						"static final public int BLOOD_GLUCOSE_READING = 4059;" + 
						
						// all the other timer events...
						"static public final int PREFERENCES = 	6991;\n" +  
						"	static public final int GETEMAIL 	=	7671;\n" +  
						"	static public final int AGEINGAPPS 	= 	101;\n" +  
						"	static public final int APPSINTENT 	= 	6990;\n" +
						"	static public final int REGISTER	= 	6989;\n" + 
						"	static public final int MAINTENANCE = 	7673;\n" + 
						"	static public final int DOWNLOADAPPS = 	7674;\n" + 
						"	static public final int SETUPACCOUNT =	7675;\n" +
						"static public final int GCMREGISTER_PostExecute = 7676;\n" + 
						"	public static boolean downloadAll = false; // switch used in webcall...\n" + 
						"	static public final int DOWNLOADAPPSMAINTENANCE = 		1001;\n" + 
						"	static public final int DOWNLOADICTURESMAINTENANCE	= 	1003;\n" + 
						"	static public final int DELETEGALLERY	= 				1004;\n" + 
						"	static public final int DOWNLOADFRIENDS	= 				1005;\n" + 
						"	static public final int REQUEST_ENABLE_BT = 			1006;\n" + 
						"	static public final int REQUEST_DISCOVER_BT = 			1007;\n" + 
						"	public static final int REQUEST_DISCOVERABLE_CODE = 	1008;\n" + 
						"	static public final int DELETEGALLERYREQUEST =			1009;\n" + 
						"	static public final int DEAFINTENT = 					1010;\n" + 
						"	static public final int GETFRIENDSREAD = 				1011;\n" + 
						"	static public final int GETPILLSDOWNLOAD = 				1012;\n" + 
						"	static public final int GETPILLSDOWNLOADMAINTENANCE = 	1013;\n" + 
						"	static public final int GETFRIENDSREADMAINTENANCE = 	1014;\n" + 
						"	static public final int GETCHECKINMAINTENANCE = 		1015;\n" + 
						"	static public final int GETCHECKIN2MAINTENANCE = 		1016;\n" + 
						"	static public final int DOWNLOADICTURESMAINTENANCE2 = 	1017;\n" +  
						"	static public final int DOWNLOADICTURES = 				1018;\n" + 
						"	static public final int GCMTRY = 						1019;\n" + 
						"	static public final int UPDATESETTINGS = 				1020;\n" + 
						"	static public final int COMMUNICATION =					1021;\n" + 
						"	static public final int STARTATTHEFRONT = 				-1022; // note negative... \n" +  
						"	static public final int POLLINGRETURN = 				1023;\n" + 
						"	static public final int GCMRESTART = 					1024;\n" + 
						"	static public final int YOUTUBESTOP = 					1025;\n" + 
						"	static public final int GETTVSCHEDULE = 				1026;\n" +
						"	static public final int FACEBOOKSAVE =					1027;\n" + 
						"	static public final int EMAILREGISTRATION = 			1028;\n" + 
						"	static public final int READURL = 						1029;\n" +
						"static public final int ANAPPFORGRANDMA =   1030;"
						;

	/**
	 * The target is taken as given, so it must already be an uptimeMillis value. Java picks this
	 * overload only for a long argument: passing 5L gives uptime 5 ms, not five seconds from now.
	 */
	public TimeAction(long targetTime, int action, String arg) {

		this.targetTime = targetTime;
		this.action = action;
		this.arg = arg;
	}
	/*
	 * use this one and pass in the target time as a delta time from now in seconds...
	 */
	public TimeAction(int deltaTimeInSeconds, int action, String arg) {
		
		// An int argument picks this overload. The seconds are multiplied as int before being
		// added to the long uptime, so the delta must stay below 2147484 to avoid wrapping.
		// Example: 5 seconds with uptime 10000 gives a target of 15000.
		targetTime = deltaTimeInSeconds * 1000 + SystemClock.uptimeMillis();
		this.action = action;
		this.arg = arg;
	}

	public long getTargetTime() {
		return targetTime;
	}

	public int getAction() {
		return action;

	}

	public String getArg() {
		return arg;

	}

	@Override
	public String toString() {

		// Seconds left use long division, which truncates toward zero and turns negative once the
		// target has passed. Example: target 12500 at uptime 10000 prints tgttime= 2, followed by
		// the action code, the raw arg and the absolute target.
		return this == null ?
			"not much here" :
			String.format("tgttime= %d ",(targetTime - SystemClock.uptimeMillis()) / 1000) +
					String.format("Action = %d ",action) +
					arg + String.format("  in millis...%d",targetTime);
	}

	public String debugLog() {

		// %s accepts the boxed int code. The time left is divided by 1000.0 so it keeps fractions,
		// and %f prints six decimals. Example: target 12500 at uptime 10000 gives 2.500000.
		String s = String.format("code = %s = %s when = %f", action, getDefines(action), (targetTime - SystemClock.uptimeMillis()) / 1000.0);
		
		return s;
	}

	/**
	 * Looks up the code's decimal text in defines and returns the identifier declared just before
	 * that number. Example: for 4001 it finds the text 4001, goes back to the nearest " int " and
	 * returns BACK_TO_REGULAR_PROGRAMMING.
	 */
	public String getDefines(int action) {
		// define = #defines... test purposes.. 

		// make string from number...
		String s = String.format("%d", action);
		
		int pos;
		String s1;

		// This is a plain substring search that returns the first match. A short number can
		// therefore be found inside a longer number before its own entry.
		pos = defines.indexOf(s);
		if (pos<0) {
			// Any code absent from the text, such as one added above but not to defines, ends up
			// here.
			s1 = "not found";
		} else {
			// The search runs backward from the match. It finds the nearest " int " even where
			// several declarations share one line with no newline between them.
			int pos2 = defines.lastIndexOf(" int ", pos);
			if (pos2 < 0) {
				s1 = "not found 2";
			} else {
				// Adding 5 skips the text " int ". Stopping 3 characters before the number assumes
				// it is preceded by exactly " = ". Entries spaced with tabs or other padding
				// return a name with extra or missing characters.
				s1 = defines.substring(pos2+5, pos-3);
			}
		}
		return s1;
	}
}
