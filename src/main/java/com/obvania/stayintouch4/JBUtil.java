package com.obvania.stayintouch4;

import android.util.Log;

public class JBUtil {
	static private final boolean debug = true;

	public static String res(int id) {
		return StayInTouch.getContext().getResources().getString(id);
	}

	/**
	 * returns the first number in the string str
	 */
	static public int stringToInt(String str) {

		int num = 0;

		if (str == null || str.length() == 0) {
			return num;
		}
		// debug is a constant true, so every non-empty input is logged.
		if (debug) {Log.d("stringToInt", String.format("str = %s", str));}

		// '-' counts as a start, so "-12" parses as negative. The scan takes the first digit or
		// minus anywhere in str.
		char[] charNumbers = { '-', '0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9' };
		int start = startOfNumber(str, charNumbers);
		if (start < 0) {
			return num;
		}

		// Example: "ab-12x" gives start 2 and end 3, relative to start, so substr is "-12" and the
		// result is -12.
		int end = indexOfNonDigit(str, start);
		if (debug) {Log.d("stringToInt", String.format("pos = %d  %d", start, end));}

		String substr;
		if (end < 0) {
			substr = str.substring(start);
		} else {
			// end is relative to start
			substr = str.substring(start, start + end);
		}

		// A lone "-" or a value beyond int range fails to parse and yields 0.
		try {
			num = Integer.parseInt(substr);
		} catch (NumberFormatException ignore) { }

		return num;
	}

	/**
	 * Return index of first char in the searchChars array in the text string
	 */
	static public int startOfNumber(String text, char[] searchChars) {
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			for (int y = 0; y < searchChars.length; y++) {
				if (searchChars[y] == ch) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * return index, counted from start, of the first non-digit after the
	 * first char or -1 if end of string is hit
	 */
	static public int indexOfNonDigit(String str, int start) {

		String num = str.substring(start);
		int len = num.length();
		// Starts at 1 so a leading '-' is kept. "--5" returns 1, giving "-" and a result of 0.
		for (int i = 1; i < len; i++) {
			if (!Character.isDigit(num.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

}
