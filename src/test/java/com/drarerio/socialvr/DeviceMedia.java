/*
 * Backs MediaStore in tests. install registers this provider under the media authority, and query
 * answers a one-column cursor of DATA paths from the images or videos list, chosen by whether the
 * URI path contains /video/. Every cursor it hands out is kept so tests can check that it was
 * closed. jpeg writes a small real JPEG, optionally with an XMP segment inserted. panorama reads
 * back the bitmap shown by the panorama view's first child.
 */
package com.drarerio.socialvr;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The device's part for the gallery and upload tests: MediaStore's provider (authority "media")
 * with rows pointing at files, and small JPEG files with or without photo-sphere XMP.
 */
public class DeviceMedia extends ContentProvider {
    /**
     * Tests add file paths here before the app queries, and the list order becomes the cursor's
     * row order.
     */
    final List<String> images = new ArrayList<>();
    final List<String> videos = new ArrayList<>();
    /**
     * Every cursor handed out, in order, so a test can assert that the app closed each one.
     */
    final List<Cursor> cursors = new ArrayList<>();

    static DeviceMedia install() {
        // Creates an instance and registers it for MediaStore.AUTHORITY, so content-resolver
        // queries to that authority reach it.
        return Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY).get();
    }

    /** A 64x32 JPEG; spherical ones carry a GPano XMP segment as cameras write it. */
    static File jpeg(File file, boolean spherical) throws Exception {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // The first two bytes ImageIO writes are the JPEG start-of-image marker; the XMP segment
        // is inserted right after them.
        byte[] bytes = jpeg.toByteArray();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes, 0, 2);
            if (spherical) {
                byte[] xmp = ("http://ns.adobe.com/xap/1.0/\0<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n"
                        + "<rdf:Description GPano:ProjectionType=\"equirectangular\" GPano:UsePanoramaViewer=\"True\"/>\n"
                        + "</x:xmpmeta>\n").getBytes(StandardCharsets.UTF_8);
                // An APP1 marker followed by a big-endian length that counts its own two bytes: a
                // 300-byte payload gives 302, written as 0x01 0x2E.
                out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) ((xmp.length + 2) >> 8), (byte) (xmp.length + 2)});
                out.write(xmp);
            }
            out.write(bytes, 2, bytes.length - 2);
        }
        return file;
    }

    /** The picture the panorama stand-in shows, or null. */
    static Bitmap panorama(VrPanoramaView view) {
        // The view's first child must be an ImageView holding a BitmapDrawable, or the casts
        // throw.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        // Projection, selection and sort order are ignored, and every row lists the full images or
        // videos list.
        for (String path : uri.getPath().contains("/video/") ? videos : images) {
            cursor.addRow(new Object[]{path});
        }
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert, delete and update change nothing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
