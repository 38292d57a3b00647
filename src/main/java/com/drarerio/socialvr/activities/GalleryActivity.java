/*
 * Lists the device's images or videos from the media store in a grid and opens a tapped file in a
 * 360 viewer or a flat viewer. getLocal_photos and getLocal_videos refill one path list that the
 * grid adapter reads by reference, and set mediaType to match the chosen tab. A tap starts an
 * IsMedia360 task on the tapped path. In the background, that task scans the file for a spherical
 * metadata marker. Back on the UI thread, it picks one of four viewer activities from the result
 * and the media type it captured.
 */
package com.drarerio.socialvr.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyActivity;
import com.drarerio.socialvr.FrameUtils.MyBaseAdapter;
import com.drarerio.socialvr.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.vr.sdk.widgets.common.PanoWidgetActivity;
import com.google.vr.sdk.widgets.common.VRVideoViewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import xyz.hanks.library.SmallBang;

public class GalleryActivity extends MyActivity {

    private Toolbar toolbar;
    private TextView title;
    private ImageView leftBtn;
    private GridView mediaGrid;

    /**
     * Index of the DATA column in the current cursor, looked up again on every row.
     */
    private int columnIndex;
    /**
     * Cursor from the latest media store query; it is closed as soon as its rows are copied into
     * the list.
     */
    private Cursor cursor;

    private GalleryImagesAdapter galleryMediaAdapter;
    /**
     * The same list object is handed to the adapter, so clearing and filling it here changes what
     * the grid shows once notifyDataSetChanged is called.
     */
    private ArrayList<String> galleryMediaList;

    /**
     * Either "image" or "video". It picks both the MediaStore table that is queried and the marker
     * IsMedia360 searches for. Each task keeps the value it had when the item was tapped.
     */
    private String mediaType = "image";

