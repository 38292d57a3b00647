/*
 * Covers the Premium 360 and My Favourites screens, which MainActivity shows in container_body
 * from drawer rows 2 and 3. open builds one MainActivity lazily and reuses it, so marks, copied
 * files and shared preferences carry from one screen to the next within a test. Premium 360 copies
 * its 23 pictures into the app's files directory in background tasks, a heart stores the file name
 * plus _fav in preferences as mark or un_mark, and My Favourites lists the marked pictures. Rows
 * are read as fresh adapter views, and toasts, dialogs and started intents are read through
 * Robolectric shadows.
 */
package com.drarerio.socialvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.fragment.MyFavoritesPhoto;
import com.drarerio.socialvr.fragment.Premium360Fragment;
import com.drarerio.socialvr.model.HomeModel;
import com.google.vr.sdk.widgets.common.PanoWidgetActivity;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends AppTest {

    /**
     * Built once per test, either by open or by a test that must prepare files before the first
     * screen opens.
     */
    private MainActivity main;

    /** Drawer row (2 Premium 360, 3 My Favourites); answers the screen's list once it is filled. */
    private ListView open(int row, final int rows) throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, row, row);
        // idle runs the fragment change that the click posted, before the screen is looked up.
        shadowOf(main.getMainLooper()).idle();
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertTrue((row == 2 ? Premium360Fragment.class : MyFavoritesPhoto.class).isInstance(screen));
        final ListView list = (ListView) screen.getView().findViewById(R.id.imagesList);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting on the exact count lets a favourites list reach 0, or a premium list 22
                // when a file is missing.
                return list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row's heart and waits for the toast at the end of its animation. */
    private void heart(ListView list, int position, int toast) throws Exception {
        final String text = main.getString(toast);
        // Clearing earlier toasts keeps a matching toast from a previous heart from ending the
        // wait before this tap's toast appears.
        ShadowToast.reset();
        row(list, position).findViewById(R.id.like_icon).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String name(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        // An item is either a String or a HomeModel; both give a Uri whose last segment is the
        // picture's file name, the key used for files and preferences.
        Uri uri = item instanceof String ? Uri.parse((String) item)
                : ((HomeModel) item).getImage_name();
        return uri.getLastPathSegment();
    }

    /** Shares a row: answers the text of the shared message. */
    private String share(ListView list, int position) {
        row(list, position).findViewById(R.id.share_icon).performClick();
        return sharedText(main);
    }

    /** Taps a row and checks the 360 viewer shows the picture the row names. */
    private void view(ListView list, int position) throws Exception {
        // The row's own view is passed to the click, and the viewer must get the same file name,
        // with from set to fromList.
        list.performItemClick(row(list, position), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PanoWidgetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("fromList", intent.getStringExtra("from"));
        assertEquals(name(list, position), Uri.parse(intent.getStringExtra("imageName")).getLastPathSegment());
        final VrPanoramaView pano = (VrPanoramaView) Robolectric.buildActivity(PanoWidgetActivity.class, intent)
                .setup().get().findViewById(R.id.pano_view);
        // The panorama loads in the background, so the wait polls until it is set before its size
        // is checked.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return DeviceMedia.panorama(pano) != null;
            }
        });
        assertEquals(128, DeviceMedia.panorama(pano).getWidth()); // the 256x128 asset at half size
    }

    private AlertDialog likeTheApp() throws Exception {
        // rightBtn brings up the rating question, which is awaited until it is showing.
        main.findViewById(R.id.rightBtn).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you like this app?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        return ask;
    }

    @Test
    public void premium360CopiesListsMarksSharesAndOpensThePictures() throws Exception {
        ListView list = open(2, 23);
        assertEquals("Premium 360", ((TextView) main.findViewById(R.id.textTitle)).getText().toString());
        // The files directory holds exactly the 23 copied pictures and nothing else.
        assertEquals(23, main.getFilesDir().list().length);
        assertTrue(new File(main.getFilesDir(), name(list, 5)).length() > 0);

        heart(list, 5, R.string.marked_favorite);
        // The preference key is the file name plus _fav.
        assertEquals("mark", prefs().getString(name(list, 5) + "_fav", ""));
        assertTrue(share(list, 5).contains("photo_id=" + name(list, 5)));
        view(list, 5);

        likeTheApp().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        // The positive answer opens the store page for the app's package.
        assertEquals("market://details?id=com.drarerio.socialvr",
                shadowOf(main).getNextStartedActivity().getDataString());
        // Clearing the latest dialog makes the next wait see only the new question, not the one
        // just answered.
        ShadowDialog.reset();
        likeTheApp().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        // The negative answer opens a send intent of type message/rfc822, which is an email.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void myFavouritesListsSharesOpensAndRemovesTheMarkedPictures() throws Exception {
        ListView premium = open(2, 23);
        String first = name(premium, 3), second = name(premium, 7);
        heart(premium, 3, R.string.marked_favorite);
        heart(premium, 7, R.string.marked_favorite);

        ListView favourites = open(3, 2);
        assertEquals("My Favourites", ((TextView) main.findViewById(R.id.textTitle)).getText().toString());
        // The favourites order is not fixed by the order of marking, so the first picture's
        // position is found by name.
        int at = name(favourites, 0).equals(first) ? 0 : 1;
        assertEquals(second, name(favourites, 1 - at));
        assertTrue(share(favourites, at).contains("photo_id=" + first));
        view(favourites, at);

        // Removing a favourite takes its row out at once, leaving the second picture.
        heart(favourites, at, R.string.removed);
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals(second, name(favourites, 0));
    }

    @Test
    public void aFavouriteIsMarkedOnceAndStaysRemoved() throws Exception {
        ListView premium = open(2, 23);
        String picture = name(premium, 0);
        heart(premium, 0, R.string.marked_favorite);
        // A second heart on a marked picture toasts already_marked and adds nothing, so favourites
        // later shows one row.
        heart(premium, 0, R.string.already_marked);

        heart(open(3, 1), 0, R.string.removed);
        // After the removal the list is empty, noImagesFound shows beside it, and the preference
        // holds un_mark.
        ListView favourites = open(3, 0);
        assertEquals(View.VISIBLE, ((View) favourites.getParent()).findViewById(R.id.noImagesFound).getVisibility());
        assertEquals("un_mark", prefs().getString(picture + "_fav", ""));

        premium = open(2, 23);
        // A stored un_mark does not block marking the picture again.
        heart(premium, 0, R.string.marked_favorite);
        assertEquals(1, open(3, 1).getAdapter().getCount());
    }

    @Test
    public void thePicturesAreCopiedOnlyOnce() throws Exception {
        open(2, 23);
        File kept = new File(main.getFilesDir(), "image_5.jpg");
        // Overwriting a copied file with a marker shows whether reopening the screen copies it
        // again.
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write("kept".getBytes("UTF-8"));
        }
        open(3, 0);
        open(2, 23);
        // Neither opening favourites nor reopening Premium 360 rewrites or adds files.
        assertEquals(23, main.getFilesDir().list().length);
        assertEquals("kept", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
    }

    @Test
    public void aFailedCopyIsDoneAgainAndEachRowOpensItsOwnPicture() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File blocked = new File(main.getFilesDir(), "image_9.jpg");
        // A directory at the picture's path makes its copy fail, yet the list still shows 23 rows.
        assertTrue(blocked.mkdirs()); // its copy fails
        open(2, 23);
        assertTrue(blocked.delete());
        open(3, 0);
        // Once the directory is gone, opening Premium 360 again must redo the copy and write
        // image_9.jpg as a file.
        open(2, 23);
        assertTrue(new File(main.getFilesDir(), "image_9.jpg").isFile());

        assertTrue(new File(main.getFilesDir(), "image_1.jpg").delete()); // a picture not there
        open(3, 0);
        // The list now holds 22 rows, and the tapped row 0 must open the file its own item names.
        view(open(2, 22), 0);
    }

    @Test
    public void theCopyGoesOnAfterTheUserLeft() throws Exception {
        PausedExecutorService tasks = new PausedExecutorService();
        // Background tasks are held in the paused executor until runAll, so the user reaches
        // favourites before any copy runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawerList)).performItemClick(null, 2, 2);
        shadowOf(main.getMainLooper()).idle();
        open(3, 0);
        // Running the held tasks after the user left must still write all 23 files, and the next
        // Premium 360 open lists them.
        tasks.runAll();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(23, main.getFilesDir().list().length);
        open(2, 23);
    }

    @Test
    public void quickRemovalsAndAnUnmarkedFavourite() throws Exception {
        ListView premium = open(2, 23);
        for (int i = 0; i < 3; i++) {
            heart(premium, i, R.string.marked_favorite);
        }
        final ListView favourites = open(3, 3);
        String kept = name(favourites, 1);
        // Both hearts are tapped without waiting for the first removal to end; both must still be
        // removed, leaving the middle picture.
        row(favourites, 0).findViewById(R.id.like_icon).performClick();
        row(favourites, 2).findViewById(R.id.like_icon).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return favourites.getAdapter().getCount() == 1;
            }
        });
        assertEquals(kept, name(favourites, 0));

        // Writing un_mark straight into preferences must drop the picture from favourites on the
        // next open, which waits for 0 rows.
        prefs().edit().putString(kept + "_fav", "un_mark").commit();
        open(3, 0);
    }
}
