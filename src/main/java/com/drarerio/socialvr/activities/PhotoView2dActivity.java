/*
 * Shows one image full screen in a zoomable view, taking its source string from the image_2d_url
 * extra. onCreate starts DownloadFileAsync with that string, which first tries it as a URL in the
 * background. If that yields no drawable, onPostExecute decodes the same string as a local file
 * path on the main thread. On success the screen is locked to landscape or portrait to match the
 * bitmap's shape, and the loader shown in onPreExecute is hidden once an image is set or the load
 * fails.
 */
package com.drarerio.socialvr.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.drarerio.socialvr.FrameUtils.MyActivity;
import com.drarerio.socialvr.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.loadindicators.adrianlesniak.library.LoaderType;
import com.loadindicators.adrianlesniak.library.LoaderView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoView2dActivity extends MyActivity {

    public static final String image_2d_url_tag = "image_2d_url";

    private SubsamplingScaleImageView image_2d;
    private LoaderView loaderView;

    private Bundle bundle;
    private String image_2d_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view2d);

        image_2d = (SubsamplingScaleImageView) findViewById(R.id.image_2d);

        loaderView = (LoaderView) findViewById(R.id.loaderView);
        loaderView.setLoader(LoaderType.BLUE_MINI_BALLS);

        bundle = getIntent().getExtras();

        // Without extras no task is started and the view stays empty.
        if (bundle != null) {
            image_2d_url = bundle.getString(image_2d_url_tag);

            DownloadFileAsync downloadImage = new DownloadFileAsync(getApplicationContext());
            downloadImage.execute(image_2d_url);
        }
    }

    @Override
    public void onTaskComplete(String result, String key) {

    }

    public class DownloadFileAsync extends AsyncTask<String, String, Drawable> {

        protected Context context;
        public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
        private ProgressDialog dialog;
        /**
         * doInBackground writes this and onPostExecute reads it. AsyncTask runs them in that
         * order, so the fallback sees the same string that was tried as a URL.
         */
        String imagePath = "";

        public DownloadFileAsync(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaderView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected Drawable doInBackground(String... urls) {

            Drawable drawable = null;

            try {
                imagePath = urls[0];
                // A plain file path such as "/storage/a.jpg" has no protocol, so the URL
                // constructor throws MalformedURLException. That is an IOException, so it is
                // caught below and the local-file branch handles the path.
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // An inSampleSize of 2 halves each dimension while decoding, so a 4000 by 3000
                // image arrives as 2000 by 1500 and uses a quarter of the memory.
                bmOptions.inSampleSize = 2;

                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, bmOptions);
                inputStream.close();
                urlConnection.disconnect();

                // An answer that is no image decodes to null and leaves drawable null too.
                if (bitmap != null) {
                    drawable = new BitmapDrawable(bitmap);
                }

            } catch (IOException e) {
            }

            // A null result, from an I/O error or a string that is not a URL, makes onPostExecute
            // take the local-file branch.
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                int bitmap_width = bitmap.getWidth();
                int bitmap_height = bitmap.getHeight();

                log("bitmap_width", bitmap_width);
                log("bitmap_height", bitmap_height);

                // An image wider than tall requests landscape. A square image, such as 1000 by
                // 1000, gets portrait.
                if (bitmap_width > bitmap_height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                image_2d.setImage(ImageSource.bitmap(bitmap));

                loaderView.setVisibility(View.GONE);

            } else {
                // download failed: treat the path as a local file
                log("imagePath", imagePath);

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // This bitmap is decoded at full size, unlike the downloaded one, which is halved.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);

                // decodeFile gives null for a missing or undecodable file. The loader is hidden,
                // the view is left empty and the user is told.
                if (bitmap == null) {
                    loaderView.setVisibility(View.GONE);
                    toast(R.string.some_problem_occurred);
                    return;
                }

                int bitmap_width = bitmap.getWidth();
                int bitmap_height = bitmap.getHeight();

                log("bitmap_width", bitmap_width);
                log("bitmap_height", bitmap_height);

                if (bitmap_width > bitmap_height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                image_2d.setImage(ImageSource.bitmap(bitmap));

                loaderView.setVisibility(View.GONE);
            }
        }
    }
}
