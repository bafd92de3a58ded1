/*
 * Sends form-encoded POSTs carrying the device's registration id to Utils.SERVER_URL and records
 * the outcome in GCMRegistrar's registered-on-server flag.
 */
package com.jalvetec.JalveTec;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the push message server at Utils.SERVER_URL which registration id this device has.
 */
public final class ServerUtilities {

	static void register(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		// The flag takes the post's result, so a failed registration leaves it false.
		GCMRegistrar.setRegisteredOnServer(context, post(params));
	}

	static void unregister(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("unregister", "1"));
		// The flag is cleared only when the server confirms; a failed unregister leaves it as it
		// was.
		if (post(params)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	private static boolean post(List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(Utils.SERVER_URL);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse rp = new DefaultHttpClient().execute(post);
			rp.getEntity().consumeContent();
			// Only status 200 counts; any other code, 204 included, reports failure.
			return rp.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			Log.e(Utils.TAG, "Error posting to " + Utils.SERVER_URL, e);
			return false;
		}
	}
}
