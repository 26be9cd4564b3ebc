/*
 * Shared static helpers and constants for the app. The constants hold integer codes, server URL
 * templates and paths under external storage. callWebPage blocks while it fetches a page into a
 * String and returns "error" on failure; downloadFile, sendEmail and the parsing helpers build on
 * that string-based exchange. Dialog helpers store their dialog in StayInTouch.alertDialog and
 * then call startAlertDialogTimeout, so each shown dialog gets a queued timer action. mAppsTable,
 * downloadAll, mDeafHistory and SENDER_ID are mutable statics shared by any caller, and no code
 * here synchronises access to them.
 */
package com.obvania.stayintouch4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.obvania.stayintouchexq.TimeAction;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

// AgeingLib - This class contains several often used functions

public class AgeingLib {

	/**
	 * minutesToTime always formats on a 12-hour clock and never reads this flag.
	 */
	public static final boolean USE_24_HOUR_CLOCK = false;

	static final int ageingautostartVERSION = 1;
	
	/**
	 * Every integer code in this class has a distinct value. A new code must not reuse a taken
	 * value, or code comparing against these constants could not tell two cases apart.
	 */
	public static final int GCMREGISTER_PostExecute = 7676; 
	public static final int SETUPACCOUNT = 7675;
	public static final int MAINTENANCE = 7673;
	public static final int GETEMAIL = 7671;
	public static final int DOWNLOADAPPS = 7674;
	
	public static final int DELETEGALLERYREQUEST = 1009;
	public static final int DELETEGALLERY = 1004;
	public static final int DOWNLOADICTURES = 1018;
	public static final int DOWNLOADFRIENDS = 1005;
	public static final int REQUEST_ENABLE_BT = 1006;
	public static final int REQUEST_DISCOVER_BT = 1007;
	public static final int REQUEST_DISCOVERABLE_CODE = 1008;
	public static final int GETFRIENDSREAD = 1011;
	public static final int GETPILLSDOWNLOAD = 1012;
	public static final int GETFRIENDSREADMAINTENANCE = 1014;
	public static final int GETCHECKINMAINTENANCE = 1015;
	public static final int GETCHECKIN2MAINTENANCE = 1016;
	public static final int DOWNLOADICTURESMAINTENANCE2 = 1017;
	public static final int GETPILLSDOWNLOADMAINTENANCE = 1013;
	public static final int DOWNLOADICTURESMAINTENANCE = 1003;
	public static final int DOWNLOADAPPSMAINTENANCE = 1001;
	public static final int GCMTRY = 1019;
	public static final int UPDATESETTINGS = 1020;
	public static final int COMMUNICATION = 1021;
	/**
	 * This is the only negative code. Its value differs from the positive 1022 slot, which no
	 * other constant uses.
	 */
	public static final int STARTATTHEFRONT = -1022;
	public static final int POLLINGRETURN = 1023;
	public static final int GCMRESTART =1024;
	public static final int YOUTUBESTOP = 1025;
	public static final int GETTVSCHEDULE = 1026;
	public static final int FACEBOOKSAVE = 1027;
	public static final int EMAILREGISTRATION = 1028;
	public static final int READURL = 1029;
	public static final int ANAPPFORGRANDMA = 1030;
	public static final int DEAFINTENT = 1010;
	public static final int REGISTER = 6989;
	public static final int PREFERENCES = 6991;
	public static final int APPSINTENT = 6990;
	public static final int AGEINGAPPS = 101;
	
	public static final String APPSURL = "http://www.service-host.example/webtest/ageingprograms.php";
	/**
	 * These paths are relative to the external storage root. downloadFile joins root and folder by
	 * plain string concatenation, so a folder must start with '/', as this one does.
	 */
	public static final String APPSFILEPATH = "/androidtelehealth/";
	public static final String APPSAPPSFILE = "apps.txt";
	public static final String APPSTXTEFILE = "appstemp.txt";
	/**
	 * URLs ending in "androidid=" are completed by appending the id. For example, downloadFile
	 * fetches baseURL + androidid.
	 */
	public static final String GETAPPS = "http://www.service-host.example/webtest/ageinghandler.php?do=getallapps&androidid=";

	public static final String GETFACEBOOKFOLDERS = "http://www.service-host.example/webtest/facebooketc.php?do=plinkoplonko";
	public static final String FACEBOOKFOLDERS = "/androidtelehealth/facebookfolders.txt";

	// messages or promo stuff
	public static final String MSGGETMSG = "http://www.service-host.example/webtest/ageinghandler.php?do=getpromomsg&androidid=";
	public static final String MSGFILEPATH = "/androidtelehealth/";
	public static final String MSGTXTFILE = "promomsg.txt";
	
	// pills
	public static final String GETPILLS = "http://www.service-host.example/webtest/ageinghandler.php?do=getpills&androidid=";
	public static final String PILLSFILEPATH = "/androidtelehealth/";
	public static final String PILLSTEXTFILE = "pills.txt";

	// check in or out startup stuff
	public static final String CHECKINFILENAME = "checkin.txt"; 
	public static final String CHECKINFILENAME2 = "checkin2.txt";
	public static final String URLCHECKIN = "http://www.service-host.example/webtest/ageinghandler.php?do=checkin&androidid=";
	public static final String URLCHECKIN2 = "http://www.service-host.example/webtest/ageinghandler.php?do=getRegistrationMessage&androidid=";

	// GCM stuff
	public static final String GCMREGISTER = "http://www.service-host.example/webtest/StayInTouchGCM.php?do=register&androidid=%s&registrationsId=%s";
	public static final String GCMUNREGISTER = "http://www.service-host.example/webtest/StayInTouchGCM.php?do=unregister&androidid=";
	public static final String GCMTICKLE = "http://www.service-host.example/webtest/ageinghandler.php?do=GCMtickle&androidid=%s";

