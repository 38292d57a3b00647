/*
 * Shows one 360 picture in a VrPanoramaView. onCreate reads the "imageName" and "from" extras and,
 * for "fromList", turns the name into a path under getFilesDir(). LoadImageAsync then decodes the
 * picture off the main thread at half size and loads it into the widget in onPostExecute. The
 * loader is shown while decoding and hidden when it ends, whether or not a bitmap came back.
 * Pause, resume and destroy forward to the widget's pauseRendering, resumeRendering and shutdown,
 * so rendering follows the screen's lifecycle.
 */
package com.google.vr.sdk.widgets.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.drarerio.socialvr.FrameUtils.MyActivity;
import com.drarerio.socialvr.R;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.loadindicators.adrianlesniak.library.LoaderType;
import com.loadindicators.adrianlesniak.library.LoaderView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows one 360 picture in the panorama widget. "from" tells where "imageName" points:
 * "fromURL" a photo on the server, "fromGallery" a file path, "fromList" a premium picture whose
 * last path segment names its copy in getFilesDir().
 */
public class PanoWidgetActivity extends MyActivity {

    /**
     * Set once in onCreate and used by every lifecycle callback below, so the layout must hold
     * R.id.pano_view.
     */
    private VrPanoramaView panoWidgetView;
    private LoaderView loaderView;

    private Bundle bundle;
    /**
     * from is read in onCreate and again on the background thread in doInBackground, which picks
     * download or file decoding from it.
     */
    private String imageName, from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pano_widget);

        panoWidgetView = (VrPanoramaView) findViewById(R.id.pano_view);

        loaderView = (LoaderView) findViewById(R.id.loaderView);
        loaderView.setLoader(LoaderType.BLUE_MINI_BALLS);

        bundle = getIntent().getExtras();

        // Without extras nothing is loaded and the panorama stays empty, though the lifecycle
        // calls still reach the widget.
        if (bundle != null) {
            imageName = bundle.getString("imageName");
            from = bundle.getString("from");
            log("imageName", imageName);

            // Callers that pass extras must also pass "from", since it is compared here and again
            // in doInBackground without a null check.
            if (from.equalsIgnoreCase("fromList")) {
                // Only the last path segment is kept: a name like a/b/p3.jpg becomes the file
                // p3.jpg inside getFilesDir(), so the picture must already be saved there under
                // that name.
                imageName = new File(getFilesDir(), Uri.parse(imageName).getLastPathSegment()).getPath();
            }
            // The path or URL travels as the task's single argument and is read back as path[0].
            new LoadImageAsync().execute(imageName);
        }
    }

    @Override
    protected void onPause() {
        // The widget stops drawing before the activity finishes pausing, and onResume restarts it
        // only after the superclass has resumed.
        panoWidgetView.pauseRendering();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        panoWidgetView.resumeRendering();
    }

    @Override
    protected void onDestroy() {
        // shutdown releases the widget before the activity is torn down.
        panoWidgetView.shutdown();
        super.onDestroy();
    }

    @Override
    public void onTaskComplete(String result, String key) {

    }

    /**
     * Downloads the picture for "fromURL" and reads the file otherwise. Each dimension is halved,
     * e.g. 8000x4000 decodes to 4000x2000.
     */
    private class LoadImageAsync extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            loaderView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(String... path) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // The gallery test's 64x32 file therefore decodes to 32x16.
            bmOptions.inSampleSize = 2;

            // Both "fromGallery" and "fromList" reach decodeFile, because any value other than
            // "fromURL" is treated as a local path.
            if (!from.equalsIgnoreCase("fromURL")) {
                return BitmapFactory.decodeFile(path[0], bmOptions);
            }
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(path[0]).openConnection();
                // setDoInput allows the response to be read, and connect opens the connection
                // before the stream is requested.
                urlConnection.setDoInput(true);
                urlConnection.connect();
                // decodeStream answers null for a body that is not an image, and onPostExecute
                // treats that like a failed read.
                return BitmapFactory.decodeStream(urlConnection.getInputStream(), null, bmOptions);
            } catch (IOException e) {
                // A network failure also becomes null rather than an exception, so onPostExecute
                // hides the loader and loads nothing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A picture that can't be read hides the loader and leaves the view empty.
            loaderView.setVisibility(View.GONE);
            if (bitmap == null) {
                return;
            }
            VrPanoramaView.Options panoOptions = new VrPanoramaView.Options();
            // TYPE_MONO tells the widget that the bitmap holds a single equirectangular image, not
            // a stereo pair.
            panoOptions.inputType = VrPanoramaView.Options.TYPE_MONO;
            panoWidgetView.loadImageFromBitmap(bitmap, panoOptions);
        }
    }
}
