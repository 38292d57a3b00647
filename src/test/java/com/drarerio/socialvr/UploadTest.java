/*
 * Tests posting a photo from the device. post walks the floating button, the device media grid and
 * the "Post to Social VR" screen, then taps post. A spherical JPEG is uploaded at once and appears
 * in the server's feed byte for byte. A flat one waits for a yes in a 2D warning dialog, and a
 * stopped server ends in the no_network toast with the progress dialog closed.
 */
package com.drarerio.socialvr;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.activities.PhoneImagesActivity;
import com.drarerio.socialvr.activities.PhoneMediaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Asks for items 0 to 19 of every type, since image_type is empty; field then reads the first
     * value of a key in the reply.
     */
    private static String feed() throws Exception {
        return get("/s_images.php", "from", "0", "to", "19", "image_type", "");
    }

    /** Floating button -> device photos -> the photo's "Post to Social VR" screen; taps post. */
    private PhoneImagesActivity post(File photo) throws Exception {
        // DeviceMedia.install sets up the device images. other.jpg is added first, so the photo
        // under test is the later row.
        DeviceMedia media = DeviceMedia.install();
        media.images.add(DeviceMedia.jpeg(folder.newFile("other.jpg"), false).getPath());
        media.images.add(photo.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.floatingBtn).performClick();
        PhoneMediaActivity phone = Robolectric.buildActivity(PhoneMediaActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) phone.findViewById(R.id.phoneMediaGrid);
        // Both registered images must be shown before one is picked.
        assertEquals(2, grid.getAdapter().getCount());
        // newest first: the last row MediaStore gives is the first cell
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent intent = shadowOf(phone).getNextStartedActivity();
        // The post screen must receive the chosen file's path under
        // PhoneMediaActivity.localPhoto_path.
        assertEquals(photo.getPath(), intent.getStringExtra(PhoneMediaActivity.localPhoto_path));
        PhoneImagesActivity images = Robolectric.buildActivity(PhoneImagesActivity.class, intent).setup().get();
        assertEquals("Post to Social VR", ((TextView) images.findViewById(R.id.textTitle)).getText().toString());
        // rightBtn is the post action; each caller waits for its own outcome.
        images.findViewById(R.id.rightBtn).performClick();
        return images;
    }

    private static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aSphericalPhotoIsPostedAtOnceAndJoinsTheFeed() throws Exception {
        loginApp("g1", "Ana");
        // jpeg(file, true) builds the spherical test image and false a flat one, as the image_type
        // checks bear out.
        File photo = DeviceMedia.jpeg(folder.newFile("sphere.jpg"), true);
        PhoneImagesActivity images = post(photo);
        waitForToast(images.getString(R.string.image_uploaded));

        String feed = feed();
        assertEquals("spherical", field(feed, "image_type"));
        assertEquals("Ana", field(feed, "user_name"));
        // The image_url served back is fetched and compared with the file's bytes, so the stored
        // upload must be unchanged.
        try (InputStream in = new URL(field(feed, "image_url")).openStream()) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aFlatPhotoIsPostedOnlyWhenTheUserSaysYes() throws Exception {
        loginApp("g1", "Ana");
        post(DeviceMedia.jpeg(folder.newFile("flat.jpg"), false));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("2D"));
        // While the question is open nothing has been posted, so the feed has no image_id.
        assertEquals(null, field(feed(), "image_id"));

        // Saying yes sends the flat photo, which the server must store as plain.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return field(feed(), "image_id") != null;
            }
        });
        assertEquals("plain", field(feed(), "image_type"));
    }

    @Test
    public void anUploadToAStoppedServerIsAnsweredWithAToast() throws Exception {
        loginApp("g1", "Ana");
        // With the shared server stopped, the upload request fails.
        server.stop(0);
        PhoneImagesActivity images = post(DeviceMedia.jpeg(folder.newFile("sphere.jpg"), true));
        waitForToast(images.getString(R.string.no_network));
        // The latest dialog is the upload's progress dialog; it keeps its message and must be
        // closed once the failure toast shows.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please wait for few seconds...", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
    }
}
