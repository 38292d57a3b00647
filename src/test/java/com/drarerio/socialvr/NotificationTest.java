/*
 * Follows a GCM like message to the screen it opens. deliverLike broadcasts the receive action,
 * idles the looper, takes the service intent the receiver started and runs GcmMessageHandler's
 * handleIntent directly. The first test reads the posted notification's text and opens its content
 * intent to check what NotificationActivity shows. The second checks that the user's own like
 * posts nothing and that a logged-out user is sent to MainActivity with a toast.
 */
package com.drarerio.socialvr;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.activities.NotificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A like's GCM message becomes a notification that opens NotificationActivity. */
public class NotificationTest extends AccountsBase {

    /**
     * The manager comes from Robolectric's application, so the notifications the handler posts can
     * be read here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The host's part: GCM delivers a like by the named user; the receiver starts the handler, which runs. */
    private void deliverLike(String liker) {
        // The extras carry what the handler reads; the upload and current times are 15 minutes
        // apart, which the screen shows as "15 minutes ago".
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "liked").putExtra("user_id", "7").putExtra("user_name", liker)
                .putExtra("image_id", "3").putExtra("image_url", "p3.jpg").putExtra("total_likes", "2")
                .putExtra("upload_timestamp", "2020-01-01 11:50:00").putExtra("current_timestamp", "2020-01-01 12:05:00"));
        // Idling delivers the broadcast so the receiver can start its service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), service.getComponent().getClassName());
        // handleIntent runs synchronously on the test thread instead of a worker thread, so its
        // effects are visible right after it returns.
        Robolectric.buildIntentService(GcmMessageHandler.class, service).create().handleIntent();
        // A second idle runs whatever the handler posted to the main thread, such as a toast or a
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void likeNotificationOpensNotificationScreen() throws Exception {
        loginApp("g1", "Ana");
        deliverLike("Ben");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The text names the liker, not the signed-in user.
        assertEquals("Your Photo is Liked by Ben", shadowOf(notification).getContentText().toString());
        // getSavedIntent reads the intent wrapped in the PendingIntent, and the test then starts
        // it by hand.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationActivity screen = open(NotificationActivity.class, open);
        assertEquals("2 Likes", ((TextView) screen.findViewById(R.id.totalLikes)).getText().toString());
        // the server's times are on a 24-hour clock: 12:05 is a quarter of an hour after 11:50
        assertEquals("15 minutes ago", ((TextView) screen.findViewById(R.id.time)).getText().toString());
        // userName shows the signed-in user from prefs, not the liker.
        assertEquals("Ana", ((TextView) screen.findViewById(R.id.userName)).getText().toString());
    }

    /** The user's own like is dropped; a logged-out user is sent to MainActivity and told to sign in. */
    @Test
    public void ownLikesIgnoredAndLoggedOutRedirected() throws Exception {
        loginApp("g1", "Ana");
        // The like names the signed-in user, so it is dropped: no notification and no started
        // activity.
        deliverLike("Ana");
        assertEquals(0, shadowOf(manager).size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // userName is cleared as well, so the next like cannot be dropped as the user's own and
        // only the logged-out branch can act.
        prefs().edit().putBoolean("loggedIn", false).putString("userName", "").commit();
        deliverLike("Ben");
        assertEquals(0, shadowOf(manager).size());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
    }
}
