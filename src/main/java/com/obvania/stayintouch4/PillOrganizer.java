/*
 * Reads the pills text file once in onCreate, splits it into key=value pieces kept in a map, and
 * shows one list row per pill index below the num value.
 */
package com.obvania.stayintouch4;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the pill times, counts and notes of pills.txt: key=value pieces split by "}",
 * num=N and pilltimeI, pillcountI, pillnoteI for I below N.
 */
public class PillOrganizer extends ActionBarActivity {
	static final String TAG = "PillOrganizer";

	private static void Logd(String s) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<String, String> pills = new HashMap<String, String>();
		for (String piece : AgeingLib.readTxtFile(AgeingLib.PILLSFILEPATH + AgeingLib.PILLSTEXTFILE).split("}")) {
			int pos = piece.indexOf('=');
			// pos > 0 skips pieces with no "=" or an empty key. Only the key is trimmed, and a key
			// that appears twice keeps its last value.
			if (pos > 0)
				pills.put(piece.substring(0, pos).trim(), piece.substring(pos + 1));
		}
		List<String> rows = new ArrayList<String>();
		// With num=2, the keys pilltime0 to pillnote1 give two rows such as "08:00   2 pill(s)
		// blood thinner, water pills". A missing field prints as "null" in its row.
		for (int i = 0; i < AgeingLib.toInt(pills.get("num")); i++)
			rows.add(String.format("%s   %s pill(s)   %s", pills.get("pilltime" + i), pills.get("pillcount" + i), pills.get("pillnote" + i)));
		Logd(rows.toString());
		// The list is built in code and set as the whole content, with no layout file.
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.simplelistitemjb, rows));
		setContentView(list);
	}
}
