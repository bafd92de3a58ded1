/*
 * Handles push events from Google Cloud Messaging. Registration and unregistration are shown
 * through Utils.displayMessage and passed to ServerUtilities with the registration id. An incoming
 * message stores its Title, Message and Url extras in static Utils fields, then posts a
 * notification that opens main_index. Deleted-message and recoverable-error events are only shown
 * as messages.
 */
package com.jalvetec.JalveTec;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
 
    private static final String TAG = "GCMIntentService";
 
    public GCMIntentService() {
        // The sender id goes to the base service, which uses it when registering with GCM.
        super(Utils.SENDER_ID);
    }
 
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Utils.displayMessage(context, "Your device registred with GCM");
        ServerUtilities.register(context, registrationId);
    }
 
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Utils.displayMessage(context, getString(R.string.gcm_unregistered));
        ServerUtilities.unregister(context, registrationId);
    }
 
    @Override
    protected void onMessage(Context context, Intent intent) {
        // The values go into shared static fields so other screens can read the latest message
        // after the service returns.
        Utils.notificationTitle = intent.getExtras().getString("Title");
        Utils.notificationMessage = intent.getExtras().getString("Message");
        Utils.notificationUrl = intent.getExtras().getString("Url");
        Utils.displayMessage(context, Utils.notificationTitle);
        generateNotification(context, Utils.notificationTitle, Utils.notificationMessage, Utils.notificationUrl);
    }
 
    @Override
    protected void onDeletedMessages(Context context, int total) {
        // total is the count of messages the server deleted, formatted into the string resource.
        String message = getString(R.string.gcm_deleted, total);
        Utils.displayMessage(context, message);
    }
 
    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Utils.displayMessage(context, getString(R.string.gcm_recoverable_error, errorId));
        // The base class decides whether GCM retries the operation.
        return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String notificationTitle, String notificationMessage, String url) {
        // Set notification true
    	Utils.notificationReceived = true;
    	
    	int icon = R.drawable.ic_jalvetec;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        Intent notificationIntent = new Intent(context, main_index.class);
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags mean each message gets the same PendingIntent back, so every
        // notification opens main_index the same way.
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon).setTicker(notificationMessage).setWhen(when)
                .setContentTitle(notificationTitle).setContentText(notificationMessage)
                .setContentIntent(intent).setAutoCancel(true).build();
        
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another one.
        notificationManager.notify(0, notification);       

    }
 
}