	// friends
	public static final String FRIENDSFILENAME = "friends.txt";
	public static final String NEWFRIENDSFILENAME = "newfriends.txt";
	public static final String GETFRIENDS = "http://www.service-host.example/webtest/ageinghandler.php?do=getfriends&androidid=";
	
	// family stuff
	public static final String PICTUREFILEROOT = "/androidtelehealth/familyphotos";
	public static final String WEBROOT = "http://www.service-host.example/webtest/";
	public static final String URLROOT = "http://www.service-host.example/familyphotos/";
	public static final String URLROOTSKYPE = "http://photos-mirror.example/familyphotos/";
	public static final String WEBDELETEALLPHOTOFILENAME = "webdeletefile.txt";
	public static final String WEBALLPHOTO = "http://www.service-host.example/webtest/ageinghandler.php?do=getallfamilypictures&androidid=";	
	public static final String WEBNEWPHOTO = "http://www.service-host.example/webtest/ageinghandler.php?do=getnewfamilypictures&androidid=";
	public static final String DELETEONEFAMILYPIC = "http://www.service-host.example/webtest/ageinghandler.php?do=deleteonefamilypic&inc=";
	
	// my own user name for friends
	public static final String CALL_SKYPENAME = "CallSkypename";
	public static final String MY_SKYPENAME = "MySkypename";
	public static final String PHOTOS_BY_EMAIL = "PhotoByEmailName";
	public static final String GRANDMA_SKYPENAME = "GrandmaSkypename";
	public static final String NOPICTURES = "NoPictures";
	public static final String OWNEREMAIL = "owner@mail-host.example";
	/**
	 * String.format inserts the arguments in the order android id, password, user name. It does no
	 * URL encoding, so values containing spaces, '&' or '=' must be encoded before they are passed
	 * in.
	 */
	public static final String INSERTNEWUSER = "https://www.service-host.example/webtest/ageinghandler.php?do=insertNewUser&androidid=%s&password=%s&username=%s";
	public static final String LOGINBYEMAIL = "https://www.service-host.example/webtest/ageinghandler.php?do=LoginByEmail&password=%s&username=%s";
	/**
	 * The third placeholder is %d, so sendInvitation must be an integer type. A boolean or String
	 * argument makes String.format throw IllegalFormatConversionException.
	 */
	public static final String STORE_PHOTOS_BY_EMAIL = "http://www.service-host.example/webtest/ageinghandler.php?do=savePhotosByEmail&mailbox=%s&username=%s&sendInvitation=%d";
	
	// saving the app version
	public static final String SAVEVERSION = "http://www.service-host.example/webtest/ageinghandler.php?do=saveAndroidVersion&androidid=%s&version=%d";
	
	// android Id stuff
	public static final String AGEINGSETUP = "http://www.service-host.example/webtest/ageingsetup.php?androidid=";
	public static final String AGEINGREGISTER = "http://www.service-host.example/webtest/ageingregister.php?androidid=";
	public static final String URLAGEINGPILLS = "http://www.service-host.example/webtest/ageinghandler.php?do=LoginForPills&androidid=";	
	public static final String URLAGEINGFRIENDS = "http://www.service-host.example/webtest/ageinghandler.php?do=LoginForFriends&androidid=";	
	public static final String URLAGEINGAPPS = "http://www.service-host.example/webtest/ageinghandler.php?do=LoginForApps&androidid=";	
	public static final String URLAGEINGREGISTERFAMILY = "http://www.service-host.example/webtest/ageinghandler.php?do=LoginForageingregisterfamily&androidid=";	
	public static final String URLSETUPACCOUNT = "http://www.service-host.example/webtest/ageinghandler.php?do=SetupAccount&androidid=";	
	public static final String URLLOGIN = "http://www.service-host.example/webtest/ageinghandler.php?do=LoginFromAndroid&androidid=";	

	// polling
	public static final String POLLING = "http://www.service-host.example/webtest/ageinghandler.php?do=checkforpolling&androidid=%s";
	/**
	 * Holds the same template as POLLING, so the two constants can be used interchangeably.
	 */
	public static final String AGEINGPOLLINGRECEIVERURL = "http://www.service-host.example/webtest/ageinghandler.php?do=checkforpolling&androidid=%s";
	public static final String HEARTBEATFILE = "/androidtelehealth/heartbeat.txt";
	
	public static final String WHOFILENAME = "/androidtelehealth/whoisatthedoor.jpg";
	public static final String NANOHTTPPATH = "/androidtelehealth/tmp";
	
	// ICON file location
	public static final String ICONFILEPATH = "/androidtelehealth/icons/";
	
	// BLOOD GLUCOSE stuff
	static final String BLOODGLUCOSEPATH = "/androidtelehealth/bloodglucose.txt";
	public static final String BLOODGLUCOSELIMITSPATH = "/androidtelehealth/bloodglucoselimits.txt";
	
	// Deaf handlers
	public static final String DEAFFILEPATH = "/androidtelehealth/";
	public static final String DEAFFILENAME = "DeafText.txt";
	public static final String SENDTXTURL = "http://www.service-host.example/webtest/ageinghandler.php?do=AndDeafMsg&androidid=";
	public static final String GETDEAFMESSAGE = "http://www.service-host.example/webtest/ageinghandler.php?do=getdeafmessage&androidid=";
	
	// TV Schedule stuff
	public static final String	GETTVMOVIEURL = "http://www.service-host.example/webtest/ageinghandler.php?do=gettvmovie&channel=%s&inc=%d";
	public static final String TVSCHEDULEFILENAME = "/androidtelehealth/tvschedule.txt";
	public static final String GETTVSCHEDULEURL = "http://www.service-host.example/webtest/ageinghandler.php?do=gettvschedule&androidid=";
		
