/*
 * Tests the gallery screen fed by DeviceMedia. The gallery is opened from the main drawer, a grid
 * cell is tapped, and the test waits for whichever screen the file's content picks. Photos with
 * photo-sphere XMP go to PanoWidgetActivity, which is then run to check that it decodes the file
 * at half size; plain photos go to PhotoView2dActivity. Videos carrying a GSpherical tag go to
 * VRVideoViewActivity and the others to Player2dActivity.
 */
package com.drarerio.socialvr;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarerio.socialvr.activities.GalleryActivity;
import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.activities.PhotoView2dActivity;
import com.drarerio.socialvr.activities.Player2dActivity;
import com.google.vr.sdk.widgets.common.PanoWidgetActivity;
import com.google.vr.sdk.widgets.common.VRVideoViewActivity;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GalleryActivity openGallery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.findViewById(R.id.drawerList);
        // The gallery must be the drawer's item at index 4; the assertion below fails if the menu
        // order changes.
        drawer.performItemClick(null, 4, 4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    /** Taps the grid cell holding the file; answers the screen the scan opened. */
    private Intent tap(final GalleryActivity gallery, File file) throws Exception {
        GridView grid = (GridView) gallery.findViewById(R.id.mediaGrid);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells are matched by path string, and each file is added to the provider once, so
            // exactly one cell matches.
            if (grid.getAdapter().getItem(i).equals(file.getPath())) position = i;
        }
        // The cell is bound first so that the click carries a real view, as a touch on the grid
        // would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // The screen is chosen only after the file's content is scanned, so the test waits for a
        // started activity instead of checking at once.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(gallery).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(gallery).getNextStartedActivity();
    }

    private static File video(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A few bytes shaped like an MP4 header, then the given text; the flat file mentions
            // GPano but not GSpherical, so it must reach the plain player.
            out.write(("\0\0\0\u0018ftypmp42\nmoov\n" + text + "\nmdat\n").getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void galleryOpensASphereInThe360ViewerAndAFlatPhotoIn2d() throws Exception {
        DeviceMedia media = DeviceMedia.install();
        File sphere = DeviceMedia.jpeg(folder.newFile("sphere.jpg"), true);
        File flat = DeviceMedia.jpeg(folder.newFile("flat.jpg"), false);
        media.images.add(sphere.getPath());
        media.images.add(flat.getPath());
        GalleryActivity gallery = openGallery();
        GridView grid = (GridView) gallery.findViewById(R.id.mediaGrid);
        // Two paths in the provider give two cells.
        assertEquals(2, grid.getAdapter().getCount());
        // a cell shows its photo
        final ImageView cell = (ImageView) grid.getChildAt(0).findViewById(R.id.image);
        // A cell's photo appears only after it has loaded, so the test waits for a drawable.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return cell.getDrawable() != null;
            }
        });

        Intent pano = tap(gallery, sphere);
        assertEquals(PanoWidgetActivity.class.getName(), pano.getComponent().getClassName());
        assertEquals("fromGallery", pano.getStringExtra("from"));
        final VrPanoramaView view = (VrPanoramaView) Robolectric.buildActivity(PanoWidgetActivity.class, pano)
                .setup().get().findViewById(R.id.pano_view);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return DeviceMedia.panorama(view) != null;
            }
        });
        // the file itself, decoded at half size
        Bitmap picture = DeviceMedia.panorama(view);
        // The 64x32 file shows at 32x16 because of PanoWidgetActivity's inSampleSize 2, which
        // proves it decoded the gallery file itself.
        assertEquals(32, picture.getWidth());
        assertEquals(16, picture.getHeight());

        Intent photo = tap(gallery, flat);
        assertEquals(PhotoView2dActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(flat.getPath(), photo.getStringExtra("image_2d_url"));
    }

    @Test
    public void videosTabScansForGSphericalToChooseThePlayer() throws Exception {
        DeviceMedia media = DeviceMedia.install();
        File sphere = video(folder.newFile("sphere.mp4"), "<GSpherical:Spherical>true</GSpherical:Spherical>");
        File flat = video(folder.newFile("flat.mp4"), "GPano in a title is no spherical video");
        media.videos.add(sphere.getPath());
        media.videos.add(flat.getPath());
        // A photo is listed too, so a count of 2 shows that the videos tab lists only videos.
        media.images.add(DeviceMedia.jpeg(folder.newFile("photo.jpg"), true).getPath());
        GalleryActivity gallery = openGallery();
        gallery.findViewById(R.id.videosTab).performClick();
        assertEquals(2, ((GridView) gallery.findViewById(R.id.mediaGrid)).getAdapter().getCount());
        // Every cursor the provider handed out must be closed once the scans are done.
        for (Cursor cursor : media.cursors) {
            assertTrue(cursor.isClosed());
        }

        Intent vr = tap(gallery, sphere);
        assertEquals(VRVideoViewActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals(sphere.getPath(), vr.getStringExtra("videoPath_spherical"));
        Intent plain = tap(gallery, flat);
        assertEquals(Player2dActivity.class.getName(), plain.getComponent().getClassName());
        // The plain player receives the path under its own key, "videoPath_plain".
        assertEquals(flat.getPath(), plain.getStringExtra("videoPath_plain"));
    }
}
