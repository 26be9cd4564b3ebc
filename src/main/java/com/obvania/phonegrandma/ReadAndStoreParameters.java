/*
 * Constructing the object calls execute on a WebCall with the readparameters request for the given
 * androidid, plus the READ_AND_STORE_PARAMETERS code as a decimal string. The constructor keeps no
 * state and returns nothing from the call.
 */
package com.obvania.phonegrandma;

import android.content.Context;

import com.obvania.stayintouch4.WebCall;
import com.obvania.stayintouchexq.TimeAction;

public class ReadAndStoreParameters {
	private static final String TAG = "ReadAndStoreParameters";

	private static void Logd(String s) {
	}

	public ReadAndStoreParameters(Context context, String androidid) {
		Logd(String.format(" Context = %s androidid = %s", context, androidid));
		String url = String.format ("http://www.backend.example/webtest/ageinghandler.php?do=readparameters&androidid=%s", androidid);
		Logd(url);
		WebCall wc = new WebCall();
		wc.execute(url, String.format("%d", TimeAction.READ_AND_STORE_PARAMETERS));
		Logd(String.format("in ReadAndStoreParameters(%s) ", androidid));

	}
}
