/*
 * Shows a message in a dialog whose single OK button only dismisses it, after passing the message
 * to Logd.
 */
package com.obvania.stayintouch4;

import android.app.AlertDialog;
import android.content.Context;

public class ErrorAlertBox {
	static final String TAG = "ErrorAlertBox";

	private static void Logd(String s) {
	}

	public void alert(String message, Context context) {
		Logd(message);
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
	}
}
