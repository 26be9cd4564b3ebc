/*
 * Receives either a picture URI or a text containing a link through the starting intent, checks
 * that a target androidid is known, and asks in a dialog for a few words. Pressing Send hands
 * androidid, picture, link and words to SendToGrandma. That task posts the picture bytes, or an
 * empty body for a link, to the SENDPICTURE page, with the encrypted words in the URL. The
 * activity finishes after either dialog button or after the post, and sets RESULT_OK only when the
 * answer contains no "error".
 */
package com.obvania.showgrandma;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.obvania.stayintouch4.AgeingLib;
import com.obvania.stayintouch4.StayInTouch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends a picture (gallery pick [4041] or a share) or a shared YouTube link, with a few words, to
 * Grandma's tablet (AgeingPostImage). A link goes with no picture as the words "(Movie:URL)words".
 */
public class ShowGrandmaActivity extends ActionBarActivity {
	private static final String TAG = "ShowGrandmaActivity";

	private static void Logd(String s) {
	}

	/**
	 * Used by every dialog exit that ends the activity. The dialogs are not cancelable, so
	 * pressing a button is the only way out.
	 */
	private DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An intent with no extras gets an empty bundle, so the lookups below return null instead
		// of throwing.
		Bundle b = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		String extraId = b.getString("remoteAndroidid");
		// An androidid in the extras takes priority; otherwise the one left by the last successful
		// login in PhoneGrandma is used.
		final String androidid = (extraId == null || extraId.length() == 0) ? StayInTouch.remoteAndroidid : extraId;
		// the gallery pick puts a String "content:..." here, a share puts a Uri
		final String stream = b.get(Intent.EXTRA_STREAM) == null ? null : b.get(Intent.EXTRA_STREAM).toString();
		String text = b.getString(Intent.EXTRA_TEXT);
		Logd(String.format("androidid = %s stream = %s text = %s", androidid, stream, text));
		AlertDialog.Builder d = new AlertDialog.Builder(this).setCancelable(false);
		if (androidid == null || androidid.length() == 0) {
			d.setMessage("Choose Grandma in the app first, then try again.").setPositiveButton("OK", close).show();
			return;
		}
		// A text counts as a link only if it contains "http" somewhere; a picture needs no text.
		if (stream == null && (text == null || text.indexOf("http") < 0)) {
			d.setMessage("There is no picture or link to send.").setPositiveButton("OK", close).show();
			return;
		}
		final String link = stream == null ? text.substring(text.indexOf("http")).split("\\s")[0] : null;
		final EditText input = new EditText(this);
		d.setTitle("Show Grandma").setMessage("Write a few words for Grandma").setView(input);
		d.setPositiveButton("Send", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The words are read when Send is pressed, not when the dialog opens.
				new SendToGrandma().execute(androidid, stream, link, input.getText().toString().trim());
			}
		});
		d.setNegativeButton("Cancel", close).show();
	}

	// params: androidid, picture uri or null, link, words
	private class SendToGrandma extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... p) {
			try {
				// Stays empty for a link, so the post body is zero bytes.
				byte[] jpeg = new byte[0];
				String words = p[3];
				if (p[1] != null) {
					// The picture is copied to a cache file because rotateResize is given a File;
					// the file is deleted after the JPEG bytes are taken.
					File f = new File(getCacheDir(), "showgrandma.jpg");
					InputStream in = getContentResolver().openInputStream(Uri.parse(p[1]));
					OutputStream out = new FileOutputStream(f);
					byte[] buffer = new byte[8192];
					int n;
					// read returns -1 at end of stream; the > 0 test also stops on a zero-length
					// read.
					while ((n = in.read(buffer)) > 0)
						out.write(buffer, 0, n);
					in.close();
					out.close();
					jpeg = new RotateJpeg().rotateResize(f, null, 0).toByteArray();
					f.delete();
				} else
					words = "(Movie:" + p[2] + ")" + words;
				// The androidid (p[0]) and the encrypted words fill the SENDPICTURE format.
				HttpPost post = new HttpPost(String.format(AgeingLib.SENDPICTURE, p[0], AgeingLib.encrypt(words)));
				post.setEntity(new ByteArrayEntity(jpeg));
				HttpResponse response = new DefaultHttpClient().execute(post);
				String answer = EntityUtils.toString(response.getEntity());
				// A status other than 200 becomes "error" even when a body came back.
				return response.getStatusLine().getStatusCode() == 200 ? answer : "error";
			} catch (Exception e) {
				// Prefixed with "error" so that onPostExecute's contains check catches it.
				return "error " + e;
			}
		}

		@Override
		protected void onPostExecute(String answer) {
			Logd(String.format("AgeingPostImage -> %s", answer));
			// Any answer containing "error" counts as a failure; the activity finishes either way.
			if (answer.contains("error"))
				Toast.makeText(ShowGrandmaActivity.this, "Sending to Grandma failed. Try again later.", Toast.LENGTH_LONG).show();
			else
				setResult(RESULT_OK);
			finish();
		}
	}
}
