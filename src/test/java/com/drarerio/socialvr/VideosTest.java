/*
 * Tests the videos feed in SocialVideosFragment under Home: the list, the player chosen by video
 * type, the type filter, paging on scroll, the server's end-of-list reply, an empty page, the
 * offline cache and sharing. The static activity is set by openVideos and used by tapVideo, filter
 * and the tests, so the feed must be opened first. rows leaves out footers and videos leaves out
 * ad rows, while waitRows and settle poll through waitUntil. The assertions expect video_01 to
 * video_25 on the server, newest first, 13 of them spherical and 12 plain.
 */
package com.drarerio.socialvr;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.activities.Player2dActivity;
import com.drarerio.socialvr.fragment.SocialVideosFragment;
import com.drarerio.socialvr.model.SocialVideosModel;
import com.google.vr.sdk.widgets.common.VRVideoViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The videos feed, its filter, paging, offline cache and share. */
public class VideosTest extends AppTest {

    /**
     * Reset by every openVideos call; the helpers always act on the MainActivity built last.
     */
    private static MainActivity activity;

    /** MainActivity, Home's Videos tab tapped (or already chosen); answers the feed's list. */
    static ListView openVideos(boolean tapTab) throws Exception {
        // a phone used by touch: the list keeps no selection that would scroll it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Each call builds a new MainActivity. The Videos tab is tapped only when tapTab is true,
        // because Home may already remember the tab.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (tapTab) {
            activity.findViewById(R.id.videosTab).performClick();
        }
        // Idling runs the tab switch's fragment transaction before the nested fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment videos = activity.getSupportFragmentManager().findFragmentById(R.id.container_body)
                .getChildFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(videos instanceof SocialVideosFragment);
        return (ListView) videos.getView().findViewById(R.id.socialVideos_listView);
    }

    /**
     * Waits for the first window: 23 rows, which are 20 videos and three ad rows.
     */
    static ListView feed() throws Exception {
        ListView list = openVideos(true);
        waitRows(list, 23);
        return list;
    }

    /** Taps a feed row's picture; answers the started intent (the one the players get). */
    static Intent tapVideo(int position) throws Exception {
        ListView list = feed();
        row(list, position).findViewById(R.id.video_thumb).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Binds a fresh row view with no recycled view, so rows outside the visible area can be
     * inspected.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Gives -1 before an adapter is set, so a wait for any count, even 0, cannot pass early; the
     * footer is subtracted from the count.
     */
    static int rows(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static void waitRows(final ListView list, final int n) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == n;
            }
        });
    }

    /** The video_url of every video row, ad rows left out. */
    static List<String> videos(ListView list) {
        List<String> urls = new ArrayList<>();
        // Bounded by rows, so the footer position is never cast to SocialVideosModel.
        for (int i = 0; i < rows(list); i++) {
            SocialVideosModel m = (SocialVideosModel) list.getItemAtPosition(i);
            // getIsAd_added is 0 on a video row and 1 on an ad row.
            if (m.getIsAd_added() == 0) {
                urls.add(m.getVideo_url());
            }
        }
        return urls;
    }

    /** The top-right filter button, then the popup's item (0 all, 1 spherical, 2 plain). */
    static void filter(int item) {
        // Shows the popup, then clicks the item at that position with a null view and id 0.
        activity.findViewById(R.id.rightBtn).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, 0);
    }

    /**
     * Selecting the last position moves the list to its end. settle then gives any load started by
     * the scroll 300 ms of wall time.
     */
    static void scrollToEnd(ListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        settle(300);
    }

    /**
     * Polls until wall-clock time passes millis, giving looper work and background replies a fixed
     * time when there is no condition to wait on.
     */
    static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    @Test
    public void videosTabListsTheFeedAndATapOpensThePlayerOfItsType() throws Exception {
        ListView list = feed();
        // 20 videos, newest first, an ad row after every 7th row
        assertEquals(20, videos(list).size());
        // video_25, the newest, is spherical; the next row, video_24, is plain.
        assertEquals("video_25", videos(list).get(0));
        assertEquals(1, ((SocialVideosModel) list.getItemAtPosition(7)).getIsAd_added());
        View ad = row(list, 7);
        // Passing the ad row as convertView rebinds it, and its adView must still hold exactly one
        // child.
        list.getAdapter().getView(7, ad, list); // the row bound again, as when scrolled back
        assertEquals(1, ((ViewGroup) ad.findViewById(R.id.adView)).getChildCount());
        row(list, 0).findViewById(R.id.video_thumb).performClick(); // spherical
        Intent vr = shadowOf(activity).getNextStartedActivity();
        assertEquals(VRVideoViewActivity.class.getName(), vr.getComponent().getClassName());
        // The spherical player gets SERVER + /videos/ + name + .mp4 under videoPath_spherical; the
        // plain one goes to Player2dActivity under videoPath_plain.
        assertEquals(SERVER + "/videos/video_25.mp4", vr.getStringExtra("videoPath_spherical"));
        assertEquals("fromVideosList", vr.getStringExtra("fromVideosList"));
        row(list, 1).findViewById(R.id.video_thumb).performClick(); // plain
        Intent plain = shadowOf(activity).getNextStartedActivity();
        assertEquals(Player2dActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals(SERVER + "/videos/video_24.mp4", plain.getStringExtra("videoPath_plain"));
    }

    @Test
    public void topRightFilterShowsOneTypeOrAllFromTheFirstWindow() throws Exception {
        ListView list = feed();
        filter(1);
        waitRows(list, 15); // 13 spherical and two ad rows
        assertEquals("video_25", videos(list).get(0));
        // Every row in the filtered window must be either an ad or a spherical video.
        for (int i = 0; i < 15; i++) {
            SocialVideosModel m = (SocialVideosModel) list.getItemAtPosition(i);
            assertTrue(m.getIsAd_added() == 1 || m.getVideo_type().equals("spherical"));
        }
        filter(2);
        waitRows(list, 13); // 12 plain and an ad row
        assertEquals("video_24", videos(list).get(0));
        filter(0);
        waitRows(list, 23); // 0..20 again
        // After the filter changes the list ends with exactly one footer view.
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextWindowOnceAndThenStops() throws Exception {
        ListView list = feed();
        scrollToEnd(list);
        // The second window adds the last 5 videos and one ad row: 23 + 6 = 29.
        waitRows(list, 29);
        // from/to is [0,20) then [20,40): every video once, in order
        List<String> expected = new ArrayList<>();
        for (int i = 25; i >= 1; i--) {
            // %02d pads single digits, so the names run down to video_09 … video_01.
            expected.add("video_" + String.format("%02d", i));
        }
        assertEquals(expected, videos(list));
        // a short page ends paging: no more requests at the end
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(list);
        assertEquals(29, rows(list));
        // A further request would add rows or show a toast, and neither happens.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void theServersEndOfListIsToldAndStopsLoadMore() throws Exception {
        ListView list = feed();
        filter(2); // 12 plain: enough to ask for more, and the server has no more
        waitRows(list, 13);
        scrollToEnd(list);
        // The end-of-list reply shows the "No more videos" toast while the 13 rows stay.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "No more videos".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(13, rows(list));
        int toasts = ShadowToast.shownToastCount();
        scrollToEnd(list);
        // Scrolling again after that reply shows no new toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void anEmptyNextPageKeepsTheLoadedVideos() throws Exception {
        ListView list = feed();
        // The returned counter is polled until at least one request to getsocialvideos.php has
        // arrived, and the list is then given 300 ms to handle the reply.
        final AtomicInteger calls = emptyPages("/getsocialvideos.php", "video");
        scrollToEnd(list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return calls.get() > 0;
            }
        });
        settle(300);
        // An empty page must not clear or replace the 23 loaded rows.
        assertEquals(23, rows(list));
    }

    @Test
    public void offlineTheFeedIsShownFromTheCache() throws Exception {
        feed();
        // With no active network, the next MainActivity has to show the feed from what the earlier
        // load cached.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView list = openVideos(false); // Home remembers the Videos tab
        assertEquals(23, rows(list));
        assertEquals("video_25", videos(list).get(0));
        // The cached list keeps the ad rows in place, including the one at 14.
        assertEquals(1, ((SocialVideosModel) list.getItemAtPosition(14)).getIsAd_added());
        // No footer is shown while offline.
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void offlineWithNothingCachedShowsTheEmptyState() throws Exception {
        // The videos tab is marked visible in prefs so that Home opens on it without a tap, and
        // nothing was loaded earlier to be cached.
        prefs().edit().putBoolean("visible_videosFragment", true).commit();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = openVideos(false);
        assertEquals(View.GONE, list.getVisibility());
        // The list is hidden, its sibling noVideosFound is shown, and the no_videos_in_cache toast
        // appears.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.noVideosFound).getVisibility());
        assertEquals(activity.getString(R.string.no_videos_in_cache), ShadowToast.getTextOfLatestToast());
        // back online, a filter choice fills and shows the list
        shadowOf(cm).setActiveNetworkInfo(online);
        filter(0);
        waitRows(list, 23);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void shareSendsTheVideoLinkThroughAChooser() throws Exception {
        ListView list = feed();
        // The text sent through the share chooser must carry the newest video's file name.
        row(list, 0).findViewById(R.id.shareBtn).performClick();
        assertTrue(sharedText(activity).contains("video_25.mp4"));
    }
}
