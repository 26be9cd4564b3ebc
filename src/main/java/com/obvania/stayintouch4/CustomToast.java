/*
 * Shows a message as a long toast at the bottom centre, using a view freshly inflated from the
 * customtoast layout with the given text and a fixed icon. Every call reuses one static Toast, so
 * showing a new message swaps the view on that same toast, and cancel hides it and clears its
 * view.
 */
package com.obvania.stayintouch4;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {
	static final String TAG = "CustomToast";
	/**
	 * Shared by all CustomToast instances; created on the first show and never set back to null.
	 */
	static Toast toast = null;

	public void show(String msg) {

		Context context = StayInTouch.getContext();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout toastRoot = (LinearLayout) inflater.inflate(
				R.layout.customtoast, null);

		TextView tv = (TextView) toastRoot
				.findViewById(R.id.toastText);

		tv.setText(msg);

		ImageView iv = (ImageView) toastRoot
				.findViewById(R.id.toastIcon);
		iv.setImageResource(R.drawable.subtitles);

		if (CustomToast.toast == null) {
			CustomToast.toast = new Toast(context);
		}
		CustomToast.toast.setView(toastRoot);

		CustomToast.toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		CustomToast.toast.setDuration(Toast.LENGTH_LONG);

		CustomToast.toast.show();
	}
	
	/**
	 * Cancels the shared toast and detaches its view; the next show sets a new one.
	 */
	public void cancel() {
		if (CustomToast.toast != null) {
			CustomToast.toast.cancel();
			CustomToast.toast.setView(null);
		}
	}
}
