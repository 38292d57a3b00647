package com.drarerio.socialvr;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.drarerio.socialvr.FrameUtils.StringUtils;
import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.activities.NotificationActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/*
 * The below class extends IntentService to implement messaging service to handle the GCM messaging
 */
public class GcmMessageHandler extends IntentService {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    String mes;
    String post_title, post_url;
    /**
     * A fixed ID makes each new notification replace the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 2222;
    private Handler handler;
    private NotificationManager mNotificationManager;
    /**
     * These fields are overwritten by every message; IntentService handles intents one at a time,
     * so messages do not interleave.
     */
    private String upload_timestamp, current_timestamp, total_likes, user_id, user_name, image_id, image_url;

    //Calling super with the name of the IntentService worker thread
    public GcmMessageHandler() {
        super("GcmMessageHandler");
    }

    // Creating handler in onCreate() so that it is bound to the main thread
    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    /**
     * Runs on the IntentService worker thread; send-error and deleted types fall through so the
     * wake lock is still released at the end.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Get Bundle(gcm) from intent.
        Bundle extras = intent.getExtras();
        // Get an instance of GoogleCloudMessaging class
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // MessageType is like send error, deleted messages or a normal message
        String messageType = gcm.getMessageType(intent);
        // Preferences are read again for every intent so a login or logout since the last message
        // is seen.
        prefs = this.getSharedPreferences(StringUtils.PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
        boolean isLoggedIn = prefs.getBoolean("loggedIn", false);
        // Checking the response from  Server.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors are ignored.

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted messages are ignored.


            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // If Normal GCM Message is received.
                String extramesg = extras.toString();
                Log.e("extramesg",extramesg);

                mes = extras.getString("message");
                user_id = extras.getString("user_id");
                user_name = extras.getString("user_name");
                image_id = extras.getString("image_id");
                // The base URL is always prefixed; a missing "image_url" extra is concatenated as
                // the text "null".
                image_url = StringUtils.IMAGE_BASE_URL + extras.getString("image_url");
                total_likes = extras.getString("total_likes");
                upload_timestamp = extras.getString("upload_timestamp");
                current_timestamp = extras.getString("current_timestamp");

                // This tests the bundle's text form, not mes, so a message with no "message" extra
                // still continues.
                if (!TextUtils.isEmpty(extramesg)) {
                    Log.e("GCM", "Received : (" + messageType + ")  " + mes);
                    // A user is not notified of their own likes. The stored name defaults to "",
                    // and a null user_name never matches, so such messages go on.
                    if (!prefs.getString("userName", "").equalsIgnoreCase(user_name)) {
                        if (isLoggedIn) {
                            // Logged-in users get a notification; others are sent to MainActivity
                            // and told to log in.
                            sendNotification(image_url, user_name, total_likes, upload_timestamp, current_timestamp);
                        } else {
                            Intent i = new Intent(GcmMessageHandler.this, MainActivity.class);
                            // NEW_TASK is required when starting an activity from a service
                            // context.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            // Toasts must be shown from the main thread
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GcmMessageHandler.this, R.string.please_login, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }
        }
        // Releasing wake lock
        MyGCMReceiver.completeWakefulIntent(intent);
    }

    //Shows a notification that opens NotificationActivity with the liked photo's details
    private void sendNotification(final String image_url, final String user_name, final String total_likes, final String upload_timestamp, final String current_timestamp) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        /*  Build notification */
        Intent i = new Intent(this, NotificationActivity.class);
        i.putExtra("notification_image_url", image_url);
        i.putExtra("notification_user_name", user_name);
        i.putExtra("notification_total_likes", total_likes);
        i.putExtra("notification_upload_timestamp", upload_timestamp);
        i.putExtra("notification_current_timestamp", current_timestamp);
        // FLAG_CANCEL_CURRENT with request code 0 replaces the earlier PendingIntent, so a tap
        // always carries the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        int notification_icon;
        // From API 21 small icons are drawn as a white silhouette, so a separate drawable is used
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification_icon = R.drawable.notification_icon_88;
        } else {
            notification_icon = R.mipmap.icon_192;
        }
        // Auto-cancel removes the notification when tapped; DEFAULT_ALL uses the default sound,
        // vibration and lights.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(notification_icon)
                .setContentTitle("360 VR Photos")
                .setAutoCancel(true)
                .setTicker("360 VR Photos")
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText("Your Photo is Liked by " + user_name);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }
}
