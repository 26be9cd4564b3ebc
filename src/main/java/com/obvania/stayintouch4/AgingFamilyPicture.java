/*
 * Supplies family photos for a slideshow that cycles through them. getJpgs builds a static list of
 * jpg paths lazily, newest first within each folder, from the folders named in facebookfolders.txt
 * or from the default familyphotos folder. When none are found, two bundled pictures are copied in
 * and the scan is repeated. nextPicture and prevPicture move a static cursor around that list, and
 * displayPicture decodes the chosen file, reading a matching .txt file as its title or as a "(Mov"
 * movie marker. Deleting a picture sets the list to null, which forces the next access to rescan.
 * checkForDays emails the carer once the first listed picture is more than five days old.
 */
package com.obvania.stayintouch4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.obvania.stayintouchexq.TimeAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Pattern;

public class AgingFamilyPicture {

	static final String TAG = "AgingFamilyPicture";

	private static void Logd(String s) {
	}

	/**
	 * Never assigned in this class, so the folder list file is read again on every scan.
	 */
	private static File[] mFacebookEtc = null;
	private static boolean showFirstPicture = false;
	public static String title;
	/**
	 * The static cursor: the index that the next call to nextPicture shows, kept within 0..size-1
	 * by the modulo steps below.
	 */
	public static int nextPicture = 0;
	/**
	 * Index of the picture last chosen for display. It is forced to 0 when gallery permission is
	 * missing.
	 */
	public static int np;
	private File mFileRoot;
	private String mMovieURL = "";
	private boolean itIsAMovie = false;
	/**
	 * Shared list of picture paths. null means stale or empty and makes getJpgs rescan. It is
	 * never left as an empty list.
	 */
	public static ArrayList<String> jpgs = null;

	public AgingFamilyPicture() {

		// Destination for the bundled starter pictures. The scan builds its own paths from the
		// external storage root.
		mFileRoot = new File(Environment.getExternalStorageDirectory(),
				"/androidtelehealth/familyphotos");
	}

	public void AgeingFamilyPicture() {
	}

	public String isItAMovie() {
		if (itIsAMovie) {
			return mMovieURL;
		} else {
			return null;
		}
	}

	/**
	 * Steps the cursor back with wraparound. With 3 pictures and nextPicture at 0, it becomes 2
	 * and picture 2 is shown. Because the cursor stays on the shown picture, a following
	 * nextPicture shows that same picture again.
	 */
	public Bitmap prevPicture() {
		jpgs = getJpgs();
		if (jpgs == null) return null;
		Logd(String.format("prevPicture  = %d jpgs size = %d", nextPicture,
				jpgs.size()));
		nextPicture--;
		if (nextPicture < 0) {
			nextPicture = jpgs.size() - 1;
		}
		np = nextPicture;
		nextPicture = nextPicture % jpgs.size();
		boolean b = StayInTouch.getPermissionGallery();
		if (!b) {
			np = 0;
		}
		return displayPicture(np);
	}

	/**
	 * Shows the cursor's picture, then advances the cursor. With 3 pictures and nextPicture at 2,
	 * picture 2 is shown and the cursor wraps to 0.
	 */
	public Bitmap nextPicture() {
		jpgs = getJpgs();
		if (jpgs == null) return null;
		Logd(String.format("nextPicture  = %d jpgs size = %d", nextPicture,
				jpgs.size()));
		np = nextPicture % jpgs.size();
		nextPicture++;
		nextPicture = nextPicture % jpgs.size();
		// Without gallery permission, index 0 is always displayed, though the cursor still moves.
		boolean b = StayInTouch.getPermissionGallery();
		if (!b) {
			np = 0;
		}
		return displayPicture(np);
	}

	/**
	 * Points the cursor at pic modulo the list size and queues a NEXT_FAMILY_PICTURE action, added
	 * only if it is unique.
	 */
	public void thisPicture(int pic) {
		jpgs = getJpgs();
		nextPicture = setNextPicture(pic);
		Logd(String.format("thisPicture( int pic) = %d", pic));
		StayInTouch.addActionQueueUnique(new TimeAction(0, TimeAction.NEXT_FAMILY_PICTURE,
				"insert ed picture"));
	}

	public int setNextPicture(int pic) {
		// With 5 pictures, pic 7 maps to 2. A null list gives 0, and an empty list cannot occur
		// because the scan turns it into null.
		return jpgs == null ? 0 : pic % jpgs.size();
	}

	public void clearNextPicture() {

		nextPicture = 0;
	}

	public void whosAtTheDoorPicture() {
	}

