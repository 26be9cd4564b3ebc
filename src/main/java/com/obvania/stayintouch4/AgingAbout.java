/*
 * Shows an About dialog as a side effect of construction. It reads the app's version name and code
 * from the package manager and takes the modification time of classes.dex inside the installed APK
 * as a build date. It formats these with the app name and the android id. The dialog is kept in
 * StayInTouch.alertDialog, and AgeingLib then starts a timeout for it.
 */
package com.obvania.stayintouch4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AgingAbout {

	static final String TAG = "AgingAbout";

	private static void Logd(String s) {
	}

	public AgingAbout(Context context) {

		// Get the Android ID
		String androidid = StayInTouch.getAndroidid();
		String version = "";
		String date = null;
		int versionCode = 0;
		// If any step fails, version stays empty, versionCode stays 0 and date stays null. The
		// dialog is still shown, and the null date prints as "null".
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			version = pInfo.versionName;
			versionCode = pInfo.versionCode;
			Logd(String.format("version  %s", version));
			Logd(String.format("pInfo %s ", pInfo.toString()));
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 0);
			// ai.sourceDir is the installed APK's path, opened as a zip only to read one entry's
			// timestamp.
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			// getEntry returns null when there is no classes.dex entry, and the resulting
			// exception lands in the catch below.
			long time = ze.getTime();
			zf.close();
			date = SimpleDateFormat.getInstance().format(new Date(time));
			Logd(String.format("Date (s) = %s", date));
		} catch (Exception e) {
			Logd(String.format("Exception  %s ", e.toString()));
		}
		// The app name comes from the static StayInTouch.context rather than from the context
		// passed in.
		String appname = StayInTouch.context.getString(R.string.app_name);
		
		// Display the about stuff
		String message = String.format(
				appname + " is designed by \n"
						+ "Example Labs and Example Care\n Verion %d dated %s "
						+ "\nCompiled %s " + "\nAndroidid is %s",
				versionCode,
				version, date, androidid);
		alertBoxMessage(message, context);
	}

	/*
	 * Display about & version and stuff
	 */
	private void alertBoxMessage(String string, Context context) {
		Logd(String.format("message is %s", string));
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(string);
		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Logd("got clicked");
			}
		});

		// The dialog is stored in a static field so that other code can reach it while it is open.
		StayInTouch.alertDialog = alertbox.create();
		StayInTouch.alertDialog.show();
		AgeingLib.startAlertDialogTimeout();

	}

}