	//  Maintenance stuff
	public static final String CHECKUSERJSON = "http://www.service-host.example/webtest/ageinghandler.php?do=CheckUserJson&json=%s";
	public static final String checkUserNameAndPassword = "https://www.service-host.example/webtest/ageinghandler.php?do=loginShowGrandma&username=%s&password=%s";
	
	// GCM
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	// youtube length stuff
	public static final String YOUTUBELENGTH = "http://gdata.youtube.com/feeds/api/videos/";
	public static final String YOUTUBELENGTHWEB = "http://www.service-host.example/webtest/youtubelength.php?movieId=%s";
	
	// sending pictures around
	public static final String SENDPICTURE = "http://www.service-host.example/webtest/ageinghandler.php?do=AgeingPostImage&androidid=%s&photoCaption=%s";

	public static final String UPDATEIP = "http://www.service-host.example/webtest/ageinghandler.php?do=androidIp&raspiid=%s&ip=%s";
	public static final String SENDEMAILWEB = "http://www.service-host.example/webtest/ageingemail.php";
	public static final String GCMREGISTERRASPI = "http://www.service-host.example/webtest/StayInTouchGCM.php?do=registerraspi&androidid=%s&raspiid=%s";
	public static final String EMAILREADER = "http://www.service-host.example/webtest/ageingemailreader.php";
	public static final String POSTEMAIL = "http://www.service-host.example/webtest/ageingemail.php";
	public static final String TWILIOSMS = "http://www.service-host.example/webtest/Twiliosms.php";
	public static final String SENDSMS = "http://www.service-host.example/webtest/ageinghandler.php?do=sms&phone=";	
	public static final String SENDTWITTERETC = "http://www.service-host.example/webtest/ageinghandler.php?do=twitteretc&androidid=%s&photoCaption=%s&twitterurl=%s";
	public static final String INSERTPARAMETER = "http://www.service-host.example/webtest/ageinghandler.php?do=insertparameter&androidid=%s&parameterName=%s&value=%s&key=%s";
	public static final String READPARAMETERS = "http://www.service-host.example/webtest/ageinghandler.php?do=readparameters&androidid=%s";
	public static final String PUTTRACKER = "http://www.service-host.example/webtest/ageinghandler.php?do=puttracker&androidid=%s&msg=%s";
	
	/**
	 * Public mutable table that starts as one row of four cells. Callers may replace it wholesale,
	 * for example with the rows-by-columns array returned by unpickWeb, or extend it with concat.
	 */
	public static String [][] mAppsTable={{"a","b","c","d"}};
	
	/**
	 * Shared flag that starts false. Nothing in this class reads or writes it.
	 */
	public static boolean downloadAll=false;

	/**
	 * Both bounds are inclusive. For min=1, max=6, nextInt(6) yields 0..5, and adding 1 gives
	 * 1..6. If max<min, the bound passed to nextInt is zero or negative and it throws
	 * IllegalArgumentException.
	 */
	public static int randInt(int min, int max) {
	    // NOTE: Usually this should be a field rather than a method
	    // variable so that it is not re-seeded every call.
	    Random rand = new Random();

	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    int randomNum = rand.nextInt((max - min) + 1) + min;

	    return randomNum;
	}

	static String TAG = "AgeingLib";

	// logging is switched off
	private static void Logd(String toLog) {
	}

	public static String getmDeafHistory() {
		return mDeafHistory;
	}


	/**
	 * Replaces the shared deaf-text history read back by getmDeafHistory.
	 */
	public static void putmDeafHistory(String mDeafHistory) {
		AgeingLib.mDeafHistory = mDeafHistory;
	}


	public static String mDeafHistory="";	// used to hold dots for deaf text

	// SMS sending is not implemented
	public static void postSMS(String to, String from, String subject, String body)
	{
	}



	// Email handlers
	public static void postEmail(String to, String from, String subject, String body)
	{
		String toURL = POSTEMAIL;	// web page that sends the email
		Logd(String.format("postEmail to= %s subject = %s body = %s url = %s", to,subject,body,toURL));
		(new SendEmailCall()).execute(new String[]{toURL, to, from, subject, body});
	}


