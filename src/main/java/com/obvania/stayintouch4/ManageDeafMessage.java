/*
 * Holds at most one pending text, which GcmIntentService fills with intent URIs, in a file under
 * the app's internal files directory. write replaces any earlier text, read returns the contents
 * once and then deletes the file, and delete discards it without reading. Exceptions inside each
 * method are caught and only logged.
 */
package com.obvania.stayintouch4;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

public class ManageDeafMessage {
	private final static String TAG = "ManageDeafMessage";
	
	private static final String FOLDER = "/androidtelehealth/";
	private static final String filename = "/ManageDeafMessage.txt";
	
	private static void Logd(String toLog) {
	}

	private static File messageFile() {
		// mkdirs runs on every access, so the folder exists before write opens the file.
		File dir = new File(StayInTouch.getContext().getFilesDir(), FOLDER);
		dir.mkdirs();
		return new File(dir, filename);
	}

	static void write(String text) {
		try {
			File f = messageFile();

			Logd(String.format("write fn = %s", f.toString()));
			f.delete();
			OutputStream os;
			os = new FileOutputStream(f);
			os.write(text.getBytes());
			os.close();
			os.flush();
		}
		catch (Exception e) {
			Logd(String.format(" exception in writeMessageDeafText(String text) %s", e));
		}
	}
	
	static String read() {

		BufferedReader reader = null;

		File f = null;

		StringBuffer fileData = new StringBuffer();
		
		try {

			f = messageFile();

			Logd(String.format("read fn = %s", f.toString()));
    		// A missing file also has length 0, so a missing or empty file both return null here,
    		// before any delete.
    		if (f.length() < 1){
				reader = null;
				return null;
			}

			reader = new BufferedReader(
					new FileReader(f));

			String readData = null;

			try {
				while ((readData = reader.readLine()) != null) {
					// Each line gets the platform separator appended, so the result always ends
					// with one, e.g. "a\nb" comes back as "a\nb\n".
					fileData.append(readData).append(
							System.getProperty("line.separator"));
				}
			} catch (Exception e) {
				Logd(String.format(" exception in readMessageDeafText(String text) %s", e));
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				reader = null;
			}				
		}
		catch (Exception e) {
			Logd(String.format(" exception in readMessageDeafText(String text) %s", e));
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			reader = null;
		}

		if (f != null) {
			// The file is deleted after any read attempt, even one that failed partway, so the
			// text is consumed at most once.
			f.delete();
		}

		String s = fileData.toString();
		// An empty result becomes null, matching the missing-file case.
		if (s.length() < 1) {
			s = null;
		}
		return s;
	}
	
	static void delete() {
		try {
			File f = messageFile();

			Logd(String.format("write fn = %s", f.toString()));
			if (f.exists()) {
				f.delete();
			}
		}
		catch (Exception e) {
			Logd(String.format(" exception in delete MessageDeafText(String text) %s", e));
		}
	}
}
