package com.jalvetec.JalveTec;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for GCM.
 */
public final class Utils {

    static final String SERVER_URL = "http://gcm.traffic.example/register.php";
	
	// Project number used as the GCM sender ID
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "JalveTec-Lite GCM";

    static final String DISPLAY_MESSAGE_ACTION =
            "com.jalvetec.JalveTec.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
    
//================== Proses GCM ===========================    
    
    /**
    * Khusus untuk Notification GCM
    */
   public static boolean notificationReceived = false;
   public static String notificationTitle = "";
   public static String notificationMessage = "";
   public static String notificationUrl = "";
   
   /**
    * Khusus untuk Registration GCM
    */   
   public static String registrationId = "";
   
   
}