	/**
	 * Posts to, subject, body and from as form fields and returns nothing. Protocol and IO
	 * failures are caught and discarded, so a caller cannot tell whether the mail went out. The
	 * call blocks on the network.
	 */
	public static void sendEmail(String toURL, String to, String from, String subject,String body)
	{
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(toURL);
	    Logd(String.format("two %s",to));
	    try {
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("to", to));
	        nameValuePairs.add(new BasicNameValuePair("subject", subject));
	        nameValuePairs.add(new BasicNameValuePair("body", body));
	        nameValuePairs.add(new BasicNameValuePair("from", from));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        // Consuming the response body lets the connection be released before the manager is
	        // shut down below.
	        EntityUtils.consume(response.getEntity());
	        Logd(String.format("postEmail Response %s",response.toString()));
	    } catch (ClientProtocolException e) {
	    	Logd(String.format("postEmail error protocol exception to=%s from=%s subject=%s body=%s",to,from,subject,body));
	    } catch (IOException e) {
	    	Logd(String.format("IO exception %s", ""));
	    	Logd(String.format("postEmail error IO exception to=%s from=%s subject=%s body=%s",to,from,subject,body));
	    }
	    // Placed after the try/catch, so it runs both after success and after either caught
	    // exception.
	    httpclient.getConnectionManager().shutdown();
	    Logd(String.format("end of postEmail "));
	}


	/**
	 * Empty input returns "" without touching MCrypt. Null input throws at length(). The result is
	 * the hex form from MCrypt.bytesToHex. If encryption throws, encrypted keeps its "" start
	 * value, so the caller gets "" rather than an exception.
	 */
	public static String encrypt(String plainText)
	{
		if (plainText.length()<1) return "";
		MCrypt mcrypt = new MCrypt();
		String encrypted = "";
		try {
			encrypted = MCrypt.bytesToHex( mcrypt.encrypt(plainText));
		} catch (Exception e) {
			Logd(String.format(" Error Encrypting %s ", plainText));
			e.printStackTrace();
		}
		Logd(String.format("Encrypting %s->%s ", plainText,encrypted));
		return encrypted.trim();
	}
	
	/**
	 * Returns "" for empty input and also when MCrypt.decrypt throws, so "" can mean either. The
	 * decrypted bytes become a String in the platform default charset and are trimmed.
	 */
	public static String decrypt(String encryptedText)
	{
		String decrypted;
		
		if (encryptedText.length()<1) return "";

		MCrypt mcrypt = new MCrypt();
		// decrypt
		decrypted="";
		try {
			decrypted = new String(mcrypt.decrypt(encryptedText));
		} catch (Exception e) {
			Logd(String.format("Decrypting len = %d..txt= %s ", encryptedText.length(),encryptedText));
		}
		return decrypted.trim();
	}

	static String getDecodedSetting(String setting)
	{
		// A missing setting defaults to "", and decrypt returns "" for that at once, so an unset
		// setting yields "".
		return decrypt(StayInTouch.getSettings().getString(setting, "")).trim();
	}

	/**
	 * Falls back to the android id when the line number is null or shorter than 5 characters. For
	 * example, both "" and "1234" are replaced.
	 */
	public static String getMyPhoneNumber(Context c)
	{
		 TelephonyManager mTelephonyMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		 	      
		 String s = mTelephonyMgr.getLine1Number() ;
		 
		 if ((s == null)||(s.length()<5))
				s= StayInTouch.getAndroidid();
		 
		 return s;
	}

	public static String getMyAndroidIdx(Context c)
	{
		String android_id = Settings.Secure.getString( c.getContentResolver(), Settings.Secure.ANDROID_ID);
		return android_id;
	} 

	/**
	 * The result of delete() is ignored, so a missing file produces no error.
	 */
	public static void deleteTxtFile(String fileName)
	{
		File fn = prepTxtFile(fileName);
		fn.delete();
	}


	public static boolean existsTxtFile(String fileName)
	{
		File fn = prepTxtFile(fileName);
		return fn.exists();
	}

	/**
	 * Adds a leading '/' if missing, so "pills.txt" and "/pills.txt" both resolve to the same file
	 * under the external storage root. An empty name throws StringIndexOutOfBoundsException at
	 * charAt(0).
	 */
	public static File prepTxtFile(String fileName)
	{
		if (fileName.charAt(0) != '/')
			fileName = "/" + fileName;

		return new File(Environment.getExternalStorageDirectory(), fileName);
	}


	public static String readTxtFile(String fileName)
	{
		return readTextFile(prepTxtFile(fileName));
	}

	/**
	 * Returns "" when the file is empty or missing, since length() is 0 for a missing file. Each
	 * line is followed by the system line separator, so non-empty output always ends with one, and
	 * any "\r\n" line ends become that separator. On an IOException it returns whatever was read
	 * before the error.
	 */
	public static String readTextFile(File fn)
	{
		StringBuffer fileContents = new StringBuffer();
		BufferedReader reader = null;

		try
		{
			// This check also covers a missing file, so FileReader is only opened when there is
			// something to read.
			if (fn.length()<1)
				return "";
			reader = new BufferedReader(new FileReader(fn));
			String text = null;

			// repeat until all lines is read
			while ((text = reader.readLine()) != null) {
				fileContents.append(text)
				.append(System.getProperty("line.separator")); 
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return fileContents.toString();
	}

	/**
	 * Unlike prepTxtFile, this does not add a leading '/'. The name is resolved under the external
	 * storage root either way. It deletes any old file, writes the content in the platform default
	 * charset, and lets exceptions propagate.
	 */
	public static void writeTxtFile(String fn, String content) throws Exception
	{
		File target = new File(Environment.getExternalStorageDirectory(), fn);
		Logd(String.format("fn = %s", target.toString()));
		target.delete();
		OutputStream output = new FileOutputStream(target);
		output.write(content.getBytes());
		output.close();
		output.flush();
	}

	/**
	 * Same as writeTxtFile, but fn is used as given, absolute or relative to the working
	 * directory, and is not placed under external storage.
	 */
	public static void writeTextFile(String fn, String content) throws Exception
	{
		File target = new File(fn);
		target.delete();
		OutputStream output = new FileOutputStream(target);
		output.write(content.getBytes());
		output.close();
		output.flush();
	}

	/**
	 * Fetches baseURL + androidid and decrypts the reply when decrypted > 0. It writes the reply
	 * to folder/outputFile under external storage, overwriting any existing file. Write failures
	 * are caught and dropped.
	 */
	public static void downloadFile(String baseURL, String folder, String outputFile, String androidid, int decrypted)
	{
		File mySDCardPath = Environment.getExternalStorageDirectory();
		String s = callWebPage(baseURL + androidid);

		if (decrypted>0)
		{
			s = decrypt(s); 
			Logd("downloadFile decrypted = " + s);			
		}
		

		// Replies shorter than 5 characters, such as a 4-character "none", are never saved. In
		// that case, and when callWebPage reports "error", any existing file is left untouched.
		if ((s.equals("error"))||(s.length()<5))
		{
			Logd("downloadFile error = " + folder);
			return;
		}

		File friendsFolder = new File( mySDCardPath + folder );
		// The folder is created only once a reply is accepted. mkdirs does nothing if the folder
		// already exists.
		friendsFolder.mkdirs();

		File fn = new File(friendsFolder, outputFile);

		Logd(String.format("in download file$$$ %s",s));
		try {
			OutputStream output = new FileOutputStream(fn);
			byte[] b = s.getBytes();
			Logd(String.format("in download file length = %d",b.length));
			output.write(b,0,b.length);
			output.flush();
			output.close();
		} catch (Exception e) {
			Logd(String.format("problem writing = s = %s  e= %s",s,e.toString()));
		}
	}

	/**
	 * Reads the whole body byte by byte into a buffer that starts at 50 bytes and grows as needed,
	 * then decodes it in the platform default charset. Any exception returns the literal "error",
	 * which callers test for. A page whose body is exactly "error" therefore looks the same as a
	 * failure.
	 */
	public static String callWebPage(String URLstring) {

		String result = "";
		Logd("AgeingLib.callWebPage = " + URLstring);
		try {
			URL updateURL = new URL(URLstring);
			URLConnection conn = updateURL.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			bis.close();

			result = new String(baf.toByteArray());
			return result;

		} catch (Exception e) {
			Logd("exception in callWebPage"+ e.toString());
			return "error";
		}
	}

	/**
	 * pkginfo_list and appinfo_list must be parallel, with entry x in both describing the same
	 * app. The loop runs to pkginfo_list.size(), so appinfo_list must be at least that long.
	 * Labels are compared case-insensitively, the first match wins, and "" is returned when
	 * nothing matches.
	 */
	public static String searchPackage(Context mContext, String testapp, List<PackageInfo> pkginfo_list, List<ApplicationInfo> appinfo_list) throws PackageManager.NameNotFoundException
	{
		String foundLabel="";
		String foundPackage="";

		PackageManager pm = mContext.getPackageManager();


		for (int x =0;x<pkginfo_list.size();x++)
		{
			ApplicationInfo appInfo = appinfo_list.get(x);
			String appLable = pm.getApplicationLabel(appInfo).toString();
			if (testapp.equalsIgnoreCase(appLable)){
				PackageInfo pkginfo = pkginfo_list.get(x);
				foundPackage = pkginfo.packageName;
				foundLabel = testapp;
				Logd(String.format("foundLabel a match %s  ",foundLabel));
				break;
			}
		}

		return foundPackage;
	}

	/**
	 * Z is a regular expression, not literal text. The result always has two entries. "k=v" split
	 * on "=" gives ["k","v"] (split's own array). "a=b=c" gives three pieces, so the result is
	 * ["a",""]. "a=" also gives ["a",""], because split drops trailing empty strings.
	 */
	public static String[] mySplit2(String A,String Z)
	{
		String[] tmp = new String[2];

		String[] tmp2 = A.split(Z);
		if (tmp2.length!=2)
		{
			tmp[1] = "";
			tmp[0] = tmp2[0];
		} else
		{
			tmp = tmp2;
		}
		return tmp;
	}

	/**
	 * Parses only the leading numeric run from numericStart. "12abc" gives 12. "abc" gives "",
	 * which fails to parse and yields 0. "-" and values too large for an int, such as
	 * "99999999999", also give 0. Null input gives 0.
	 */
	static int toInt(String word) {
	    String str = numericStart(word);
	    int q = 0;
	    if (str != null) {
	        try {
	            q = Integer.parseInt(str);
	        } catch(NumberFormatException e) {
				Logd(String.format("NumberFormatException s is->%s<- length = %d...%s",str, str.length(),e.toString()));
	            q=0;
	        }
	    }
	    return q;
	}

	/**
	 * def is returned only when parsing fails. Null input skips the parse and returns 0, not def,
	 * so toInt(null, 5) is 0 while toInt("x", 5) is 5.
	 */
	static int toInt(String word,int def) {
	    String str = numericStart(word);
	    int q = 0;
	    if (str != null) {
	        try {
	            q = Integer.parseInt(str);
	        } catch(NumberFormatException e) {
				Logd(String.format("NumberFormatException in s,int s is->%s",str));
	            q = def;
	        }
	    }
	    return q;
	}
	
	/**
	 * Keeps a '-' only in the first position, then digits until the first non-digit. "-12.5" gives
	 * "-12" and "a1" gives "". Character.isDigit also accepts non-ASCII digits, and
	 * Integer.parseInt accepts those too.
	 */
	static String numericStart(String s) {
	    if (s == null) return null;
	    String retvalue = "";
	    for (int i = 0; i < s.length(); i++) {
	        if (Character.isDigit(s.charAt(i)) || (i == 0 && s.charAt(0) == '-')) {
	            retvalue+=s.charAt(i);
	        } else {
	            break;
	        }
	    }
	    return retvalue;
	}
	
	public static boolean CheckPhone(String PhoneNum)//数字验证
	{
		// The character class [++] is just '+', so this means an optional single '+' followed by
		// one or more digits. "+441234" and "0123" match, while "12-34", "++1" and "" do not. Null
		// input throws from matcher().
		String regex_phone="^[++]?[0-9]*[0-9]+$";
		CharSequence inputStr = PhoneNum;
		Pattern pattern = Pattern.compile(regex_phone);
		Matcher matcher = pattern.matcher(inputStr);
		if(matcher.matches())
			return true;
		else
			return false;
	}

    /**
     * Tags are removed first, each from '<' up to the nearest '>'. "&nbsp;" and "&amp;" are then
     * deleted outright rather than turned into a space or '&'. For example, "<b>A&amp;B</b>"
     * becomes "AB".
     */
    public static String RemoveTag(String Htmlcode) {
        return Htmlcode.replaceAll("\\<.*?>", "").replaceAll("&nbsp;", "").replaceAll("&amp;", "");
    }

    /**
     * Swaps ends inward in place. Empty and one-element arrays are left unchanged.
     */
    public static void reverseIntArray(int[] intarray){
		for(int left=0, right=intarray.length-1; left<right; left++, right--){
			// exchange the first and last
			int temp = intarray[left];
			intarray[left]  = intarray[right];
			intarray[right] = temp;
		}
    }

    public static void reverseStringArray(String[] stringarray){
		for(int left=0, right=stringarray.length-1; left<right; left++, right--){
			// exchange the first and last
			String temp = stringarray[left];
			stringarray[left]  = stringarray[right];
			stringarray[right] = temp;
		}
    }
    
    /**
     * Builds a new outer array with A's rows followed by B's. The row arrays themselves are shared
     * with A and B, not copied.
     */
    public static String[][] concat(String[][] A, String[][] B) {
        String[][] C= new String[A.length+B.length][];
        System.arraycopy(A, 0, C, 0, A.length);
        System.arraycopy(B, 0, C, A.length, B.length);
        return C;
    }



	/**
	 * Plays the raw beep first and starts speech only from the beep's completion callback, so
	 * speech always follows the beep. MediaPlayer.create returns null when it cannot create the
	 * player, and the next call would then throw.
	 */
	public static void speakBeepString(Context c, final String ttsBySkypectrlString)
	{
		MediaPlayer mp  = MediaPlayer.create(c, R.raw.beep9);  

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			public void onCompletion(MediaPlayer mp){
		       mp.stop();
		       mp.reset();
		       mp.release();
		       String s = ttsBySkypectrlString;
			    speakString(s);
		}});

		mp.start();
	}

	/**
	 * Builds a text-to-speech request URL from the UTF-8 URL-encoded text and streams it on the
	 * music stream. prepare() is synchronous, so the calling thread waits until the stream is
	 * ready. The player releases itself in its completion listener.
	 */
	public static void speakString(String ttsBySkypectrlString)
	{
		String ttsURL="";
	    try {
	    	ttsURL = "http://translate.google.com/translate_tts?q="+URLEncoder.encode(ttsBySkypectrlString, "UTF-8");
			Logd(String.format(" speakString %s",ttsURL));
	    } catch (UnsupportedEncodingException e1) {
	      e1.printStackTrace();
	    }

	    MediaPlayer mediaPlayer = new MediaPlayer();
	    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
	      public void onCompletion(MediaPlayer mp){
	         mp.stop();
	         mp.reset();
	         mp.release();
	      }});

	    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    try {
	      mediaPlayer.setDataSource(ttsURL);
	      mediaPlayer.prepare();
	      mediaPlayer.start();
	    } catch (IllegalArgumentException e) {
	      e.printStackTrace();
	    } catch (IllegalStateException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	}

	// wifi detection is not implemented, so this always reports no wifi
	public static boolean checkWifiSilent(Context c)
	{
		return false;
	}

	/**
	 * With checkWifiSilent as shown, every call shows this alert and returns false. The OK button
	 * only dismisses it. The Context must be able to host a dialog.
	 */
	public static boolean checkWiFi(Context c)
	{
		if (checkWifiSilent(c))
			return true;

		AlertDialog.Builder alertbox = new AlertDialog.Builder(c);
		alertbox.setMessage("The WiFi is not connected! \n You need wifi for this function");
		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();
		return false;
	}

	/**
	 * Parses replies made of "=value*" fields. The first field holds the row count h, and h*len
	 * further fields fill the rows in order; text before each '=' is ignored. For example,
	 * "n=2*a=x*b=y*a=z*b=w*" with len 2 gives {{x,y},{z,w}}. It returns an empty 0x0 array when
	 * there is no first field, when the count is not a number or is 0, or when fields run out
	 * midway. Partial rows are never returned.
	 */
	public static String [][] unpickWeb(String webcall, int len)
	{
		String hr;
		String[][] tt;
		int q;
		int p;
		q=webcall.indexOf('=');
		p=webcall.indexOf('*');
		Logd(String.format("unpickweb %s elements=%d",webcall,len));
		if ((p<0)||(q<0))
		{
			int[] is = {0,0};
			
			tt = (String [][])Array.newInstance(String.class, is);
			return tt;
		}
		
		hr=webcall.substring(q+1,p);
		int h=0;
		try
		{
			// A parse failure leaves h at 0, so that case falls into the empty-result branch
			// below. A negative count reaches Array.newInstance, which throws
			// NegativeArraySizeException.
			h=Integer.parseInt(hr);
		}
		catch (NumberFormatException e)
		{
			Logd(String.format("Could not parse %s", hr));
		}
		
		if (h==0)
		{
			int[] is = {0,0};
			tt = (String [][])Array.newInstance(String.class,is);
			return tt;
		}
		
		int[] is = {h,len};
		tt = (String [][])Array.newInstance(String.class, is);
		
		for (int i =0;i<h;i++)
		{
			for (int j=0;j<len;j++)
			{
				// Both searches start just past the previous '*', so each field's '=' and '*' are
				// found in order. Running out of either marker ends parsing.
				q=webcall.indexOf('=',p+1);
				p=webcall.indexOf('*',p+1);
				if ((p<0)||(q<0))
				{
					int[] isx = {0,0};
					tt = (String [][])Array.newInstance(String.class, isx);
					return tt;
				}
				tt[i][j]=webcall.substring(q+1,p);
			}
			Logd(String.format("unpick %d %s %s", i,tt[i][0],tt[i][1]));
		}
		return tt;
	}

	/**
	 * Starts from today's midnight and adds minutes, letting Calendar roll hours and days. 0 gives
	 * "12:00am", 90 gives " 1:30am", 720 gives "12:00pm", 780 gives " 1:00pm", and 1500 rolls into
	 * the next day as " 1:00am". %2d pads one-digit hours with a space.
	 */
	public static String minutesToTime(int minutes)
	{
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.set(Calendar.MILLISECOND,0);
			c.add(Calendar.MINUTE, minutes );
			String s = "pm";
			if (c.get(Calendar.AM_PM)==Calendar.AM) s = "am";
			// Calendar.HOUR is 0 for both midnight and noon, so 0 is shown as 12.
			return String.format("%2d:%02d%s", c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR),c.get(Calendar.MINUTE),s);
	}
	
	// Get the extension of a file.  
	public static String GetFileExt(String FileName)
	{
		// Returns the text after the last '.'. "a.b.png" gives "png". With no '.', lastIndexOf
		// returns -1 and the whole name is returned, so "README" gives "README".
		String ext = FileName.substring(FileName.lastIndexOf(".")+1,FileName.length());
		return ext;
    }

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		Logd(String.format("isEmailValid(String %s) = %b",email,isValid));
		return isValid;
	}
	

	// converts chars that web call can't handle
	public static String url8decodejb(String a)
	{
		// chars 128 through 191 at the start of a piece are translated

		if (a==null)
			return null;

		if (a.length()==0)
			return null;

		
		String[] chars = {
		"\u00bf","\u00a1","\u00ac","\u221a","\u0192","\u2248","\u2206","\u00ab","\u00bb",
		"\u2026","\u00a0","\u00c0","\u00c3","\u00d5","\u0152","\u0153","\u2013","\u2014","\u201c",
		"\u201d","\u2018","\u2019","\u00f7","\u25ca","\u00ff","\u0178","\u2044","\u20ac","\u2039",
		"\u203a","\ufb01","\ufb02","\u2021","\u00b7","\u201a","\u201e","\u2030","\u00c2","\u00ca",
		"\u00c1","\u00cb","\u00c8","\u00cd","\u00ce","\u00cf","\u00cc","\u00d3","\u00d4","\uf8ff",
		"\u00d2","\u00da","\u00db","\u00d9","\u0131","\u02c6","\u02dc","\u00af","\u02d8","\u02d9",
		"\u02da","\u00b8","\u02dd","\u02db","\u02c7"};
			
		String[] aa = a.split("\ufffd");
		
		String ret = "";
				
		for (int i=0;i<aa.length;i++)
			Logd(String.format("%s",aa[i]));
		
		for (int i=0;i<aa.length;i++)
		{
			// An empty piece from two adjacent separators is treated as code 0 and passes through
			// as "". split also drops empty pieces at the end.
			char c = aa[i].isEmpty() ? 0 : aa[i].charAt(0);
			int ci = c;
			Logd(String.format("ci= %d aa[%d] = %s ret =%s",ci,i,aa[i],ret));
		if ((ci>=128)&&(ci<192))
			{
				ret = ret + chars[ci-128] + aa[i].substring(1);
			} else
				ret= ret +aa[i];
		}
		Logd(String.format(" ret = %s ",ret));		
		return ret;
	}

	public static void generalAlertDialog(Context c, String title, String message)
	{
        
        // The new dialog replaces the reference in StayInTouch.alertDialog; a dialog already
        // stored there is not dismissed here. The OK button only closes the dialog. The timeout is
        // queued after show().
        AlertDialog.Builder d = new AlertDialog.Builder(c);
        d.setTitle(title);

		d.setMessage(message);

		d.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				return;
			}
		});
		Logd("setupgeneral alert dialog");
		StayInTouch.alertDialog = d.create();
		StayInTouch.alertDialog.show();
		startAlertDialogTimeout();
	}

	/**
	 * Uses the app_name resource in the title. Yes opens the store listing URL through an
	 * ACTION_VIEW intent; an exception, such as having no app to handle it, is caught and dropped.
	 * Cancel only closes the dialog.
	 */
	public static void rateMyApp(final Context c)
	{
        AlertDialog.Builder d = new AlertDialog.Builder(c);
        d.setTitle("Rate "+"\""+c.getResources().getString(R.string.app_name)+"\"");
        d.setMessage("Yes...will take you to the Google Play Store rating. Click on one of the stars, and then say something , hopefully nice, about \"Stay in Touch\"");

		d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				try 
				{
					c.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.obvania.skypegrandma")));
				}catch(Exception e)
				{
					Logd(String.format("Rate my app->%s",e.toString()));
				}
			}
		});
		d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int whichButton) {
				return;
			}
		});
		StayInTouch.alertDialog = d.create();
		StayInTouch.alertDialog.show();
		startAlertDialogTimeout();
	}

	/**
	 * The edit box is pre-filled with specialEmail followed by a prompt, and the cursor is placed
	 * at the end. Send mails whatever text the box then holds to the fixed owner address through
	 * postEmail. specialEmail reaches the mail only if the user leaves it in the text.
	 */
	public static void sendEmailToJohn(final Context c, String msgPrefix, String message, String specialEmail)
	{
		final EditText input;

        input = new EditText(c);
        input.setText(specialEmail + "\n\n\nWrite something here");
		input.setSelection(input.getText().length(), input.getText().length());

		Logd(String.format("title = %s",msgPrefix));
		Logd(String.format("message = %s",message));
		Logd(String.format("to = %s",specialEmail));

		AlertDialog.Builder builder = new AlertDialog.Builder(c);

		builder.setTitle(msgPrefix).setMessage(message).setView(input).setPositiveButton("send",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
					String from = "owner@mail-host.example";
					String to = "owner@mail-host.example";
					String subject = "User email from SkypeGrandma";
					String msg = input.getText().toString();
					
			            postEmail(to,from,subject,msg);
			        }
			    }).setNegativeButton("cancel",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			            // Do nothing.
			        }
			    });
			    
			    StayInTouch.alertDialog = builder.create();
			    StayInTouch.alertDialog.show();
			    startAlertDialogTimeout();
	}
			

		
	/**
	 * The typed text, with all spaces removed, becomes the recipient, and it is not checked with
	 * isEmailValid. The sender is the stored myEmail setting, or the owner address when that is
	 * unset. The body tells the friend to send jpg pictures to specialEmail.
	 */
	public static void sendEmailToFriend(final Context c, String msgPrefix, String message, final String specialEmail)
	{
		final EditText input = new EditText(c);
        input.setHint("enter your friend's email");

		Logd(String.format("title = %s",msgPrefix));
		Logd(String.format("message = %s",message));
		Logd(String.format("to = %s",specialEmail));

		AlertDialog.Builder builder = new AlertDialog.Builder(c);

		builder.setTitle(msgPrefix).setMessage(message).setView(input).setPositiveButton("send",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
					String to = input.getText().toString().replaceAll(" ", "");
					String from = StayInTouch.getSettings().getStringSettings("myEmail", "owner@mail-host.example");
					String subject = "Send an email Picture to your friend";
					String msg = "If you send one or more 'jpg' pictures to your friend, they will just arrive in the gallery of Grandma's tablet. in about an hour. The Subject of youremail will appear as the the caption of the picture.\nSend the email to "+specialEmail;
					
			            postEmail(to,from,subject,msg);
			        }
			    }).setNegativeButton("cancel",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			            // Do nothing.
			        }
			    });
			    
			    StayInTouch.alertDialog = builder.create();
			    StayInTouch.alertDialog.show();
			    startAlertDialogTimeout();
	}
			
	/**
	 * Each dialog helper in this class calls this right after show(). It queues a TimeAction with
	 * value 120 and type ALERTDIALOG_TIMER on StayInTouch's action queue.
	 */
	public static void startAlertDialogTimeout()
	{
		Logd("startAlertDialogTimeout()");
		StayInTouch.addActionQueueUnique(new TimeAction(120,TimeAction.ALERTDIALOG_TIMER,"cancel timer after 2 minutes."));
	}
	

	/**
	 * Picks the most precise size the running API level offers: the allocation size from KitKat
	 * on, which can exceed the pixel data when the buffer is reused, then getByteCount, and
	 * otherwise row bytes times height. For example, a 100x50 ARGB_8888 bitmap gives 400*50 =
	 * 20000.
	 */
	public static int byteSizeOf(Bitmap bitmap) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        return bitmap.getAllocationByteCount();
	    }

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
	        return bitmap.getByteCount();
	    }

	    return bitmap.getRowBytes() * bitmap.getHeight();
	}	
	
	/**
	 * Returns a bitmap scaled to fit inside h by w with its aspect ratio kept, or null. Null comes
	 * back if the file is missing, if decoding fails (the file is then removed through
	 * AgingFamilyPicture.deleteJpgAndTxt), or if all sample sizes 1 to 9 run out of memory.
	 */
	public static Bitmap tryJpegRead(File resizeMe, int h, int w)
	{
	    Bitmap f = null;
		if (!resizeMe.exists())
		{
			Logd(String.format("missing file %s", resizeMe.getAbsolutePath()));
		} else
		{
			Logd(String.format("going in h=%d w=%d fn = %s",h,w,resizeMe.toString()));

            BitmapFactory.Options o=new BitmapFactory.Options();
            // try again with a bigger sample size when memory runs out
            for (int i = 1;i<10;i++)
            {
                o.inSampleSize=i;
                // With inJustDecodeBounds set, only the dimensions are read, and outHeight and
                // outWidth give the original image size regardless of inSampleSize. The flag must
                // be cleared again before the real decode, or that decode would return no bitmap.
                o.inJustDecodeBounds=true;
                BitmapFactory.decodeFile(resizeMe.getAbsolutePath(), o);
                int hx = o.outHeight;
                int wx = o.outWidth;
                Logd(String.format("resample  h=%d w=%d resample = %d",hx,wx,o.inSampleSize));
                o.inJustDecodeBounds=false;

                try {
                	double r1 = ((double)h)/hx;
                	double r2 = ((double)w)/wx;
                	// Using the smaller ratio keeps both sides within bounds. For a 4000x3000
                	// image (w x h) with h=600 and w=800, r1 = 600/3000 = 0.2 and r2 = 800/4000 =
                	// 0.2, giving an 800x600 result. The target is computed from the original
                	// size, so the sample size does not change the output dimensions.
                	double ratio = Math.min(r1, r2);
                	Logd(String.format("rh=%f rw=%f r = %f",r1,r2,ratio));
                	try
                	{
                		Bitmap img = BitmapFactory.decodeFile(resizeMe.getAbsolutePath(), o);
                		f = Bitmap.createScaledBitmap(img, (int)(wx*ratio), (int) (hx*ratio), true);
                	}catch (Exception g)
                	{
                		Logd(String.format("create bitmap failed %s ",resizeMe.getAbsolutePath()));
                		AgingFamilyPicture.deleteJpgAndTxt(resizeMe);
                		return null;
                	}
					Logd(String.format("imageView.setImageBitmap before sizew  = %d h = %d byteCount = %d",
							f.getWidth(),
							f.getHeight(),
                            f.getRowBytes() * f.getHeight()));

               		// When the original has more than twice the target pixel count, the scaled
               		// bitmap overwrites the file as a quality-90 JPEG, so later reads start
               		// smaller. In the example, 12,000,000 > 600*800*2 = 960,000, so the file is
               		// rewritten.
               		if ((hx*wx)>(h * w * 2))
               		{
                		OutputStream outstream;
                		outstream = new FileOutputStream(resizeMe);
		                f.compress(Bitmap.CompressFormat.JPEG, 90, outstream);
		                outstream.close();
		                Logd(String.format("writing at half the size"));
               		}
					Logd(String.format("bitmap size returned... %d .. count = %d",byteSizeOf(f),f.getRowBytes() * f.getHeight()));
                    return f;
                }catch (java.lang.OutOfMemoryError o2)
                {
                	Logd(String.format("catch Out Of Memory error"));
                	// After an OutOfMemoryError the loop tries the next, larger sample size. An
                	// IOException while rewriting the file also moves on to the next iteration.
                	System.gc();
                } catch (IOException e) {
					Logd(String.format("file %s not found", resizeMe.toString()));
					e.printStackTrace();
                }
                
            }
		}
		return f;
	}

	public static void dumpIntent(String LOG_TAG, Intent i) {

		if (i == null)
			return;

		Bundle bundle = i.getExtras();
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
			}
		}
	}

}