	public void initializeFamilyPictures() {
		jpgs = null;
		jpgs = getJpgs();
	}

	/**
	 * The cursor is set to pic and nextPicture shows it at once, leaving the cursor one step past
	 * it.
	 */
	public Bitmap getPicture(int pic) {

		thisPicture(pic);
		return nextPicture();
	}

	public void makeJpgs() {
		jpgs = getJpgs();

	}

	/**
	 * Discards the cached list, rescans, and restarts from the first entry.
	 */
	public void newPicture() {
		jpgs = null;
		jpgs = getJpgs();
		nextPicture = 0;
		Logd(String.format("newPicture() "));
		return;
	}

	/*
	 * add a directory to the picture list, newest files first
	 */

	private void addDirectory(ArrayList<String> jpgs, File myFileRoot,
			int jpegTarget, boolean doNotCheck) {

		// A missing folder is skipped. Otherwise files are sorted newest first by modification
		// time and only .jpg or .jpeg files are considered. Files shorter than 10 bytes are
		// deleted together with their .txt file.
		if (!myFileRoot.exists()) {

			Logd(String.format("addDirectory no file root%s %d %b", myFileRoot.toString(), jpegTarget, doNotCheck));
		} else if (myFileRoot.exists()) {
			File[] files = myFileRoot.listFiles();
			// Sort the files by date
			if (files != null) {
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File f1, File f2) {
						return Long.valueOf(f1.lastModified()).compareTo(
								f2.lastModified())
								* -1;
					}
				});
			}

			int nn = 0;

			if (files == null) {
				Logd(String.format("files is null,,,skip out"));
			} else			
			for (int i = 0; i < files.length; i++) {
				String[] ft = files[i].toString().split("\\.");
				String filetype = ft[ft.length - 1];
				filetype = filetype.toLowerCase();
				if ("jpg".equals(filetype) || "jpeg".equals(filetype)) {
					if (files[i].length() < 10) {
						// too small to be a real picture
						deleteJpgAndTxt(files[i]);
					} else {

						// With doNotCheck true, nn stays 0, so every picture is kept whenever
						// jpegTarget is above 0 and none is deleted. With false, only the newest
						// jpegTarget-1 pictures are kept and the rest are deleted.
						if (!doNotCheck)
							nn++;
						if (nn < jpegTarget) {
							jpgs.add(files[i].toString());
						} else {
							if (!doNotCheck) {
								deleteJpgAndTxt(files[i]);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Deletes the picture and the .txt file beside it, with the part after the last '.' replaced
	 * by "txt". It then sets the shared list to null so the next access rescans.
	 */
	public static void deleteJpgAndTxt(File file) {
		String fn;
		fn = file.toString();
		File f = new File(fn);
		f.delete();

		int period = fn.lastIndexOf('.');
		fn = fn.substring(0, period);
		f = new File(fn + ".txt");
		f.delete();
		Logd(String.format("deleteJpgAndTxt(File file) %s ", fn));
		jpgs = null;
	}

	/**
	 * Needs a loaded list. The cursor stays on the deleted index, and after the rescan that index
	 * holds the next-older picture, wrapping if the last one was removed.
	 */
	public static void deleteInt(int np) {
		File f = new File(jpgs.get(np));
		nextPicture = np;
		deleteJpgAndTxt(f);
		StayInTouch.addActionQueueUnique(new TimeAction(0, TimeAction.NEXT_FAMILY_PICTURE, "from delete"));
	}

	private ArrayList<String> getFamilyPicturesDir() {

		/*
		 * This is the Family Picture Code
		 */
		String[] fn = null;

		ArrayList<String> jpgs = new ArrayList<String>();

		// Update how many to look for, based on preferences
		{

			int jpegTarget;
			// The count is stored encrypted, with an encrypted "20" as the default. Because every
			// addDirectory call below passes doNotCheck true, this target matters only when it is
			// 0 or below, in which case nothing is listed.
			jpegTarget = AgeingLib.toInt(AgeingLib.decrypt(StayInTouch.getSettings().getString("PictureNumber",
					AgeingLib.encrypt("20"))).trim(), 21);

			AgeingLib.toInt(AgeingLib.decrypt(StayInTouch.getSettings().getString("FacebookNumber",
					AgeingLib.encrypt("20"))).trim(), 21);

			String s;

			/*
			 * Decide where to look for jpgs, Do this every time.
			 */

			// First check for the facebook stuff
			if (mFacebookEtc == null) {
						s = AgeingLib
								.readTxtFile("/androidtelehealth/facebookfolders.txt");
						Logd(String.format("ass Direcrory s =  %s", s));
						// A folder list shorter than five characters, an empty file included,
						// falls back to the default folder. Anything longer is split on "*" into
						// paths relative to external storage.
						if (s.length() < 5) {
							fn = new String[1];
							fn[0] = "/androidtelehealth/familyphotos";
						} else {
							fn = s.split(Pattern.quote("*"));
						}
					}

			// We have a list of folders. We want to have a list of all jpg files
			for (int i = 0; i < fn.length; i++) {
				addDirectory(jpgs, new File(
						Environment.getExternalStorageDirectory(), fn[i]),
						jpegTarget, true);
				Logd(String.format("ass Direcrory i = %d fn = >%s<jpegs.len = %d", i, fn[i], jpgs.size()));

			}
			Logd(String.format("getFamilyPicturesDir() jpgs.size() = %d",
					jpgs.size()));
			
			// An empty result becomes null, so callers have a single check for "nothing to show".
			if (jpgs.size() == 0) {
				jpgs = null;
			}
			return jpgs;
			
		}
		
	}
	
	// Call this when we need us some new jpgs
	private ArrayList<String> getJpgs() {
		Logd(String.format("in getJpgs()"));
		// Rescans only when the cached list is null. If the scan finds nothing, the starter
		// pictures are written and the scan runs once more. An exception during that step is
		// printed and leaves null as the result.
		if (jpgs == null) {
			Logd(String.format("jpgs == null 1"));
			jpgs = getFamilyPicturesDir();
			if (jpgs == null) {
				Logd(String.format("jpgs == null 2"));
				try {
					initializePictureFiles();
					jpgs = getFamilyPicturesDir();
					
					if (jpgs == null) {
						Logd(String.format("jpgs == null 3"));
						return null;
					}
				} catch (Exception e) {
					Logd(String.format("initializePictureFiles()exception "));
					e.printStackTrace();
				}
			}
		}
		return jpgs;
	}

	SharedPreferences getSettings() {
		SharedPreferences s = StayInTouch.getContext().getSharedPreferences("StayInTouch", Context.MODE_PRIVATE);
		return s;
	}

	/*
	 * Initialize picture files.
	 * 
	 * Puts the first photos in from resources
	 */
	private void initializePictureFiles() throws Exception {

		// First File
		File f = new File(mFileRoot, "1.jpg");
		// Old copies are deleted first. 1.jpg gets a title file taken from the FirstPhoto string,
		// while 2.jpg gets none.
		f.delete();

		moveResourceFile(R.drawable.pic01, f);
		
		f = new File(mFileRoot, "1.txt");
		String title;
 
		Context context = StayInTouch.getContext();
		title = context.getResources().getString(R.string.FirstPhoto);
		// The title pairs with 1.jpg because displayPicture derives the .txt path by swapping the
		// extension.
		AgeingLib.writeTxtFile("/androidtelehealth/familyphotos/1.txt", title);

		
		f = new File(mFileRoot, "2.jpg");
		f.delete();

		moveResourceFile(R.drawable.pic02, f);

		Logd(String.format("Initialize disk is over"));
		return;

	}

	private void moveResourceFile(int id, File f) throws Exception {
		try (InputStream is = StayInTouch.getContext().getResources().openRawResource(id);
        OutputStream os = new FileOutputStream(f)) {
        // Copies in 8 KB chunks. Try-with-resources closes both streams even when a read or write
        // fails, and the exception then propagates to the caller.
        byte [] data = new byte[8192];
        int n;
        while ((n = is.read(data)) > 0) os.write(data, 0, n);
        }
		Logd(String.format("Initialize disk is over"));
        return;
	}

	/*
	 * display the picture
	 */
	private Bitmap displayPicture(int pic) {
		Logd(String.format("MOVIE URL = %s, # = %d", mMovieURL, pic));
		np = pic;
		Bitmap bitmap = null;
		title = "";
		System.gc();
		try {
			File f = new File(jpgs.get(pic));
			// Get the picture and the title of the picture
			String s = f.toString();
			// The title file shares the picture's name: "/x/3.jpg" gives "/x/3.txt".
			File ft = new File(s.substring(0, s.lastIndexOf('.') + 1) + "txt");
			title = AgeingLib.readTextFile(ft);

			// See if it is actually a movie
			if (title.startsWith("(Mov")) {
				// A movie title is traced like this: in "(Movie:abc)Hi", characters 7 up to the
				// first ")" give the URL "abc", and the text after ")" gives the caption "Hi".
				int cp = title.indexOf(")") + 1;
				mMovieURL = title.substring(7, cp - 1);
				
				Logd(String.format("MOVIE URL = %s, # = %d", mMovieURL, pic));
				StayInTouch.currentTitle = title
						.substring(cp);
				itIsAMovie = true;
			} else {
			
			itIsAMovie = false;
			StayInTouch.currentTitle = title;
			}

			// The picture is decoded against the screen dimensions held in StayInTouch.
			bitmap = AgeingLib.tryJpegRead(f, StayInTouch.mHeightPixels,
					StayInTouch.mWidthPixels);
		} catch (Exception e) {
			Logd(String.format("problem with picture flle reading %s", e));
			e.printStackTrace();
			try {
				initializePictureFiles();
			} catch (Exception e1) {
				Logd(String.format("problem initializePictureFiles() %s", e1));
				e1.printStackTrace();
			}
		}
		return bitmap;
	}

	/*
	 * Check to see if we haven't had one for more than 5 days
	 * 
	 */
	public void checkForDays() {

		// First get most recent photo
		File f = new File(jpgs.get(0));
		// Needs a loaded list. Entry 0 is the newest file of the first folder scanned. The
		// division truncates to whole days, so 5 days 23 hours counts as 5 and sends nothing,
		// while 6 days sends the email.
		int daysBetween = (int) ((System.currentTimeMillis() - f.lastModified()) / (1000L * 60 * 60 * 24));
		String msg1 = String.format(
				"It's been %d days since 'Grandma' got a photo from Anybody!",
				daysBetween);
		if (daysBetween > 5) {
			AgeingLib.postEmail(StayInTouch.getCarerEmail(), "owner@app.example", 
					"\"Grandma\" would surely appreciate a photo or two", msg1);
		}
	}



	/*
	 * Actual picture counting...
	 */
	public void doCountPictures() {
		Logd("goint ingot countpictures.");
		// The current list must be non-null and non-empty, because doInBackground reads element 0.
		new CountPictures().execute(jpgs);
		Logd("Got out of count pictures.");

	}

	/**
	 * Count pictures: Async task that looks at the newest picture, works out
	 * its age and hands it to a mail app.
	 */
	private class CountPictures extends
			AsyncTask<ArrayList<String>, Void, String> {

		// prepare the UI
		@Override
		protected void onPreExecute() {
			StayInTouch.getContext();
			super.onPreExecute();

			Logd("in Count Pictures pre");

		}

		// Actually do something
		@Override
		protected String doInBackground(ArrayList<String>... params) {

			// Works out the age of the first listed picture for logging, then attaches that file
			// to a mailto: intent started through the StayInTouch context.
			ArrayList<String> jpgs2 = params[0];
			Logd("in Count Pictures doit");
			Logd(String.format("count jpgs = %d", jpgs2.size()));
			File f = new File(jpgs2.get(0));
			String fp = f.getAbsolutePath();
			Logd(String.format("abs path = %s", fp));
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			long ms1 = f.lastModified();
			long ms2 = new Date().getTime();

			long msBetweenDates = ms2 - ms1;
			Logd(String.format("file mod = %d cal.now = %d age of file = %d ",
					f.lastModified(), new Date().getTime(), msBetweenDates));
			// Convert between milliseconds to hours
			double days = msBetweenDates / (double) (24 * 3600 * 1000);
			double hours = msBetweenDates / (double) (3600 * 1000);
			Logd(String.format(" hours = %5.2f, days = %5.2f", hours, days));
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "someone@mail.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					"These are the pictures in the last 24h");
			emailIntent
					.putExtra(Intent.EXTRA_TEXT, "Yhis is where any chat will go");

			// Send the newest picture
			File file = f;
			Logd(file.getAbsolutePath());
			Uri uri;

			// A missing or unreadable file returns "error" without starting any mail activity.
			if (!file.exists() || !file.canRead()) {
				Logd("Cant read the file");
				return "error";

			} else {

				uri = Uri.fromFile(file);
				Logd(String.format("uri = %s", uri.toString()));
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				String to = "someone@mail.example";
				String subject = "my subject";
				String message = "My big long body with spaces, new lines, and all sorts of invalid URI characters";
				// Uri.encode escapes the spaces, commas and other reserved characters in the
				// subject and body, so the mailto: URI stays parseable.
				Intent intent = new Intent(
						Intent.ACTION_SENDTO,
						Uri.parse("mailto:" + to + "?subject="
							+ Uri.encode(subject) + "&body="
								+ Uri.encode(message)));
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				Context context = StayInTouch.getContext();
				context.startActivity(intent);
			}

			return "";
		}

		// post the UI after we are done
		@Override
		protected void onPostExecute(String s) {
			Logd("in Count Pictures post");
		}
	}
}
