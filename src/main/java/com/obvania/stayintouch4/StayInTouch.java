package com.obvania.stayintouch4;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvania.anappforgrandma.AnAppForGrandma;
import com.obvania.phonegrandma.ModifyUser;
import com.obvania.phonegrandma.PhoneGrandma;
import com.obvania.phonegrandma.ReadAndStoreParameters;
import com.obvania.settings.Settings;
import com.obvania.stayintouchexq.TimeAction;
import com.obvania.stayintouchexq.TimeActionParcel;
import com.obvania.stayintouchexq.TimeActionQueue;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StayInTouch extends ActionBarActivity
{
	static Activity activity;
	static final String TAG = "StayInTouch";
	static final int NEXTONEISPIC = 39;
	static final int PILL_MESSAGE = 17;
	static final int DEAFMSGASYNC = 18;
	static final int MIN_DISTANCE = 50;
	static final int  GCMRETRYSECONDS = 300;

	public static AlertDialog alertDialog;

	static Context context = null;

	public static String currentTitle;
	
	public static int index;
	static String []raspis =
	{ "", "", "" };
	
	public static Long []times = new Long[3];
	public static char []chars = new char[3];

	private static Settings settings;
	public static String androidid;
	public static final boolean debug = false;
	public static final boolean skypeGrandma = true;
	static String carerEmail = "";
	public static String mCarerSkypeName = "";
	public static String demoAndroidid = "82ace6e5301a7399";
	
	public static boolean ready = false;
	public static TimeActionQueue mActionQueue;
	static String mAppsTable[][] = 
	{
	{ "http://www.care-portal.example/webtest/ageingprograms.php", "b", "c", "Web for THIS android"}, };	
	
	
	public static boolean mDoNotWriteFile = false;
	
	
	public static Context getContext(){ return context; }
	
	public static Activity getActivity(){return activity;}
	
	public static String getAndroidid()
	{return androidid;}
	
	public static String remoteAndroidid;
	
	static String getRaspiid(int i){return raspis[i];}
	public static int mAndroidVersion = 0;
	public static String getCarerEmail()
	{
		return carerEmail;
	}

	public static void setCarerEmail(String email)
	{
		carerEmail = email;
	}

	public static AgingFamilyPicture agingFamilyPicture;
	
	public static void setmDoNotWriteFile()
	{
		mDoNotWriteFile = true;
	}
	private static boolean GCMOK = false;

	private static Long paused = 0L;
	StayInTouchGCM stayInTouchGCM;
	NightTime nightTime = new NightTime();
	String registrationId;
	
	private static boolean GCMAvailable = false;

	public static String mMovieId;
	public static boolean skypeIsUp = false;
	private static final boolean testing = false;

	public static StayInTouchPermission stayInTouchPermission;
	private float deltaX;
	private float x1;
	private float x2;

	Timer oneSecondTick;
	boolean doRegistrationUp = false;
	public int touchPointX = -1;
	public int touchPointY = -1;


	static void setInDeafMessage(boolean ynot) 
	{
		inDeafMessage = ynot;
	} 
	static int putWhosAtTheDoor(){ whoIsAtTheDoor = true; return -1; }
	static void putGCMtime(long millis){ GCMlastCall = millis;}
	private static long GCMlastCall = 0;

	static void doPolling()
	{
		String.format("http://www.care-portal.example/webtest/ageinghandler.php?do=checkforpolling&androidid=%s", androidid);
		addActionQueueUnique(new TimeAction(0, TimeAction.DO_POLLING, ""));
	}

	public static void triggerPictureSoon()
	{
		addActionQueueUnique(new TimeAction(0, TimeAction.NEXT_FAMILY_PICTURE, "push in the queue"));
	}

	public static AgingFamilyPicture getAgingFamilyPicture()
	{
		return agingFamilyPicture;
	}

	public static void gcmDelayedReset()
	{
		gcmDelayed = false;
	}

	static char[] getChars()
	{
		return chars;
	}

	static int getIndex()
	{
		return index;
	}

	
	private static  boolean gcmDelayed = false;
	private static int mOneSecondTick = GCMRETRYSECONDS-1;
	static boolean mDark = false;

	static boolean isOrientationChanged = false;
	static boolean whoIsAtTheDoor = false;

	public static int mHeightPixels = 0;
	public static int mWidthPixels = 0;
	private GestureLibrary gestureLib;
	
	private File mFileRoot = new File(Environment.getExternalStorageDirectory(), "/androidtelehealth/familyphotos");


	static int version(){return  mAndroidVersion;}

	String[] mDesc;
	String[] mTable = new String[]{"", "","", ""};
	private String[] mNews = new String[] {"",""};

	Long mStartTime = 0L;


	Button pillsButton = null;
	static boolean inDeafMessage = false;
	private boolean swipe = false;

	String mButtonTime = "";

	boolean mLeftArrow = false;
	private boolean mScreenDark = false;
	String mString = "";
	String mPillName = null;

	int  getAndroidVersion()
	{
		mAndroidVersion = 0;
		try 
		{
			mAndroidVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			Logd(String.format("PackageInfo version = %d"
				+ "" +
				"name = " + " %s ",
				mAndroidVersion, getPackageManager().getPackageInfo(getPackageName(), 0).versionName)
			);
		} 
		catch (Exception e) 
		{
			Logd(String.format("mAndroidVersion = getPackageManager()..Problem here %s", e.toString()));
		}

		return mAndroidVersion;
	}

	final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() 
	{
		@Override
		public void onLongPress(MotionEvent e) 
		{
			Log.e("", "Longpress detected");
			if(swipe)
				deleteDialog();
		}// end onLongPress
	});

	
	private int clipCount = 0;

	private static boolean mDead = false;

	final Animation animation = new AlphaAnimation(1, 0f); // fully visible to invisible

	boolean mAnimationWorking = false;
  
	private static int receiveCount;
    /**
	 * Get the message here, from the remote
	 */
	
	public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			TimeActionParcel timeActionParcel = intent.getParcelableExtra("ta");
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				TimeAction ta = timeActionParcel.taFromParcel(intent);
				
				
				if(ta.getAction() == TimeAction.NEXT_FAMILY_PICTURE)
				{
					receiveCount++;
					ta = new TimeAction(0, TimeAction.NEXT_FAMILY_PICTURE, String.format("from OnReceive %d", receiveCount));
					Logd(String.format("new family pic in Broadcaset receiver count = %d", receiveCount));
				}
				Logd(String.format("Got in mMessageReceiver %s", ta.debugLog()));
				processTimeAction(ta);
			}
		}
	};


	private static void Logd(String s)   
	{
	}

	@Override
	protected void onNewIntent (Intent intent)
	{
		super.onNewIntent(intent);
		Bundle data = intent.getExtras();
		AgeingLib.dumpIntent(TAG, intent);
		
		if(data != null) Logd(String.format("onNewIntent %s", data.toString()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.d(TAG, "onCreate 123 456");
		super.onCreate(savedInstanceState);
	    AgeingLib.dumpIntent(TAG, getIntent());
		Logd(String.format("android.os.Build.VERSION.SDK_INT =%d", sdk));
		Logd((savedInstanceState != null) ? savedInstanceState.toString() : "nada");
		 
		androidid = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		Logd(String.format("androidid = %s", androidid));
		
		Logd("onCreate");
		context = this;
		activity = this;		
		
		setupClasses();			// creates new Settings
		
		if(mActionQueue == null) mActionQueue = new  TimeActionQueue(300);	// queue it to start after xxx seconds
				
		Intent intent = new Intent(getContext(), AnAppForGrandma.class);
		String s = settings.getStringSettings("Grandma", "not done");
		Logd(String.format("app for grandma settings = %s", s));
		if(s.equals("not done"))
			startActivityForResult( intent, AgeingLib.ANAPPFORGRANDMA );  // for result so we can get return value....
		else
		{
			if(getIntent().hasExtra("FromBoot"))
			{
				Logd("it was fromboot");
				if(!s.equals("yes"))		// did not do anything after booting for a skypegrandma-phone-handset combo
				{
					Logd("exiting from an on-boot startup for handset");
					finish();
					return;
				}
			}

			continueOnCreate();
		}
	}
	
	private void continueOnCreate()
	{
		Logd("continueOnCreate()");
		String s = settings.getStringSettings("Grandma", "not done");
		AnAppForGrandma.grandma =  s.equals("yes");

		Logd(String.format("androidid = %s grandma = %b", androidid, AnAppForGrandma.grandma));
		displayMetrics();
		if(AnAppForGrandma.grandma)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			carerEmail = checkCarerEmail();

			new UserEmails().getCarerEmailPassword();
			String aSting = "PASSWORD_PLACEHOLDER";
			Logd(String.format("in onCreate %s", aSting));
			Logd(String.format("checkCarerEmail() %s", carerEmail));

			if(carerEmail.length() < 5)
			{
				doRegistration();
			}
			addActionQueueUnique(new TimeAction(  300,  TimeAction.CHECK_FOR_RECENT_PICTURES, "email reminders"));
		
			if(stayInTouchGCM == null)
			{
				  stayInTouchGCM = new StayInTouchGCM();
				  String regId = stayInTouchGCM.start();
				  Logd(String.format("return from stayInTouchGCM.start=%s", regId));
				  addActionQueueUnique(new TimeAction( 10, TimeAction.GCM_REGISTER,  AgeingLib.SENDER_ID));
				  addActionQueueUnique(new TimeAction(GCMRETRYSECONDS, TimeAction.GCM_PING, "check Google Cloud Messaging"));
				  Logd("start gcm, it was null)");
			}
				
			onXResume();	//    main screen here
		}
		
		startOff();
		Logd("startoff started");

		setupLocalBroadcast();
		Logd("end of onCreate StartOff done");
		readyToGo = true;

		s = settings.getStringSettings("Grandma", "not done");
		if(s.equals("no"))
		{
			Logd("grandma.equals no");
			setContentView(R.layout.main);
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.grannyipad);
			mainImage = (ImageView) findViewById(R.id.P1image);
			mainImage.setImageBitmap(bm);
			Logd("go to phone grandma()");
			Intent intent = new Intent(context, PhoneGrandma.class);
			startActivityForResult(intent, TimeAction.PHONE_GRANDMA);
		}
		

		Logd(String.format("set ready to true androidid = %s grandma = %s", androidid, s));
		ready = true;

		addActionQueue(null);
	} 

	public static boolean readyToGo = false;

	@Override
	protected void onPause()
	{
		Logd("onPause()");
		super.onPause();
		Logd(String.format("anappforgrandma.grandma = %b", AnAppForGrandma.grandma));
		if(AnAppForGrandma.grandma)
		{
			paused = SystemClock.uptimeMillis();
			addActionQueueUnique(new TimeAction( 30,  TimeAction.PAUSE_CHECK, "check for not being in front"));
			Logd("SetPauseVheck");
		}
		Logd(String.format("onPause)+++"));
		
	}

	@Override
	protected void onResume()
	{
		Logd("onResume()");
		super.onResume();
		paused = 0L;
		if(mActionQueue == null) mActionQueue = new  TimeActionQueue(300);	// queue it to start after xxx seconds
		deleteActionQueue(TimeAction.PAUSE_CHECK);
		unlockScreen();
		if(AnAppForGrandma.grandma)
		{
			addActionQueueUnique(new TimeAction(  0,  TimeAction.NEXT_FAMILY_PICTURE, "from resume"));
		}
		else
		{
			Logd("dying dying dying");
		}
	}

	@Override
	public void onStop()
	{
		Logd("onstop");
		super.onStop();
	}
	
	@Override
	public void onStart()
	{

		Logd("onStart()");
		super.onStart();
	}
	
	private int round(int d, int r){  return ((int)(Math.round((double)d / r)) * r); }  // round to multiple of r...5, 10 ,30, whatever....
	
	void startOff()
	{
		Logd("in startOff()");
		mAndroidVersion = getAndroidVersion();

		String s = String.format(
				"http://www.care-portal.example/webtest/ageinghandler.php?do=saveAndroidVersion&androidid=%s&version=%d",
				androidid, mAndroidVersion
				);

		new  WebCall().execute(new String[]{s, "0"});

		getSettings().putSettings("lastModified", 0L);

		new InitializeDiskFiles().check();
		
		checkUSBConnected();
	}
	
	private void setupClasses()
	{
		Logd(String.format("SetupClasses() "));
		if(settings == null)
		{
			settings = new Settings (context, TAG);
			
			if(agingFamilyPicture == null)
				agingFamilyPicture = new AgingFamilyPicture();
			
			stayInTouchPermission = new StayInTouchPermission();
			stayInTouchPermission.setPermission(StayInTouchPermission.EnumPermission.SKYPE);
			stayInTouchPermission.setPermission(StayInTouchPermission.EnumPermission.MOVING_GALLERY);
			stayInTouchPermission.checkPermission(StayInTouchPermission.EnumPermission.SKYPE);
			
			customToast = new CustomToast();
		}
	}
	

	public static Settings getSettings(){ return settings; }
	public static boolean getPermissionGallery() { return stayInTouchPermission.checkPermission(StayInTouchPermission.EnumPermission.MOVING_GALLERY); }
	public static boolean getPermissionSkype() { return stayInTouchPermission.checkPermission(StayInTouchPermission.EnumPermission.SKYPE); }
	static CustomToast customToast;
	public static boolean isForeground()
	{
		
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> rli = am.getRunningAppProcesses();

	    if(rli != null)
	    {
	    	boolean fg = true;
	    	for(int i = 0; i < rli.size(); i++)
	    	{
	    		ActivityManager.RunningAppProcessInfo ra = rli.get(i);
	    		if(ra.processName.indexOf("com.obvania.stayintouch") > -1)
	    		{
	    			Logd(String.format(" %s ", ra.processName));
	    			if(ra.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
	    			{
	    				Logd(String.format("our activity is already foreground..."));
	    				return fg;
	    			}
	    		}
	    	}
	    
	    	Logd("Our guy is not in fg");
			Intent r = new Intent(context, StayInTouch.class);
			r.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			r.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Bundle extras = new Bundle();
			extras.putInt("FromRestart", 1);

			r.putExtras(extras);
	        context.startActivity(r);
	    	Logd(String.format("jtries to start stayintouch..."));

	    }
	    else
	    	Logd("List is null");

	    return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Logd(String.format("onConfigurationChanged"));
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu)
	{

		addActionQueueUnique(new TimeAction(20, TimeAction.CLOSE_OPTION_MENU, "close menu"));
		return super.onPrepareOptionsMenu(pMenu);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu pMenu) 
	{
		Logd("Open options menu");

		getMenuInflater().inflate(R.menu.stay_in_touch, pMenu);

		Logd("close options ");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)  
	{
		int id = item.getItemId();
		switch (id) 
		{
		case R.id.action_back_to_register: 
		{
			Intent registration = new Intent(getContext(), AnAppForGrandma.class);
			registration.putExtra("Grandma", settings.getStringSettings("Grandma", "not done"));
			startActivityForResult( registration, AgeingLib.ANAPPFORGRANDMA );  // for result so we can get return value
		}
		break;

		case R.id.action_rate_my_app: 
		{
			AgeingLib.rateMyApp(context);
			break;
		}
		case R.id.action_Sendemail_to_john: 
		{
			AgeingLib.sendEmailToJohn(context, "Please tell us about your experience with SkypeGrandma. It will help us make " +
						"it better. Is No-Touch important and helpful?", "", carerEmail);
			break;
		}
		case R.id.action_delete_picture: 
		{
			deleteDialog();
			break;
		}
		case R.id.swipe: 
		{
			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle(getResources().getString(R.string.app_name));
			d.setMessage("You can swipe the pictures Left or Right for 10 minutes!\n Long Press to delete the Picture");
			d.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface d, int whichButton) 
					{
						swipe = true;
						addActionQueueUnique(new TimeAction( 10 * 60,  TimeAction.STOP_SWIPE, "10 minutes"));
					}
				});

				d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface d, int whichButton) 
						{
							swipe = false;
							return;
						}
					});
					
			alertDialog = d.create();
			alertDialog.show(); 
			AgeingLib.startAlertDialogTimeout();

		}
		break;


		case R.id.action_about: 
		{
			new AgingAbout (context);

		}
		break;



		}  // end switch statement

		invalidateOptionsMenu();

		return super.onOptionsItemSelected(item);
	}

	private static String clipboard = "nothing to see here";

	public static void clearClipboard() { clipboard = getClipboard();  }
	public static String getClipboard()
	{
		String s = null;
		Logd(String.format("going into clipboard..."));
		if(sdk < Build.VERSION_CODES.HONEYCOMB)
		{
			Logd("Honey");
			@SuppressWarnings("deprecation") // gingerbread does not handle the new clipboardmanager
			ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if(clip != null)
			{
				Logd(clip.getText().toString());
				s = clip.getText().toString();
			}
		} 
		else
		{
			Logd("!honey!");
			android.content.ClipboardManager clip21 = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData.newPlainText("text label", "text to clip");
			if(clip21 != null) 
			{
				try
				{
					Logd(String.format("clip21 = %s", clip21.getPrimaryClip().getItemAt(0).getText().toString()));
					s = clip21.getPrimaryClip().getItemAt(0).getText().toString();
				} catch(NullPointerException npe){}
			}	
			
		}
		
		return s;
	}

	void processTimeAction(TimeAction ta)
	{
		if(ta == null)
		{
			Logd(String.format("null time action"));
		}
		else
		{
			
			int action = ta.getAction();
			Logd(String.format("processTimeAction = >%d< arg = >%s<%s", action, ta.getArg(), ta.getDefines(action)));
			
			switch (action)
			{	
			
			case AgeingLib.POLLINGRETURN:		// polling return
			{
				Logd(String.format("in Polling return %d with %s", action, ta.getArg()));
				new PollingReturn(ta);
			}
			break;
		
			
			case TimeAction.GCM_MESSAGE:		// GCM message received
				Logd("in GCM_MESSAGE "); 
				processGcmMessage(ta);
				break;
			
			case TimeAction.CHECK_FOR_RECENT_PICTURES:		// email reminders
				addActionQueueUnique(new TimeAction(878400, TimeAction.CHECK_FOR_RECENT_PICTURES, "email reminders"));
				getAgingFamilyPicture().checkForDays();
			break;
				
			case TimeAction.GCM_RESISTRATION_ID:		// GCM registration id arrived
				registrationId = ta.getArg();
				if(registrationId.length() > 0)
				{
					GCMOK = true;
				}
				else
				{
					Logd(String.format("TimeAction.GCM_RESISTRATION_ID %s %s", ta.getArg(), ta, toString()));
					GCMOK = false;
					addActionQueueUnique(new TimeAction( 10, TimeAction.GCM_REGISTER,  AgeingLib.SENDER_ID));
				}
				break;
			
			case TimeAction.GCM_REGISTER:		// register with GCM
				stayInTouchGCM.register(AgeingLib.SENDER_ID);
				break;

			case TimeAction.GCM_PING:		// check GCM
				if(AnAppForGrandma.grandma)
				{			
					stayInTouchGCM.ping();
					Logd(String.format("ping"));
					addActionQueueUnique(new TimeAction( GCMRETRYSECONDS, TimeAction.GCM_PING, "check Google Cloud Messaging"));
				}
				break;

			case TimeAction.SEND_MESSAGE:		// plain web call
				new  WebCall().execute(new String[]{ta.getArg(), String.format("%d", 0)});
				break;
			
	   
			case TimeAction.TURN_OFF_PILL_BUTTON:		// hide the pill button
			{
				turnOffView(R.id.PillTimeButton31);
			}
			break;
			
			case AgeingLib.YOUTUBESTOP:		// returned from youtube
			{
				Logd(String.format("youtube STOP %s", ta.debugLog()  ));
				
				int res = AgeingLib.toInt(ta.getArg());
				int k =  (res <=20) ? 60 : res;
				Logd(String.format("k = %d", k));
				mActionQueue.remove(TimeAction.NEXT_FAMILY_PICTURE);
				addActionQueueUnique(new TimeAction( 60 + k, TimeAction.BACK_TO_REGULAR_PROGRAMMING, "stop the youtube!!"));  
				addActionQueueUnique(new TimeAction( 61 + k, TimeAction.NEXT_FAMILY_PICTURE, "from AgeingLib.onclickSTOP"));  
				
			}
			break;
			
			case TimeAction.RUN_YOU_TUBE:		// run youtube
			case TimeAction.RUN_SCHEDULED_VIDEO:
				Logd(String.format("in Run_Youtube"));
				findViewById(R.id.playbuttonmain).setVisibility(View.VISIBLE);
				new YoutubeVideo().play(ta.getArg());
				break;
				
			case TimeAction.NEXT_FAMILY_PICTURE:		// next family picture
			{
				Logd("Next Family Picture ***");
				addActionQueueUnique(new TimeAction( 40,  TimeAction.NEXT_FAMILY_PICTURE, "from switch"));
				Bitmap bm = agingFamilyPicture.nextPicture();
				showFamilyPic(bm);
				View v = findViewById(R.id.ldMain1);
				if(sdk >= Build.VERSION_CODES.HONEYCOMB)
				{
					v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					int i = v.getSystemUiVisibility();
					
					Logd(String.format("Visibility = %d = %s", i, String.format("%16s", Integer.toBinaryString(i)).replace(" ", "0")));
					
				}
			
			}
			break;
			
			case TimeAction.SKIP_FAMILY_PICTURE:		// swipe through the family pictures
			{
				Logd("skip Family Picture ***");
				Bitmap bm = (deltaX > 0) ? agingFamilyPicture.nextPicture() : agingFamilyPicture.prevPicture();
				showFamilyPic(bm);

			}
			break;
			
			case TimeAction.TEST:		// test
				Logd(String.format("test TimeAction %s %s", ta.getArg(), ta, toString()) );
				break;	
		
			case TimeAction.STOP_SWIPE:		// swipe off
				swipe = false;
			break;
			
			case TimeAction.CLOSE_OPTION_MENU:		// close option menu
			{
				Logd("in TimeAction.CLOSE_OPTION_MENU ");
				activity.closeOptionsMenu();
			}
			break;
			
			case TimeAction.CHECK_ZOOM_URL:		// watch the clipboard for a zoom message
			{
				String s = getClipboard();
				if(s == null)
				{
					if(clipCount++ < 10)
					{
						Logd(String.format("null clipboard %s", clipCount));
						addActionQueueUnique(new TimeAction(1, TimeAction.CHECK_ZOOM_URL, "re start Zoom Call"));
					}
					else
					{
						clipCount = 0;
						Logd("end looping in null");
					}
					
				}
				else
				{
					Logd("clipboard not null");
					Logd(String.format("clipboard = %s ", s));
					Logd(String.format("cp= = %s", clipboard));

					if(clipboard == null) clipboard = "not here";
					if(s.equals(clipboard))
					{
						if(clipCount++ < 100)
						{
							Logd("try again");
							addActionQueueUnique(new TimeAction(1, TimeAction.CHECK_ZOOM_URL, "re start Zoom Call"));
						}
						else
						{
							clipCount = 0;
							Logd("> 10 s wait for zoom clipboard");
						}
					}
					else
					{
					
					String ss = "Message from: " + PhoneGrandma.mName + "  tel: " + PhoneGrandma.mPhone + "....."  + "\n";

						ss += s + "\n";
						String url =  "http://www.care-portal.example/webtest/ageinghandler.php?do=AndDeafMsg" + "&androidid=" + remoteAndroidid + "&msg=" + AgeingLib.encrypt(ss) ;
						new  WebCall().execute(new String[]{url, String.format("%d", 0)});
						
						clipCount = 0;
						Logd(String.format("to =%s,from = %s,subject = %s message = %s", PhoneGrandma.mEmail, "mailer@care-portal.example","Join the Zoom Session!", s) );
					}
					
				}
			}
			break;
			
			case TimeAction.PAUSE_CHECK:		// check for not being in front
			{
				addActionQueueUnique(new TimeAction( 30,  TimeAction.PAUSE_CHECK, "check for not being in front"));
				Logd("add a pause Ta");
				Long timeSincePaused = SystemClock.uptimeMillis() - paused;
				
				if(timeSincePaused >= 0)
				{
					Logd(String.format("Paused = %d %d skypeIsUp %b", paused, timeSincePaused, skypeIsUp));
					if(skypeIsUp == false) // if skype up, allow 20 minutes to pass
					{	
					
						if((timeSincePaused) > 120000)
						{
							deleteActionQueue(TimeAction.PAUSE_CHECK);
							addActionQueueUnique(new TimeAction( 0, TimeAction.BACK_TO_REGULAR_PROGRAMMING, "cleanup after Pause"));
						}
					}
					else
					{
						if((timeSincePaused) > 20 * 60 * 1000)
						{
							deleteActionQueue(TimeAction.PAUSE_CHECK);
							addActionQueueUnique(new TimeAction( 0, TimeAction.BACK_TO_REGULAR_PROGRAMMING, "cleanup after Skype"));
						}
					}
				}
			}
			break;
			
			
			case TimeAction.PHONE:		// subtitles for the phone call, as PhoneGrandmaChoose.startSubtitles
			{
				PhoneGrandma.textAsToast = true;
				Intent intent = new Intent(this, com.obvania.phonegrandma.PhoneGrandmaSpeak.class);
				intent.putExtra("androidid", remoteAndroidid);
				intent.putExtra("name", PhoneGrandma.mName);
				intent.putExtra("email", PhoneGrandma.mEmail);
				startActivityForResult(intent, TimeAction.BYE);
			}
			break;

			case TimeAction.TRYMODIFYUSER:		// try to modify the user
			{
				Logd("in try modify");			
				Intent intent = new Intent(PhoneGrandma.context, ModifyUser.class);				
				startActivityForResult(intent, 1033);
			}
			break;
			
			case AgeingLib.GCMREGISTER_PostExecute:		// nothing
				Logd(String.format(" %s %s", ta.debugLog(), "No action"));
			break;

			case TimeAction.STORE_PARAMETERS:		// store parameters
				Logd("TimeAction.STORE_PARAMETERS:");
				break;
			
			case TimeAction.READ_AND_STORE_PARAMETERS:		// read json parameters
			{
				Logd(String.format("read and store parameters...%s", ta.getArg()));
				
				try {
					  JSONArray  pars = new JSONArray(ta.getArg());
					  String p,v;
					  Logd("1");

					  for(int i = 0; i < pars.length(); i++)
					  {
						  JSONObject par = pars.getJSONObject(i);
							Logd(String.format("innerJson = %s" , par.toString()));
						  p = AgeingLib.decrypt(par.getString("p"));
						  v = AgeingLib.decrypt(par.getString("v"));
						  Logd(String.format("p=%s v= %s", p, v));
						  
						  // a remote setting like this forces the settings on grandma
						  if(AnAppForGrandma.grandma)
						  {
							 getSettings().putSettings(p, v);
							 Logd(getSettings().toString());
						  }

					  }
					  
				  } catch (JSONException e)
					{
						Logd(String.format("outer or inner %s" , e.toString()));
				}
				
				if(AnAppForGrandma.grandma)
				{
					callOutSkype();  // changed parameters
				}
			}
			break;
				
			case TimeAction.BACK_TO_REGULAR_PROGRAMMING:		// stop youtube and bring this activity back
			case TimeAction.END_FRIENDS_PAGE:
			case TimeAction.END_APPS_PAGE:
			{
				Intent intent = new Intent(this, StayInTouch.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;

			case TimeAction.GET_TV_SHOW_URL:		// tv show
				Logd(String.format("get tvshow = >%s<", ta.getArg()));
				break;

			case TimeAction.JOIN_HANGOUT:		// start Hangouts
			{
				PackageManager pm = getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage("com.google.android.talk");
				if(intent != null)
				{
					startActivity(intent);
				}
				else
				{
					String s = "If you want to joion in Hangouts you need to install the app. You can find it at...https://play.google.com/store/apps/details?id=com.google.android.apps.plus";
					AgeingLib.postEmail(checkCarerEmail(), "mailer@care-portal.example", "Hangouts app from Market is needed", s);
				}
			}
			break;

			case TimeAction.CLEAR_GCM_MESSAGE:		// hide the text message
			{
				TextView tv = (TextView) findViewById(R.id.gcm_message);
				tv.setVisibility(View.GONE);
				TextView tv1 = (TextView) findViewById(R.id.title);
				tv1.setVisibility(View.GONE);
			}
			break;

			case TimeAction.DO_POLLING:		// polling
			{
				new WebCall().execute(new String[]{
						String.format("http://www.care-portal.example/webtest/ageinghandler.php?do=checkforpolling&androidid=%s", getAndroidid()),
						String.format("%d", AgeingLib.POLLINGRETURN)});
			}
			break;

			case TimeAction.SKYPE:		// skype call
				doSkype(ta.getArg());
				break;

			case TimeAction.EXIT_PROGRAM:		// exit program
				Logd("exit program should quit altogether... maybe stop tasks too.");
				finish();
				break;

			case TimeAction.RESTART:		// restart grandma
			{
				Logd("in restart grandma should be not done.....");
				Intent intent = new Intent(getContext(), AnAppForGrandma.class);
				startActivityForResult(intent, AgeingLib.ANAPPFORGRANDMA);
			}
			break;

			case TimeAction.LONG_MESSAGE:		// custom toast
				customToast.show(ta.getArg());
				break;

			case TimeAction.ALERTDIALOG_TIMER:		// dismiss the alert dialog
				if(alertDialog != null && alertDialog.isShowing())
				{
					alertDialog.dismiss();
					Logd(String.format("Alert dialog null? %b", alertDialog == null));
				}
				break;

			case TimeAction.WEBCALL_TIMEOUT:		// wifi timeout on phone grandma
				Logd("Calling general alertdialog");
				AgeingLib.generalAlertDialog(PhoneGrandma.context, "Wifi Timeout",
						"The wifi is not working. Try again in a few minutes. If the problem persists get someone to look at your wifi connection.");
				break;

			case TimeAction.WEBCALL_TIMEOUT_MAIN:		// wifi timeout
				Logd("Calling general alertdialog");
				AgeingLib.generalAlertDialog(context, "Wifi Timeout",
						"The wifi is not working. Try again in a few minutes. If the problem persists get someone to look at your wifi connection.");
				break;

			default:
				Logd(String.format("fell through the hole in the switch. %s", ta.debugLog()));
				break;

			}		
		
		}  // end if/else
	}  // end method processTimeAction


	public static void addActionQueue(TimeAction ta)
	{
		if(mActionQueue == null) mActionQueue = new  TimeActionQueue(300);	// queue it to start after xxx seconds
		mActionQueue.add(ta);
	}
	
	public static void addActionQueueUnique(TimeAction ta)
	{
		if(mActionQueue == null) mActionQueue = new  TimeActionQueue(300);	// queue it to start after xxx seconds
		mActionQueue.remove(ta.getAction());
		mActionQueue.add(ta);
	}
	
	public static void deleteActionQueue(int TAid)
	{
		if(mActionQueue == null) mActionQueue = new  TimeActionQueue(300);	// queue it to start after xxx seconds
		mActionQueue.remove(TAid);
	}
	
	
	private void updateTimeBar()
	{
		String s = getTitle().toString();
		if(s.length() <= 10)
			s = "is long gone";
		
		Logd(String.format("yesterday = %s" , s));
		
		Calendar c = Calendar.getInstance();

		int m = c.get(Calendar.MINUTE);
		int r = round(m, 5);
		c.add(Calendar.MINUTE, r - m);

			 
		Logd(String.format("minutes = %d %d" , m, r));
		
		s = "";
		s += " " + String.format("%1$tA %1$tB %1$td %1$tY  %1$tI:%1$tM %1$tp", c);// 10:02 pm 
	
		setTitleColor(Color.WHITE);
		
		if(gcmDelayed)
			s += " *";
	
		if(!(new CheckWifi()).checkWifiSilent())
			s += " .";
		setTitle(s);
		Logd(String.format("P1Timebar updated = %s", s));
	} //end of updateTimeBar
	

	// messages arriving from GCM or a deaf message via broadcast
	private void processGcmMessage(TimeAction ta)
	{
		String s = ta.getArg();
		Logd(String.format("processGcmMessage %s" , ta.debugLog()));
		if( s != null)
		{
			
			if( ta.getArg().indexOf("deafTxt") >= 0)
			{
				Logd("in deaf text ");
				String messageS = AgeingLib.decrypt(s.substring("deafTxt ".length()));
				String from = messageS.split("\n")[0];
				String r;
				if(from.length() == 0 || from.length() == messageS.length())
					r = messageS;
				else
					r = messageS.substring(from.length() + 1);
				Logd(String.format("chatter = %s",  r) );
				Logd(String.format("in deafTxt >%s<", messageS));
				
				if(messageS.indexOf("skype!") > -1)
				{
					doSkype(r.substring("skype!".length()));
				}
				else if(messageS.indexOf("param!") > -1)
				{
					Logd(String.format("in param >%s<", messageS));
					new ReadAndStoreParameters(context, androidid);
				}
				else if(messageS.indexOf("toast!") > -1)
				{
					doToast(r.substring("toast!".length()));
				}
				else
				{
					int pos = messageS.indexOf("https://zoom.us/");
					if(pos > -1)
						doZoom(messageS.substring(pos));
					else
						doToast(r);
				}
			}
			else
			{
				if( ta.getArg().indexOf("familyPhoto") >= 0)
				{
					Logd("in GCM_MESSAGE with familyPhoto"); 
					addActionQueueUnique(new TimeAction( 0, TimeAction.DO_POLLING, ""));
				}
			}
		}
	}	  	
	
	private void  doToast(String s)
	{
		if(s.equals("Bye!"))
		{
			Logd(String.format("in doToast with %s", s));
			if(skypeIsUp)			//  says bye from grandma
			{		
				skypeIsUp = false;
				
				String element = "toast!";
				String ss = "Message from: " + "  tel: " +  ".....\n" ;
				ss += element + s;
				ss += "\n";
				// send the Bye to the phone/ handset app
				String url = "http://www.care-portal.example/webtest/ageinghandler.php?do=AndDeafMsg" + "&androidid=" + androidid + "&msg=" + AgeingLib.encrypt(ss) ;
				new  WebCall().execute(new String[]{url, String.format("%d", 0)});
			}
		}

		customToast.cancel();
		customToast.show(s);
		addActionQueueUnique(new TimeAction(  3, TimeAction.LONG_MESSAGE,s));  
		addActionQueue(new TimeAction(  6, TimeAction.LONG_MESSAGE,s));  
		addActionQueue(new TimeAction(  9, TimeAction.LONG_MESSAGE,s));  
		addActionQueue(new TimeAction( 12, TimeAction.LONG_MESSAGE,s));  
	}
	
	private void doSkype(String s)
	{
		if( getPermissionSkype() == false)
		{
			new  ErrorAlertBox().alert(getString(R.string.noSkypePermission), context);
		}
		else
		{
			Toast.makeText(this, String.format("Starting a Skype call to %s", s), Toast.LENGTH_LONG).show();
			Uri skypeUri = Uri.parse( "skype:" + s + "?call");
			Logd(String.format("doSkype>%s" +
					" msg is >%s<", skypeUri.toString() , s));
			
			Intent callDoor  = new Intent(Intent.ACTION_VIEW, skypeUri);
			
		    callDoor.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
		    callDoor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			skypeIsUp = true;	

		    context.startActivity(callDoor);
	    } 
	}
	
	private void doZoom(String url)
	{			
		   
			Logd(String.format("in doZoom() >%s<", url));
			
			
			int i = url.indexOf(" ");
		
			String s = null;
			
			if(i >= 0)
			{
				s = url.substring(0, i);
				Logd(String.format("in doZoom url = >%s<", s));
			}
			else{ s = url; }
			Logd(String.format("in doZoom either way url = >%s<", s));
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse(s));
	        startActivity(intent);
		
	}
	
	private void displayTextMessage(String from, String chatter)
	{
		Logd(String.format("in displayTextMessage >%s<<%s<", from, chatter));
		TextView tv = (TextView) findViewById(R.id.gcm_message);
		tv.setText(chatter);
		tv.setBackgroundColor(Color.DKGRAY);
		tv.setVisibility(View.VISIBLE);
		TextView tv1 = (TextView) findViewById(R.id.title);
		tv1.setText(from);
		tv1.setVisibility(View.VISIBLE);
		int delay = 60;
		if(chatter.equals("Bye!"))
			delay = 2;
		addActionQueueUnique(new TimeAction(delay, TimeAction.CLEAR_GCM_MESSAGE, ""));
		ManageDeafMessage.delete();
	}
	
	void 		turnOffView(int id)
	{
		View view = findViewById(id);
		view.setVisibility(View.GONE);
	}
	
	private ImageView mainImage;
	
	private int mPictureWidth = 0;
	private int mPictureHeight = 0;

	void displayMetrics() 
	{
		DisplayMetrics aDisplayMetrics = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
       	mHeightPixels = aDisplayMetrics.heightPixels;
       	mWidthPixels = aDisplayMetrics.widthPixels;
	}

	public static String checkCarerEmail()
	{
		return AgeingLib.getDecodedSetting("CarerEmail").trim();
	}
	
	private void doRegistration()
	{
		settings.putSettings("AutoStart", true);
		settings.putSettings("OpenForChat", false);

		Logd(String.format("doRegistration () "));
		Intent intent = new Intent(this, AgeingRegistration.class);  // for result so we can get return value....

		intent.putExtra("Grandma",settings.getStringSettings("Grandma", "not done"  ));
		
		startActivityForResult(intent, AgeingLib.EMAILREGISTRATION );
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		TimeAction ta = new  TimeAction(0, requestCode, "");
		Logd(String.format("onActivityResult %s", ta.getDefines(requestCode)));
		switch (requestCode)
		{

		case AgeingLib.ANAPPFORGRANDMA:  // from ageing app for grandma
		{
			if (resultCode == RESULT_OK) 
			{
				Bundle extras = data.getExtras();
				String string = extras.getString("Grandma");

				if (string == null)
					string = "no";

				Logd("returned fromphonegrandma result:" + string);

				settings.putSettings("Grandma", string);
			}
			
			continueOnCreate();

			break;
		}

		case TimeAction.BLOOD_GLUCOSE_READING:		// blood glucose
		{
			Logd("back from blood glucose");
		}
		break;
		case TimeAction.PHONE_GRANDMA:		// phone grandma
		{
			Logd("back from phonegrandma");
		
			String grandma = getSettings().getStringSettings("Grandma", "not done");
			AnAppForGrandma.grandma = grandma.equals("yes");
			if(AnAppForGrandma.grandma)
			{
				continueOnCreate();
			}
			else
			{
				Logd("back from phonegrandma in the phone Grandma app");
				finish();
			}

		}
		break;
				
		case TimeAction.PHONE_GRANDMA_SPEAK:
		case TimeAction.PHONE_GRANDMA_CHOOSE:
		{
			Logd(String.format(" case TimeAction.PHONE_GRANDMA_SPEAK:"));
			finish();
		}
	
		break;
 		
		case TimeAction.REQUEST_CODE_EMAIL:
		break;

		default:
		{
			Logd(String.format("In onActivityResult withunknown resultCode = %d", resultCode));
			
		}
		break;

		}

	}

	private void unlockScreen()
	{
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setBrightness(1f);
	}
	
	
	
	public void setBrightness(float percentage)
	{
		try
		{
		    int brightness = android.provider.Settings.System.getInt(
		            this.getContentResolver(),
		            android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);

			Logd(String.format("Brightness = %f", percentage));
			if(brightness == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
				android.provider.Settings.System.putInt(
		    	    this.getContentResolver(),
		    	    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
		    	    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		    
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.screenBrightness = percentage;
			this.getWindow().setAttributes(lp);
			
		}
		catch( Exception e )
		{
			Logd("Brightness didin't work");
		    e.printStackTrace();
		}
	}
	private void screenDark() 
	{
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}
	
	private void setWindowProperties() 
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Logd(String.format("setWindowProperties()= %s", win.toString()));
	}

	void checkUSBConnected()
	{
		Logd(String.format("onCreate %s)", mFileRoot.toString()));
		try
		{
			File[] files = mFileRoot.listFiles();
			Logd(String.format("File[] files.length%d", files.length));
		}
		catch(Exception e)
		{
			// the photo directory cannot be read
			new ErrorAlertBox().alert(getString(R.string.stillconnected), context);
		}
	}

	private void showFamilyPic(Bitmap bm)
	{
		if(bm == null)
				{
			Logd("bm is null");
			new  InitializeDiskFiles().check();
			addActionQueueUnique(new TimeAction(0, TimeAction.NEXT_FAMILY_PICTURE, "bm was null"));
				}else
				{
				Logd(String.format("bm.size() = %d", AgeingLib.byteSizeOf(bm)));
				mainImage = (ImageView) findViewById(R.id.P1image);
				mainImage.setImageBitmap(bm);
				String title = AgingFamilyPicture.title;
				if(title != null)
				{
					((TextView) findViewById(R.id.title)).setText(currentTitle);
					Logd(String.format("ShowFamilyPic title = %s and %s", title, currentTitle));
				}
				
				Logd("Next Family Picture end ***");
				Button button = (Button) findViewById(R.id.playbuttonmain);
				int visibility = View.VISIBLE;
				if(agingFamilyPicture.isItAMovie() == null) visibility = View.GONE;
				button.setVisibility(visibility);
				
				if(visibility == View.VISIBLE)
				{
					button.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View view) 
						{
			
							final String url =  agingFamilyPicture.isItAMovie();
							
							Logd(String.format("going into youtube at all with %s", url));
							
							if(url != null)
							{
								TimeAction ta = new TimeAction(0, TimeAction.RUN_YOU_TUBE, url);	// if there is a url
								addActionQueueUnique(ta);
	
								Toast.makeText(StayInTouch.this, String.format("Starting a Movie"), Toast.LENGTH_LONG).show();
							}
						}  // end onClick
					}); // end button listener
				} // end if

		}
	}
	 
 @Override
 public boolean onTouchEvent(MotionEvent ev) 
 {

     switch (ev.getAction()) 
     {
     
     //check if swipping left or right

     
     case MotionEvent.ACTION_DOWN: 
          x1 = ev.getX();
          break;

     case MotionEvent.ACTION_UP:          
          x2 = ev.getX();

          deltaX = x2 - x1;

          if (Math.abs(deltaX) > MIN_DISTANCE && swipe)
          {
       	  		addActionQueueUnique(new TimeAction( 0,  TimeAction.SKIP_FAMILY_PICTURE, "skip through images on Touch"));
          }
          break;
   


	}

	return gestureDetector.onTouchEvent(ev);
 
 }

	private void callOutSkype()
	{
		String skypeName = settings.getStringSettings("CallSkypename", "");
		Logd(String.format("in callOutSkype with %s,-", skypeName));

		Button button = (Button) findViewById(R.id.CarerSkypeButton);
		if(button != null)
		{
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Logd("click on Skype Button");
					doSkype(settings.getStringSettings("CallSkypename", ""));
				}
			});
			if(skypeName.length() == 0) button.setVisibility(View.GONE);
			else						button.setVisibility(View.VISIBLE);
			Logd("got to the end");
		}
	}

	private void onXResume()
	{
		Logd(String.format("onXResume)"));

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.main);
				
		callOutSkype();

		findViewById(R.id.PillTimeButton31).setVisibility(View.GONE);
		
		mainImage = (ImageView)findViewById(R.id.P1image);
		if(mainImage == null) Logd("main Image is null");
		
		setupScreenButtons();
		
		addActionQueueUnique( new TimeAction(  3,  TimeAction.DO_POLLING, ""));
		
		Logd(String.format("all set up and ready to go"));
	}

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private void setupScreenButtons()
	{	
		Button pillsButton = (Button) findViewById(R.id.PillTimeButton31);

		addActionQueue( new TimeAction(  2,  TimeAction.TURN_OFF_PILL_BUTTON, "in setup screen buttons"));

		pillsButton.setOnClickListener(new View.OnClickListener() 
		{
	     public void onClick(View v2) 
	     {
	 		if(mAnimationWorking == false)
	 		{
	 			Intent intent = new Intent( StayInTouch.this, PillOrganizer.class );
	 			mDoNotWriteFile = true;
	 			startActivity(intent);
	 		}
	 		else
	 		{
	 			Logd(String.format("animation not ended"));
	 		}	
	 	
	 		v2.clearAnimation();
	 		mAnimationWorking = false;
	     }
		});
	}	

	void testTimeAction()
	{
			for(int i = 0; i <5; i++)
			{
				TimeAction ta = new TimeAction(12-i*2, TimeAction.TEST,String.format("test time action...# %d", i));
				Logd(String.format("new time action %s", ta.toString()));
				addActionQueue(ta);
			}
	}

	private void setupLocalBroadcast()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);	// continueOnCreate runs again after 1030 and 4018
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("grandmaMessage"));
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private void deleteDialog()
	{
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setTitle(getResources().getString(R.string.app_name));
		d.setMessage("Do you want to delete this Image?");
		d.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface d, int whichButton) 
				{
					AgingFamilyPicture.deleteInt(AgingFamilyPicture.np);
				}
			});

		d.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface d, int whichButton) 
				{
				}
			});

		alertDialog = d.create();
		alertDialog.show();
		AgeingLib.startAlertDialogTimeout();
	}
	
	public static int sdk = Build.VERSION.SDK_INT;
	
}
