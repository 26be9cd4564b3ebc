/*
 * Opens a video link in whatever app handles ACTION_VIEW and later schedules a return to the
 * normal screen. play starts the viewer, falls back to a WebCall with RUN_URL if no app accepts
 * the link, then starts a second WebCall that asks the server for the video length with the
 * YOUTUBESTOP chooser. setStop reads the length from such a reply and queues
 * BACK_TO_REGULAR_PROGRAMMING for that many seconds plus 60.
 */
package com.obvania.stayintouch4;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvania.stayintouchexq.TimeAction;

public class YoutubeVideo  {

	private static String TAG = "YoutubeVideo";
	private static void d(String s) {
	}
	public String next() {
		return "";
	}
	public void play(String movieId){
		final Context context = StayInTouch.getContext();
		// A null link or one shorter than five characters is ignored.
		if (movieId==null||movieId.length()<5)return;
		String movieId1 = parseOutYouTubeURL(movieId);	
		Intent intent;

        		// bring up the YouTube application
        		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(movieId));
        		intent.putExtra("force_fullscreen", true);
        		try {
        			context.startActivity(intent);
        			d(String.format("start activity view..."));
        		} catch (ActivityNotFoundException e1) {
        			d(String.format("activity not found %s",e1.toString()));
        			new WebCall().execute(movieId,String.format("%d", TimeAction.RUN_URL));	
				}

        movieId=String.format("http://www.carehub.example/webtest/youtubelength.php?movieId=%s", movieId1);
            		new WebCall().execute(movieId,String.format("%d", AgeingLib.YOUTUBESTOP));	

	}
	/**
	 * The id is the text after the last "=", e.g. "watch?v=abc123" gives "abc123"; with no "=",
	 * the result is "error".
	 */
	public String parseOutYouTubeURL(String returnString){
		String s = returnString.trim();
		d(String.format("parseOutYouTubeURL(String %s)", s));
		String movieId="error";
		int i = 0;
		i = s.lastIndexOf("=");
		if (i>-1){
			movieId = s.substring(i+1);
			d(String.format("parseOutYouTubeURL movieId = >%s< %s", movieId,s));
		}
		return movieId;
	}
	public void setStop(String returnString){
    	int i = returnString.indexOf("yt:duration");
		// The number starts 21 characters after "yt:duration" and ends at the next apostrophe.
		// Example: "<yt:duration seconds='95'/>" gives secs "95", and d becomes 155.
		int j = returnString.indexOf("'", i+21);
		String secs = (i > -1 && j > -1) ? returnString.substring(i+21, j) : "";
    	d(String.format("setStop(String returnString)secs = >%s<",secs));
    	int d=0;
		try {
			d = Integer.parseInt(secs);
		} catch (NumberFormatException e1) {
            d(String.format("asyncReturn() mString numberformatexception = %s",secs));
		    // An unreadable length falls back to 10 seconds, so the stop comes after 70 seconds.
		    d=10;
		}
		d+=60;
		d(String.format("time of Youtube = %d %d d=%d %s",i,j,d,secs));
	     TimeAction ta = new TimeAction(d,  TimeAction.BACK_TO_REGULAR_PROGRAMMING,""); // runs once the video's length plus a minute has passed
	     StayInTouch.mActionQueue.add(ta);
	}
}