    private TextView photosTab, videosTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        adView();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.textTitle);
        title.setTypeface(getFonts());
        leftBtn = (ImageView) toolbar.findViewById(R.id.leftBtn);
        leftBtn.setImageResource(R.drawable.back_icon);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photosTab = (TextView) findViewById(R.id.photosTab);
        photosTab.setTypeface(getFonts());
        videosTab = (TextView) findViewById(R.id.videosTab);
        videosTab.setTypeface(getFonts());

        galleryMediaList = new ArrayList<String>();
        // The adapter must be attached before getLocal_photos runs, because that method calls
        // notifyDataSetChanged on it.
        galleryMediaAdapter = new GalleryImagesAdapter(GalleryActivity.this, galleryMediaList);
        mediaGrid = (GridView) findViewById(R.id.mediaGrid);
        mediaGrid.setAdapter(galleryMediaAdapter);
        // The screen opens on the photos tab.
        getLocal_photos();
        photosTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active tab is drawn white at size 18 and the other tab grey at size 16; the
                // videos listener mirrors this.
                photosTab.setTextColor(getResources().getColor(R.color.white_color));
                photosTab.setTextSize(18);
                videosTab.setTextColor(getResources().getColor(R.color.light_grey_color));
                videosTab.setTextSize(16);
                getLocal_photos();
            }
        });
        videosTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photosTab.setTextColor(getResources().getColor(R.color.light_grey_color));
                photosTab.setTextSize(16);
                videosTab.setTextColor(getResources().getColor(R.color.white_color));
                videosTab.setTextSize(18);
                getLocal_videos();
            }
        });
        mediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh task is built for every tap, since an AsyncTask instance can be executed
                // only once.
                IsMedia360 isMedia360 = new IsMedia360();
                isMedia360.execute(galleryMediaList.get(position));
            }
        });
    }

    /**
     * Adds a banner ad view to the adView container and requests an ad. The container is made
     * visible only when an ad loads; a failed load is just logged.
     */
    public void adView(){

        AdView mAdView;
        mAdView = new AdView(this);
        String ad_Id = getString(R.string.banner_ad_unit_id);
        final LinearLayout linearLayout = (LinearLayout)findViewById(R.id.adView);
        linearLayout.addView(mAdView);
        mAdView.setAdUnitId(ad_Id);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                log("adLoaded", "adLoaded");
                linearLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                log("adLoaded", "adLoaded_failed"+i);
            }
        });
    }



    /**
     * Switches to photo mode and replaces the list with every file path in the external images
     * table. The mode is set before any item can be tapped, so IsMedia360 looks for the image
     * marker.
     */
    public void getLocal_photos() {
        galleryMediaList.clear();
        mediaType = "image";
        title.setText("Gallery Photos");
        String[] projection = {MediaStore.MediaColumns.DATA};
        // With no selection and no sort order, all rows come back in the provider's default order.
        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    log("imagePath", cursor.getString(columnIndex));

                    galleryMediaList.add(cursor.getString(columnIndex));
                    galleryMediaAdapter.notifyDataSetChanged();

                } while (cursor.moveToNext());
            }
            // Reverses the default order; for example, rows A, B, C are shown as C, B, A.
            Collections.reverse(galleryMediaList);
            cursor.close();
        }
        // This final notify also runs when the cursor is null or empty, so the grid empties after
        // the clear above.
        galleryMediaAdapter.notifyDataSetChanged();
    }

    /**
     * Same steps as getLocal_photos, but over the external video table, and it sets mediaType to
     * "video".
     */
    public void getLocal_videos() {
        galleryMediaList.clear();
        mediaType = "video";
        title.setText("Gallery Videos");
        String[] projection = {MediaStore.MediaColumns.DATA};
        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Both indexes point to the same DATA column, so the two log lines print the
                    // same path.
                    int videoThumbIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    log("videoPath", cursor.getString(columnIndex));
                    log("videoThumbPath", cursor.getString(videoThumbIndex));

                    galleryMediaList.add(cursor.getString(columnIndex));
                    galleryMediaAdapter.notifyDataSetChanged();

                } while (cursor.moveToNext());
            }
            Collections.reverse(galleryMediaList);
            cursor.close();
        }
        galleryMediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskComplete(String response, String from) {
    }

    /**
     * Grid adapter over the activity's path list. Each cell shows the file at that position as a
     * center-cropped thumbnail.
     */
    private class GalleryImagesAdapter extends MyBaseAdapter {
        Activity activity;
        LayoutInflater inflater;
        ArrayList<String> mediaList;
        SmallBang smallBang;

        public GalleryImagesAdapter(Activity context, ArrayList<String> mediaList) {
            super(context);
            this.activity = context;
            // Stores the caller's list reference, not a copy, so the activity's changes show
            // through getCount and getView.
            this.mediaList = mediaList;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override

        public int getCount() {
            return mediaList.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView image;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view to reuse. Recycled views
            // carry their ViewHolder in the tag, so findViewById runs once per row view.
            if (view == null) {
                view = inflater.inflate(R.layout.row_gallery_activity, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Glide loads the file from its path, resized to 330 by 600 and center-cropped into
            // the cell's image view.
            Glide.with(GalleryActivity.this.getApplicationContext()).load(new File(mediaList.get(position))).override(330, 600).centerCrop().into(viewHolder.image);

            return view;
        }

        @Override
        public void onTaskComplete(String response, String from) {
        }
    }

    /**
     * Takes one file path and returns "1" if the marker for the tapped tab's mediaType is found, else
     * "0". onPostExecute then chooses the viewer.
     */
    class IsMedia360 extends AsyncTask<String, String, String> {
        /**
         * Progress dialog shown while the file is scanned and dismissed in onPostExecute.
         */
        ProgressDialog pDialog;
        String imagePath = "";
        // The tab's media type when the item was tapped; a later tab switch does not change it.
        String mediaType = GalleryActivity.this.mediaType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(GalleryActivity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(false);
            // If show throws, the error is swallowed and the scan still runs; onPostExecute
            // dismisses the dialog only if it is showing.
            try {
                pDialog.show();
            } catch (Exception e) {

            }
        }

        // Scans the file for the panorama (GPano) or spherical video (GSpherical) metadata marker
        @Override
        protected String doInBackground(String... f_url) {
            // Kept in a field so onPostExecute can pass the same path to the chosen viewer.
            imagePath = f_url[0];
            String result = "0";
            StringBuilder sb = new StringBuilder();
            File file = new File(f_url[0]);
            try {
                // The file is decoded as text and read line by line. A marker counts as found if
                // its characters appear anywhere inside one decoded line.
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                boolCheck:
                while ((line = br.readLine()) != null) {
                    if (mediaType.equalsIgnoreCase("image")) {
                        if (line.contains("GPano")) {
                            result = "1";
                            // The labeled break stops at the first match, so later lines cannot
                            // reset the result to "0".
                            break boolCheck;
                        } else {
                            result = "0";
                        }
                    } else if (mediaType.equalsIgnoreCase("video")) {
                        if (line.contains("GSpherical")) {
                            result = "1";
                            break boolCheck;
                        } else {
                            result = "0";
                        }
                    }
                }
                br.close();
            } catch (IOException e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Routing: image with "1" goes to PanoWidgetActivity with "imageName", video with "1"
            // goes to VRVideoViewActivity with "videoPath_spherical". Image with "0" goes to
            // PhotoView2dActivity with "image_2d_url", and video with "0" goes to Player2dActivity
            // with "videoPath_plain".
            if (result.equals("1")) {
                if (mediaType.equalsIgnoreCase("image")) {
                    log("RESULT","GPANO exists");
                    log("imagePath",imagePath);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("imageName", imagePath);
                    // The "from" value tells the panorama screen that the path came from the
                    // gallery.
                    mBundle.putString("from", "fromGallery");
                    startMyActivity(PanoWidgetActivity.class, mBundle);
                } else if (mediaType.equalsIgnoreCase("video")) {
                    log("RESULT","GSpherical exists");
                    log("imagePath",imagePath);
                    Bundle openBundle = new Bundle();
                    openBundle.putString("fromVideosList", "fromVideosList");
                    openBundle.putString("videoPath_spherical", imagePath);
                    startMyActivity(VRVideoViewActivity.class, openBundle);
                }

            } else if (result.equals("0")) {
                if (mediaType.equalsIgnoreCase("image")) {
                    log("RESULT","GPANO doesn't exists");
                    log("imagePath",imagePath);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("image_2d_url", imagePath);
                    startMyActivity(PhotoView2dActivity.class, mBundle);
                } else if (mediaType.equalsIgnoreCase("video")) {
                    log("RESULT","GSpherical exists");
                    log("imagePath",imagePath);
                    Bundle openBundle = new Bundle();
                    openBundle.putString("videoPath_plain", imagePath);
                    startMyActivity(Player2dActivity.class, openBundle);
                }
            }
        }
    }
}
