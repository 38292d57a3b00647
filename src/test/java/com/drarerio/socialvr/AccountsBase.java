/*
 * Helpers for tests that start from the shared feed. feed finds the photo list inside
 * MainActivity's nested fragments and waits until the server's rows arrive. row binds a single
 * cell, started checks the next launched activity, and open and main build activities through
 * their full lifecycle. All of them rely on AppTest's stub server and waitUntil.
 */
package com.drarerio.socialvr;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarerio.socialvr.activities.MainActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the sign-in, comments, profile and notification tests: the feed's rows, started screens. */
public abstract class AccountsBase extends AppTest {

    /** The shared feed's list once it shows at least one row. */
    protected static ListView feed(MainActivity activity) throws Exception {
        // The list sits in the fragment at frameLayout, which is a child of the fragment at
        // container_body; changing that nesting breaks every test that calls feed.
        final ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.container_body)
                .getChildFragmentManager().findFragmentById(R.id.frameLayout).getView().findViewById(R.id.socialPhotos_listView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Footers are included in getCount, so a list holding only its footer (count 1,
                // one footer) still counts as empty.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        return list;
    }

    /** Row view of an adapter, bound as the list binds it. */
    protected static View row(ListAdapter adapter, int position, View parent) {
        // convertView is null, so every call inflates and binds a fresh view.
        return adapter.getView(position, null, (android.view.ViewGroup) parent);
    }

    /** The next screen the activity started, which must be of the given class. */
    protected static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume, so its views are ready for
        // clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
