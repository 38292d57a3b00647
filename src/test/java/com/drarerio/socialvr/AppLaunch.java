/*
 * Launches MainActivity under Robolectric and lets the main looper run long enough for network
 * answers to arrive. It then counts the rows in the shared feed and prints them with the server
 * address. Nothing is asserted, so an empty feed is reported rather than failed.
 */
package com.drarerio.socialvr;

import android.os.Looper;
import android.widget.ListView;

import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.fragment.SocialPhotosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (MainActivity under Robolectric) against the server that "socialvr.server"
 * names, and prints the shared feed it shows. Not one of the tests: run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 100 rounds of a 20 ms real sleep and a 50 ms looper idle give about 2 s of wall time and
        // 5 s of looper time.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        SocialPhotosFragment photos = (SocialPhotosFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_body).getChildFragmentManager().findFragmentById(R.id.frameLayout);
        ListView list = (ListView) photos.getView().findViewById(R.id.socialPhotos_listView);
        System.out.println("Home feed from " + System.getProperty("socialvr.server") + ": "
                + (list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount()) + " rows");
    }
}
