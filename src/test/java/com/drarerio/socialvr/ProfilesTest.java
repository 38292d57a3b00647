/*
 * Drives the profile screens in Robolectric: a tap on a feed row's picture opens another user's
 * profile, the drawer opens My Profile inside MainActivity, and the drawer header opens My Profile
 * as its own activity. Each test seeds users and photos through helpers that return an id pair,
 * where index 0 is sent as user_id and index 1 as session_id. It then builds MainActivity, clicks
 * views and polls with waitUntil until adapters, toasts, dialogs or server replies reach the
 * expected state. Server-side effects such as likes and deletions are read back with get on
 * user_profile.php and field. The last test swaps the shared server for one that can hold profile
 * replies.
 */
package com.drarerio.socialvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarerio.socialvr.activities.AppUserProfileActivity;
import com.drarerio.socialvr.activities.CommentsActivity;
import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.activities.MyProfileActivity;
import com.drarerio.socialvr.fragment.MyPhotosFragment;
import com.google.vr.sdk.widgets.common.PanoWidgetActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile, My Profile inside MainActivity, and my profile as a screen. */
public class ProfilesTest extends AccountsBase {

    /**
     * Polls until the adapter exists and reports exactly count items. For a nonzero count on a
     * visible view it also waits for at least one laid-out child, so callers can use getChildAt(0)
     * right after. A view that is not VISIBLE passes on the count alone, because it lays out no
     * children, and a count of 0 never needs children.
     */
    private static void waitCount(final AdapterView<?> view, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return view.getAdapter() != null && view.getAdapter().getCount() == count
                        && (count == 0 || view.getVisibility() != View.VISIBLE || view.getChildCount() > 0);
            }
        });
    }

    @Test
    public void anotherUsersProfile() throws Exception {
        // Ana exists only on the server, and the app is then logged in as Ben, so the feed's only
        // row is another user's photo.
        final String[] ana = signIn("g1", "Ana");
        addPhoto(ana, "p0", "spherical");
        loginApp("g2", "Ben");
        MainActivity activity = main();
        ListView feed = feed(activity);
        // Tapping the poster's picture on row 0 starts AppUserProfileActivity; that started intent
        // is then passed to open to build the screen.
        row(feed.getAdapter(), 0, feed).findViewById(R.id.userImage).performClick();
        Intent intent = started(activity, AppUserProfileActivity.class);
        assertEquals(ana[0], intent.getStringExtra("user_id"));
        AppUserProfileActivity profile = open(AppUserProfileActivity.class, intent);
        assertEquals(intent.getStringExtra("user_name"), ((TextView) profile.findViewById(R.id.userName)).getText().toString());
        GridView grid = (GridView) profile.findViewById(R.id.photos_gridView);
        ListView list = (ListView) profile.findViewById(R.id.photos_listView);
        // The profile starts in grid mode, which must show Ana's one photo.
        waitCount(grid, 1);

        // Switching to list mode hides the grid; the list must then fill by itself so that a row
        // with like and more buttons exists.
        profile.findViewById(R.id.listView_icon).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        waitCount(list, 1);
        View row = list.getChildAt(0);
        row.findViewById(R.id.likeBtn).performClick();
        // The like is checked on the server, not on screen: Ana's profile reply must give 1 as its
        // first likes value.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "1".equals(field(get("/user_profile.php", "user_id", ana[0], "session_id", ana[1], "user_profile_id", ana[0]), "likes"));
            }
        });

        // report: the row's menu, an issue, a description
        row.findViewById(R.id.moreBtn).performClick();
        // The row's menu is a popup window whose content may wrap the list in other views, so
        // findList searches it depth-first.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Item 0 opens the report dialog; idling the main looper runs the work the click posted
        // before the dialog is fetched.
        menu.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        ((Spinner) report.findViewById(R.id.reportIssue)).setSelection(2);
        // Idling again runs the spinner's posted selection event before the description is typed
        // and the report is sent.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) report.findViewById(R.id.reportDescription)).setText("not a 360 photo");
        report.findViewById(R.id.btnReportSubmit).performClick();
        // The report is judged only by its result toast, which must equal the app's
        // thanks_for_report string.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.thanks_for_report).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // The favourites icon hides both the grid and the list.
        profile.findViewById(R.id.favourite_icon).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Returns the first ListView in a depth-first walk, the view itself included, or null if there
     * is none. The loop tests instanceof before it casts, so a plain View ends the loop at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void myProfileInMainActivity() throws Exception {
        final String[] ana = loginApp("g1", "Ana");
        addPhoto(ana, "p0", "plain");
        // addPhoto's result is later compared with photo_id and image_id, so newest holds the id
        // of p1, the second and newer photo.
        String newest = addPhoto(ana, "p1", "spherical");
        MainActivity activity = main();
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        // Drawer position 1 opens My Profile; the click passes the row view with position and id
        // 1, and idling runs the fragment change.
        drawer.performItemClick(row(drawer.getAdapter(), 1, drawer), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) activity.findViewById(R.id.myPhotos_listView);
        // Both photos must be listed before the header texts, which come from the same load, are
        // checked.
        waitCount(list, 2);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof MyPhotosFragment);
        assertEquals("Ana@example.com", ((TextView) activity.findViewById(R.id.userEmail)).getText().toString());
        assertEquals("Photos Uploaded: 2", ((TextView) activity.findViewById(R.id.photosUploaded)).getText().toString());

        // Row 0 is the newest photo; its total-likes label must change to "1 Like" after the
        // server answers.
        list.getChildAt(0).findViewById(R.id.likeBtn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The row is read again on each poll because the list can replace its child views
                // when it rebinds.
                View row = list.getChildAt(0);
                return row != null && "1 Like".equals(((TextView) row.findViewById(R.id.totalLikes)).getText().toString());
            }
        });

        // The comments area of row 0 starts CommentsActivity with that photo's id, and its picture
        // opens the panorama viewer with from set to fromURL.
        list.getChildAt(0).findViewById(R.id.commentLayout).performClick();
        assertEquals(newest, started(activity, CommentsActivity.class).getStringExtra("photo_id"));
        list.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals("fromURL", started(activity, PanoWidgetActivity.class).getStringExtra("from"));

        // Row 1 is the older plain photo; its delete asks for confirmation, and the positive
        // button confirms.
        row(list.getAdapter(), 1, list).findViewById(R.id.deleteBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete the list holds one row, and the server keeps only p1. Its first
        // image_id is newest, and splitting the reply on the quoted key gives 2 pieces, so 2 - 1 =
        // 1 occurrence.
        waitCount(list, 1);
        assertEquals(newest, field(get("/user_profile.php", "user_id", ana[0], "session_id", ana[1], "user_profile_id", ana[0]), "image_id"));
        assertEquals(1, get("/user_profile.php", "user_id", ana[0], "session_id", ana[1], "user_profile_id", ana[0]).split("\"image_id\"").length - 1);
    }

    /**
     * displayView(1) shows My Profile, whose load raises a dialog. Leaving for Home before the
     * reply must not stop that reply from closing the dialog; the second round repeats this for
     * the dialog a like raises.
     */
    @Test
    public void myProfileAnsweredAfterTheUserLeft() throws Exception {
        addPhoto(loginApp("g1", "Ana"), "p0", "plain");
        MainActivity activity = main();
        activity.displayView(1);
        // Running pending transactions now makes the fragment switch happen, so the latest dialog
        // is the one that load opened.
        activity.getSupportFragmentManager().executePendingTransactions();
        leaveBeforeTheAnswer(activity, ShadowDialog.getLatestDialog());

        activity.displayView(1); // and after a like
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView list = (ListView) activity.findViewById(R.id.myPhotos_listView);
        waitCount(list, 1);
        list.getChildAt(0).findViewById(R.id.likeBtn).performClick();
        leaveBeforeTheAnswer(activity, ShadowDialog.getLatestDialog());
    }

    /** Leaves My Profile for Home while the dialog waits; the answer must still close it. */
    private static void leaveBeforeTheAnswer(MainActivity activity, final android.app.Dialog dialog) throws Exception {
        // Position 0 is Home; the pending transaction is run at once so My Profile is gone before
        // the server replies.
        activity.displayView(0);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Polls on the dialog captured before leaving, not on whatever dialog is latest later.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    @Test
    public void myProfileScreenFromTheDrawerHeader() throws Exception {
        // once the screen opens, the profile's replies wait until the test lets them go
        final AtomicReference<CountDownLatch> replies = new AtomicReference<>(new CountDownLatch(0));
        // A class named StubServer in the default package is built by reflection through its
        // no-argument constructor and serves every request behind the gate below.
        Constructor<?> stubServer = Class.forName("StubServer").getDeclaredConstructor();
        stubServer.setAccessible(true);
        final HttpHandler stub = (HttpHandler) stubServer.newInstance();
        // The shared server is stopped and a new one is bound to the same port, parsed from the
        // text after SERVER's last colon, so the app's base URL still reaches it. For example, a
        // SERVER ending in :8080 gives port 8080.
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress(Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1))), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // Only user_profile.php requests wait on the current latch, for up to ten
                    // seconds. The first latch has count 0, so they pass until replies is
                    // replaced; other paths go straight to the stub.
                    if (exchange.getRequestURI().getPath().endsWith("user_profile.php")) replies.get().await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupted wait is rethrown as IOException, the only checked exception
                    // handle may throw.
                    throw new IOException(e);
                }
                stub.handle(exchange);
            }
        });
        server.start();
        // Users and photos are seeded after the swap so that they exist in the new stub.
        String[] ana = loginApp("g1", "Ana");
        addPhoto(ana, "p0", "spherical");
        addPhoto(ana, "p1", "plain");
        MainActivity activity = main();
        activity.findViewById(R.id.drawerHeader).performClick();
        Intent intent = started(activity, MyProfileActivity.class);
        assertEquals(ana[0], intent.getStringExtra("user_id"));
        // The two dialogs this test expects are shown at this index and the next one.
        final int before = ShadowDialog.getShownDialogs().size();
        // The blocking latch is set only now, so the sign-in and the uploads above were answered
        // at once.
        replies.set(new CountDownLatch(1));
        MyProfileActivity profile = open(MyProfileActivity.class, intent);
        assertEquals("Ana", ((TextView) profile.findViewById(R.id.userName)).getText().toString());
        // a tab tapped while the first load is pending loads again; both replies close their dialogs
        profile.findViewById(R.id.gridView_icon).performClick();
        // The first load and the tab's load have each opened a dialog, and both are still pending
        // because no profile reply has been sent.
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
        // Releasing the latch lets both held replies through.
        replies.get().countDown();
        // Once the grid shows both photos, the dialogs at before and before + 1 must both be
        // dismissed.
        waitCount((GridView) profile.findViewById(R.id.photos_gridView), 2);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getShownDialogs().get(before).isShowing()
                        && !ShadowDialog.getShownDialogs().get(before + 1).isShowing();
            }
        });
    }
}
