/*
 * Checks the first screen. MainActivity, set up by Robolectric, shows HomeFragment in
 * container_body with SocialPhotosFragment nested in its frameLayout, and that feed lists the
 * eight seeded spherical photos plus one ad row.
 */
package com.drarerio.socialvr;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.fragment.HomeFragment;
import com.drarerio.socialvr.fragment.SocialPhotosFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void opensOnHomeWithTheSharedFeed() throws Exception {
        String[] user = signIn("g1", "Ana");
        // Eight photos, p0 to p7, so the feed goes past its seventh row and gets an ad.
        for (int i = 0; i < 8; i++) {
            addPhoto(user, "p" + i, "spherical");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertTrue(home instanceof HomeFragment);
        Fragment photos = home.getChildFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(photos instanceof SocialPhotosFragment);
        final ListView list = (ListView) photos.getView().findViewById(R.id.socialPhotos_listView);
        // More than 2 items means the feed reply has been bound; the exact count is asserted
        // after.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 2;
            }
        });
        // 8 photos and one ad row after the 7th; the adapter also counts the footer
        assertEquals(9, list.getAdapter().getCount() - list.getFooterViewsCount());
    }
}
