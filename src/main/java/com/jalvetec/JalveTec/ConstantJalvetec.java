package com.jalvetec.JalveTec;

/**
 * The app's share text and the API's Basic-auth account.
 */
public class ConstantJalvetec {
	public static final String title_share = "JalveTec - Traffic Info";
	public static final String content_share = "Traffic cameras, traffic reports and important places on your phone with JalveTec for Android.";
	public static final String username_api_jalvetec = "jalvetec-android";
	public static final String password_api_jalvetec = "jalvetec-lite";
}
