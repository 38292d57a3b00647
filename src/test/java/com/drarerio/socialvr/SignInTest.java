/*
 * Tests the app's login state. A logged-out tap on a poster's name goes through a confirm dialog
 * and the account chooser to a sign-in, the drawer logs out, and a session the server refuses
 * forces a logout from three places. The app's state is read from prefs (loggedIn, userId,
 * userName, sessionId) and checked against the server with get and field on user_profile.php.
 * LOGGED_OUT is the shared poll condition, and chooseAccount repeats the chooser steps for each
 * try.
 */
package com.drarerio.socialvr;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.drarerio.socialvr.activities.AppUserProfileActivity;
import com.drarerio.socialvr.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Signing in from the feed's prompt, and logging out from the drawer. */
public class SignInTest extends AccountsBase {

    /**
     * True only when loggedIn is stored as false and userId is empty. Because the loggedIn default
     * is true, a missing loggedIn key counts as logged in, while a missing userId counts as
     * cleared.
     */
    private static final Callable<Boolean> LOGGED_OUT = new Callable<Boolean>() {
        public Boolean call() {
            return !prefs().getBoolean("loggedIn", true) && prefs().getString("userId", "").isEmpty();
        }
    };

    @Test
    public void signsInFromTheFeedPrompt() throws Exception {
        // Ana is created only on the server, so the app stays logged out and the feed's name tap
        // asks the user to sign in.
        String[] ana = signIn("g1", "Ana");
        addPhoto(ana, "p0", "spherical");
        final MainActivity activity = main();
        ListView list = feed(activity);
        // a first try while the server is down fails; the next try, with the server back, signs in
        server.stop(0);
        chooseAccount(activity, list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        startServer();
        ana = signIn("g1", "Ana"); // the restarted server starts empty
        chooseAccount(activity, list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // loggedIn turns true only once the second chooser result has been handled against
                // the running server.
                return prefs().getBoolean("loggedIn", false);
            }
        });
        assertEquals("zoe", prefs().getString("userName", ""));
        // The sign-in must also store a non-empty value under the feed fragment's
        // device-registration key.
        assertNotEquals("", prefs().getString(com.drarerio.socialvr.fragment.SocialPhotosFragment.DEVICE_REGISTRATION_ID, ""));
        // the stored session is the server's: another user's profile opens with it
        String profile = get("/user_profile.php", "user_id", prefs().getString("userId", ""),
                "session_id", prefs().getString("sessionId", ""), "user_profile_id", ana[0]);
        // A status of "true" shows the server accepted the stored user id and session id pair.
        assertEquals("true", field(profile, "status"));
        // Now that a session exists, the same name tap goes straight to the other user's profile
        // and no prompt is shown.
        row(list.getAdapter(), 0, list).findViewById(R.id.userName).performClick();
        started(activity, AppUserProfileActivity.class);
    }

    /** A logged-out tap on a poster's name asks to sign in; the account chooser answers an account. */
    private static void chooseAccount(MainActivity activity, ListView list) {
        // Row 0's name is tapped. The prompt's positive button then starts the chooser, and idling
        // runs what the click posted.
        row(list.getAdapter(), 0, list).findViewById(R.id.userName).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser must be started for result with request code 1001. It is answered with
        // RESULT_OK and the account name extra.
        assertEquals(1001, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "zoe@example.com"));
    }

    @Test
    public void logsOutFromTheDrawer() throws Exception {
        // Drawer position 5 is the logout entry.
        String[] ana = loginApp("g1", "Ana");
        MainActivity activity = main();
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        drawer.performItemClick(row(drawer.getAdapter(), 5, drawer), 5, 5);
        waitUntil(LOGGED_OUT);
        // The default x makes a missing sessionId key fail as well; only an empty stored value
        // passes.
        assertEquals("", prefs().getString("sessionId", "x"));
        // the server ended the session too
        assertEquals("false", field(get("/user_profile.php", "user_id", ana[0], "session_id", ana[1], "user_profile_id", ana[0]), "session_status"));
    }

    /** A session the server refuses logs out: the drawer's logout, another user's profile, My Profile. */
    @Test
    public void refusedSessionLogsOut() throws Exception {
        String[] ben = signIn("g2", "Ben");
        addPhoto(ben, "b0", "plain");
        // feed(activity) lets MainActivity finish its load with the old session before the session
        // is refused.
        loginApp("g1", "Ana");
        MainActivity activity = main();
        feed(activity);
        signIn("g1", "Ana"); // a sign-in elsewhere: the stored session is refused from now on
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        drawer.performItemClick(row(drawer.getAdapter(), 5, drawer), 5, 5);
        waitUntil(LOGGED_OUT);

        // Each round logs in again and then signs in elsewhere, so the app once more holds a
        // refused session.
        loginApp("g1", "Ana");
        signIn("g1", "Ana");
        // The profile screen is opened directly with the extras it reads: Ben's id, an empty
        // picture URL and his name.
        Intent profile = new Intent().putExtra("user_id", ben[0]).putExtra("user_image_url", "").putExtra("user_name", "Ben");
        AppUserProfileActivity other = open(AppUserProfileActivity.class, profile.setClass(activity, AppUserProfileActivity.class));
        waitUntil(LOGGED_OUT);
        Intent restart = started(other, MainActivity.class);
        // On refusal the profile restarts MainActivity with exactly the new-task and clear-task
        // flags and shows the please_login toast.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals(activity.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());

        loginApp("g1", "Ana");
        signIn("g1", "Ana");
        // displayView(1) opens My Profile, whose refused load must also log the user out.
        activity.displayView(1);
        waitUntil(LOGGED_OUT);
    }
}
