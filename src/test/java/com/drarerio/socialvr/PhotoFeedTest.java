/*
 * Drives MainActivity under Robolectric against the server stub reached through AppTest, then
 * reads the photo feed back through its ListView adapter: rows come from getView with no recycled
 * view, items are My_Social_PhotosModel, and popup menus are found through the latest popup
 * window. Each test adds accounts and photos with AppTest calls first and starts the activity only
 * after that, because the feed fetches as soon as setup runs. Answers arrive off the main thread,
 * so checks wait on a condition, and idle moves the paused main looper forward 100 ms. Photos list
 * newest first, with an ad row at every nonzero multiple of 7.
 */
package com.drarerio.socialvr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.activities.PhotoView2dActivity;
import com.drarerio.socialvr.fragment.SocialPhotosFragment;
import com.drarerio.socialvr.fragment.SocialVideosFragment;
import com.drarerio.socialvr.model.My_Social_PhotosModel;
import com.google.vr.sdk.widgets.common.PanoWidgetActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared photo feed (SocialPhotosFragment inside HomeFragment inside MainActivity). */
public class PhotoFeedTest extends AppTest {

    /**
     * The activity of the latest start; home and shown read through it, so each test must assign
     * it before using them.
     */
    private MainActivity activity;

    /** A phone is in touch mode: no list selection that follows the footer when rows arrive. */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void homeKeepsTheChosenTab() throws Exception {
        // Each later build of MainActivity is a new activity, so the tab it shows must come from a
        // choice kept beyond the earlier one.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home().getView().findViewById(R.id.videosTab).performClick();
        idle();
        assertTrue(shown() instanceof SocialVideosFragment);
        assertEquals(1, home().getChildFragmentManager().getFragments().size()); // in place of Photos
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown() instanceof SocialVideosFragment);
        home().getView().findViewById(R.id.photosTab).performClick();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown() instanceof SocialPhotosFragment);
    }

    @Test
    public void filterShowsOnlyThatType() throws Exception {
        String[] ana = signIn("g1", "Ana");
        // Two spherical photos and one plain, so the expected counts below are 2, 1 and 3 for
        // Spherical, Plain and All.
        addPhoto(ana, "s0", "spherical");
        addPhoto(ana, "f0", "plain");
        addPhoto(ana, "s1", "spherical");
        ListView list = startFeed(3);
        // Each pair maps a popup title to the image_type that every remaining row must carry; the
        // null for All skips the type check, so only the row count of 3 is checked.
        String[][] choices = {{"Spherical", "spherical"}, {"Plain", "plain"}, {"All", null}};
        int[] counts = {2, 1, 3};
        for (int c = 0; c < choices.length; c++) {
            // rightBtn opens the filter popup each round; choose clicks the named entry and idles
            // before the refetch is awaited.
            activity.findViewById(R.id.rightBtn).performClick();
            choose(choices[c][0]);
            waitRows(list, counts[c]);
            // The loop condition ends the loop at once when the expected type is null.
            for (int i = 0; choices[c][1] != null && i < counts[c]; i++) {
                assertEquals(choices[c][1], photo(list, i).getImage_type());
            }
        }
    }

    @Test
    public void aFilterOnAFullPageKeepsOneFooterAndAnAdRowOneBanner() throws Exception {
        String[] ana = signIn("g1", "Ana");
        // 20 photos fill exactly one page, so the feed shows 23 rows with ads and keeps its
        // load-more footer.
        addPlainPhotos(ana, 20);
        ListView list = startFeed(23);
        // Row 7 is an ad row; passing its view back as convertView reuses it, and the ad container
        // must still hold a single child rather than a second banner added on rebind.
        View ad = row(list, 7);
        list.getAdapter().getView(7, ad, list); // the row bound again, as when scrolled back
        assertEquals(1, ((ViewGroup) ad.findViewById(R.id.adView)).getChildCount());
        // Choosing All reloads the first page; the footer count must stay 1 and not grow with each
        // reload.
        activity.findViewById(R.id.rightBtn).performClick();
        choose("All");
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void anEmptyNextPageKeepsTheLoadedFeed() throws Exception {
        String[] ana = signIn("g1", "Ana");
        addPlainPhotos(ana, 20);
        final ListView list = startFeed(23);
        // The counter from emptyPages is read as the number of next-page requests for
        // /s_images.php that got an empty images list; the wait below needs at least one.
        final AtomicInteger calls = emptyPages("/s_images.php", "images");
        scrollToEnd(list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return calls.get() > 0;
            }
        });
        // The answer has arrived but its result reaches the list through the main looper, so the
        // sleep gives the background thread time and idle runs what it posted; only then are the
        // unchanged 23 rows and the hidden empty message checked.
        Thread.sleep(300);
        idle();
        assertEquals(23, rows(list));
        assertEquals(View.GONE, shown().getView().findViewById(R.id.noImagesFound).getVisibility());
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextTwenty() throws Exception {
        String[] ana = signIn("g1", "Ana");
        addPlainPhotos(ana, 25);
        ListView list = startFeed(23); // 20 photos, ads at 7, 14, 21
        assertEquals(1, list.getFooterViewsCount());
        // Selecting the last adapter index, which is the footer, is what triggers the next-page
        // fetch.
        scrollToEnd(list);
        waitRows(list, 29);
        // newest first, each photo once, an ad row on every multiple of 7 across both pages
        int next = 24;
        for (int i = 0; i < 29; i++) {
            // Ad rows at 7, 14, 21 and 28 keep rowLayout_socialPhoto gone; 25 photos plus 4 ads
            // give the 29 rows.
            boolean ad = i > 0 && i % 7 == 0;
            assertEquals(ad ? View.GONE : View.VISIBLE, row(list, i).findViewById(R.id.rowLayout_socialPhoto).getVisibility());
            if (!ad) {
                assertTrue(photo(list, i).getPhoto_url().endsWith("/p" + next-- + ".jpg"));
            }
        }
        assertEquals(-1, next);
        // a short page ends the feed: the footer goes and scrolling asks no more
        assertEquals(0, list.getFooterViewsCount());
        // A further scroll, followed by a sleep and idle, gives any stray request time to land;
        // the row count must stay 29.
        scrollToEnd(list);
        Thread.sleep(300);
        idle();
        assertEquals(29, rows(list));
    }

    @Test
    public void likeAfterALoadMoreRefetchesTheLastPageInPlace() throws Exception {
        String[] ana = signIn("g1", "Ana");
        // 25 photos make a second page of 5 photos, shown at rows 23 to 28 with an ad at 28.
        addPlainPhotos(ana, 25);
        // Ben is the app user, so the like comes from an account other than the owner's.
        loginApp("g2", "Ben");
        final ListView list = startFeed(23);
        scrollToEnd(list);
        waitRows(list, 29);
        // Row 26 lies on the second page: 26 minus the 3 earlier ads is photo 23 in newest-first
        // order, which is p1.
        row(list, 26).findViewById(R.id.likeBtn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return likes(list, 26).equals("1 Like");
            }
        });
        // After the refetch the list still has 29 rows and each position keeps its photo: row 22
        // is photo 19, which is p5, and row 26 is p1, so only the last page was replaced and
        // nothing was appended or reset.
        assertEquals(29, rows(list));
        assertTrue(photo(list, 22).getPhoto_url().endsWith("/p5.jpg"));
        assertTrue(photo(list, 26).getPhoto_url().endsWith("/p1.jpg"));
    }

    @Test
    public void aFullLastPageEndsWithTheServersWord() throws Exception {
        String[] ana = signIn("g1", "Ana");
        // 40 photos fill two full pages: 40 photos plus ads at 7 through 42 give 46 rows.
        addPlainPhotos(ana, 40);
        ListView list = startFeed(23);
        scrollToEnd(list);
        waitRows(list, 46); // a full second page keeps load-more on
        assertEquals(1, list.getFooterViewsCount());
        scrollToEnd(list);
        // The third request brings no rows; the feed must show this toast and add nothing.
        waitToast("No more photos");
        assertEquals(46, rows(list));
        // Counting toasts before one more scroll shows that the ended feed makes no new request
        // and shows no new toast.
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(list);
        Thread.sleep(300);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(46, rows(list));
    }

    @Test
    public void offlineShowsTheCachedFeed() throws Exception {
        String[] ana = signIn("g1", "Ana");
        // Eight spherical photos give 9 rows, with the ad at 7, on the first start while online,
        // which fills the cache read below.
        for (int i = 0; i < 8; i++) {
            addPhoto(ana, "p" + i, "spherical");
        }
        startFeed(9);
        addPhoto(ana, "late", "spherical"); // not in the cache
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the next start must draw from
        // the cache.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = startFeed(9);
        // Cached row 0 is still p7 with Ana's name, not the photo added later.
        assertEquals("Ana", ((TextView) row(list, 0).findViewById(R.id.userName)).getText().toString());
        assertEquals(View.GONE, row(list, 7).findViewById(R.id.rowLayout_socialPhoto).getVisibility());
        assertTrue(photo(list, 0).getPhoto_url().endsWith("/p7.jpg"));
        // Opening a photo while offline must toast no_network and start no activity.
        row(list, 0).findViewById(R.id.image).performClick();
        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineWithNothingCachedSaysSo() throws Exception {
        // Nothing is ever fetched online before the network goes away, so the cache is empty.
        addPhoto(signIn("g1", "Ana"), "p0", "plain");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored after the offline checks.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View feed = shown().getView();
        assertEquals(activity.getString(R.string.no_images_in_cache), ShadowToast.getTextOfLatestToast());
        // With an empty cache the empty message takes the place of the list view.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.noImagesFound).getVisibility());
        assertEquals(View.GONE, feed.findViewById(R.id.socialPhotos_listView).getVisibility());
        // back online, a filter choice fills and shows the list
        shadowOf(cm).setActiveNetworkInfo(online);
        // No new activity is built here: the filter choice alone must fetch, fill and show the
        // list once online.
        activity.findViewById(R.id.rightBtn).performClick();
        choose("All");
        ListView list = (ListView) feed.findViewById(R.id.socialPhotos_listView);
        waitRows(list, 1);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void likeRefreshesTheCount() throws Exception {
        String[] ana = signIn("g1", "Ana");
        addPhoto(ana, "p0", "plain");
        loginApp("g2", "Ben");
        final ListView list = startFeed(1);
        assertEquals("0 Likes", likes(list, 0));
        row(list, 0).findViewById(R.id.likeBtn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return likes(list, 0).equals("1 Like");
            }
        });
        // The server's own first page, fetched with empty credentials and image_type for positions
        // 0 to 19, must now report one like.
        assertEquals("1", field(get("/s_images.php", "user_id", "", "session_id", "", "from", "0", "to", "19", "image_type", ""), "likes"));
        // the refreshed row knows it is liked
        row(list, 0).findViewById(R.id.likeBtn).performClick();
        assertEquals(activity.getString(R.string.already_liked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeAndCommentCountWording() throws Exception {
        String[] ana = signIn("g1", "Ana"), ben = signIn("g2", "Ben"), cy = signIn("g3", "Cy");
        String two = addPhoto(ana, "two", "plain");
        String one = addPhoto(ben, "one", "plain");
        addPhoto(cy, "none", "plain");
        // Ben and Cy each like and comment on two, Ana does so once on one, and none gets nothing.
        for (String[] u : new String[][]{ben, cy}) {
            get("/pushnotification.php", "user_id", u[0], "session_id", u[1], "image_id", two);
            get("/commentimage.php", "user_id", u[0], "session_id", u[1], "image_id", two, "comment", "nice");
        }
        get("/pushnotification.php", "user_id", ana[0], "session_id", ana[1], "image_id", one);
        get("/commentimage.php", "user_id", ana[0], "session_id", ana[1], "image_id", one, "comment", "ok");
        ListView list = startFeed(3);
        // Rows are newest first, so none, one and two sit at 0, 1 and 2; the strings check the
        // singular for 1 and the plural for 0 and 2.
        String[][] expected = {{"0 Likes", "0 Comments"}, {"1 Like", "1 Comment"}, {"2 Likes", "2 Comments"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], likes(list, i));
            assertEquals(expected[i][1], ((TextView) row(list, i).findViewById(R.id.totalComments)).getText().toString());
        }
    }

    @Test
    public void reportNeedsADescriptionThenReachesTheServer() throws Exception {
        addPhoto(signIn("g1", "Ana"), "p0", "plain");
        loginApp("g2", "Ben");
        ListView list = startFeed(1);
        row(list, 0).findViewById(R.id.moreBtn).performClick();
        choose("Report");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner issue = (Spinner) dialog.findViewById(R.id.reportIssue);
        // The spinner must list exactly the report_issue array, in order.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.report_issue)), items(issue));
        issue.setSelection(2);
        idle();
        View submit = dialog.findViewById(R.id.btnReportSubmit);
        // The first submit, with no description, must toast all_required_fields and leave the
        // dialog open.
        submit.performClick();
        assertEquals(activity.getString(R.string.all_required_fields), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.reportDescription)).setText("copied from my site");
        submit.performClick();
        // Once a description is typed the request goes out, and the dialog is closed by the time
        // the thanks toast shows.
        waitToast(activity.getString(R.string.thanks_for_report));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ownerDeletesFromTheMenuOthersCannot() throws Exception {
        // Ana is the app user; Ben's photo is added first, so Ana's newer a0 is row 0 and b0 is
        // row 1.
        String[] ana = loginApp("g1", "Ana");
        addPhoto(signIn("g2", "Ben"), "b0", "plain");
        addPhoto(ana, "a0", "plain");
        ListView list = startFeed(2);
        row(list, 1).findViewById(R.id.moreBtn).performClick();
        assertEquals(Arrays.asList("Report"), menuTitles()); // not Ana's photo: no Delete
        row(list, 0).findViewById(R.id.moreBtn).performClick();
        choose("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitRows(list, 1);
        assertTrue(photo(list, 0).getPhoto_url().endsWith("/b0.jpg"));
        String feed = get("/s_images.php", "user_id", "", "session_id", "", "from", "0", "to", "19", "image_type", "");
        assertFalse(feed.contains("a0.jpg"));
        assertTrue(feed.contains("b0.jpg"));
    }

    @Test
    public void shareOffersAChooser() throws Exception {
        addPhoto(signIn("g1", "Ana"), "p0", "spherical");
        ListView list = startFeed(1);
        row(list, 0).findViewById(R.id.shareBtn).performClick();
        // The shared text carries the photo's file name under the app's own 360photos scheme.
        assertTrue(sharedText(activity).contains("360photos://socialphotos/p0.jpg"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real bytes: an answer that is no picture gives no bitmap
    public void openingAPhotoPicksTheViewer() throws Exception {
        String[] ana = signIn("g1", "Ana");
        // The link from the image host points at a real JPEG that the 360 viewer must decode; the
        // plain photo added after it is newer, so it is row 0.
        String link = uploadPicture();
        get("/upload_image.php", "user_id", ana[0], "session_id", ana[1], "user_name", "Ana",
                "user_image_url", "", "image_url", link, "image_type", "spherical");
        addPhoto(ana, "flat", "plain");
        ListView list = startFeed(2);
        row(list, 0).findViewById(R.id.image).performClick();
        // Tapping the plain photo opens PhotoView2dActivity with the full /images/ address; the
        // spherical one opens PanoWidgetActivity with the uploaded link and from set to fromURL.
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoView2dActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals(SERVER + "/images/flat.jpg", plain.getStringExtra("image_2d_url"));
        row(list, 1).findViewById(R.id.image).performClick();
        Intent pano = shadowOf(activity).getNextStartedActivity();
        assertEquals(PanoWidgetActivity.class.getName(), pano.getComponent().getClassName());
        assertEquals(link, pano.getStringExtra("imageName"));
        assertEquals("fromURL", pano.getStringExtra("from"));
        PanoWidgetActivity viewer = Robolectric.buildActivity(PanoWidgetActivity.class, pano).setup().get();
        // The first child of pano_view is read as an ImageView; its drawable appears only once the
        // downloaded bytes decode.
        final ImageView picture = (ImageView) ((ViewGroup) viewer.findViewById(R.id.pano_view)).getChildAt(0);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return picture.getDrawable() != null;
            }
        });

        // a link that answers with no picture: the 2D viewer says so
        Robolectric.buildActivity(PhotoView2dActivity.class, new Intent().putExtra("image_2d_url", SERVER + "/s_images.php")).setup();
        // The feed address answers with text, not a picture, so decoding gives nothing and
        // some_problem_occurred is shown.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.some_problem_occurred).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aRefusedSessionLogsOut() throws Exception {
        addPhoto(signIn("g1", "Ana"), "p0", "plain");
        // the feed itself: the stored session was replaced by a sign-in elsewhere
        loginApp("g2", "Ben");
        signIn("g2", "Ben");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A refused feed request toasts please_login and clears the stored login, which
        // assertLoggedOut checks.
        waitToast(activity.getString(R.string.please_login));
        assertLoggedOut();
        // a like on a feed that was loaded while the session still held
        loginApp("g2", "Ben");
        ListView list = startFeed(1);
        // The feed was loaded under the valid session; this fresh sign-in voids that session
        // before the like is sent.
        signIn("g2", "Ben");
        row(list, 0).findViewById(R.id.likeBtn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The default of true makes a missing key count as still logged in, so the wait
                // ends only once the flag is written false.
                return !prefs().getBoolean("loggedIn", true);
            }
        });
        assertLoggedOut();
    }

    // ---- helpers ----

    private Fragment home() {
        // The fragment in container_body of MainActivity; the tests treat it as the home screen
        // that holds the tabs.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private Fragment shown() {
        // The tab content, Photos or Videos, lives in home's child fragment manager under
        // frameLayout.
        return home().getChildFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Starts MainActivity and waits until its photo feed shows that many rows. */
    private ListView startFeed(int rows) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is taken right after setup and is filled later by the background fetch.
        ListView list = (ListView) shown().getView().findViewById(R.id.socialPhotos_listView);
        waitRows(list, rows);
        return list;
    }

    private static int rows(ListView list) {
        // The adapter count includes footer views, so they are subtracted; -1 before any adapter
        // is set keeps every row-count wait going.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static void waitRows(final ListView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == rows;
            }
        });
    }

    private static void waitToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void idle() {
        // idleFor moves the paused main looper's clock 100 ms ahead and runs every task due by
        // then, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate and bind a new row on each call, so a read
        // shows the current item and a click reaches the listeners bound to it.
        return list.getAdapter().getView(i, null, list);
    }

    private static My_Social_PhotosModel photo(ListView list, int i) {
        return (My_Social_PhotosModel) list.getAdapter().getItem(i);
    }

    private static String likes(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.totalLikes)).getText().toString();
    }

    private static void scrollToEnd(ListView list) {
        // The last index is the footer while load-more is on; idle lets the list's scroll handling
        // run.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    /** The list of the support PopupMenu on screen. */
    private static ListView popupList() {
        // The popup's content is walked down through first children until the ListView is reached,
        // which assumes every level on the way is a ViewGroup.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        return (ListView) content;
    }

    private static List<String> menuTitles() {
        ListView menu = popupList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    private static void choose(String title) {
        ListView menu = popupList();
        int i = menuTitles().indexOf(title);
        // The clicked view comes from the adapter at the title's index, so the popup's listener
        // gets the same row a touch would give.
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        idle();
    }

    private static void assertLoggedOut() {
        // Defaults that differ from the cleared values make an absent key fail: loggedIn must be
        // stored false and the three strings stored empty.
        assertFalse(prefs().getBoolean("loggedIn", true));
        assertEquals("", prefs().getString("userId", null));
        assertEquals("", prefs().getString("sessionId", null));
        assertEquals("", prefs().getString("userName", null));
    }

    /** Puts a small JPEG on the stub image host; answers its link. */
    /** Registers plain photos p0, p1, ... for the user, the newest last. */
    private static void addPlainPhotos(String[] user, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            addPhoto(user, "p" + i, "plain");
        }
    }

    private static String uploadPicture() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 64 by 32 RGB image is encoded as JPEG in memory; it only needs to be something
        // the viewer can decode.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/upload").openConnection();
        c.setDoOutput(true);
        // The boundary named in this header must match the markers written around the single image
        // part.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
        OutputStream out = c.getOutputStream();
        // The part headers go out as ISO-8859-1 bytes, then the raw JPEG, then the closing
        // boundary.
        out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"image\"; filename=\"pano.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(jpeg.toByteArray());
        out.write("\r\n--b0undary--\r\n".getBytes("ISO-8859-1"));
        out.close();
        // The \A delimiter makes next return the whole answer as one token, and its link field is
        // returned.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return field(in.useDelimiter("\\A").next(), "link");
        }
    }
}
