// Stand-in for Google Cloud Messaging: hands out registration ids and delivers pushes to the registered app.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	private static final Map<String, Context> registered = new ConcurrentHashMap<>();
	private static final AtomicInteger counter = new AtomicInteger();
	private final Context context;

	private GoogleCloudMessaging(Context context) { this.context = context.getApplicationContext(); }

	public static GoogleCloudMessaging getInstance(Context context) { return new GoogleCloudMessaging(context); }

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) throw new IOException("INVALID_SENDER");
		// Builds the id locally with no network call, unlike the real GCM client, whose register
		// blocks while contacting Google's servers and throws IOException when they cannot be
		// reached.
		String id = "gcm-" + context.getPackageName() + "-" + counter.incrementAndGet();
		registered.put(id, context);
		return id;
	}

	public void unregister() throws IOException {
		registered.values().removeIf(c -> c.getPackageName().equals(context.getPackageName()));
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	/** Delivers a push to the app that holds this registration id; false when the id is unknown. */
	public static boolean push(String registrationId, String payloadType, String message) {
		Context c = registrationId == null ? null : registered.get(registrationId);
		if (c == null) return false;
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(c.getPackageName()).setPackage(c.getPackageName());
		intent.putExtra("payloadType", payloadType).putExtra("message", message);
		new Handler(Looper.getMainLooper()).post(() -> c.sendBroadcast(intent));
		return true;
	}
}
