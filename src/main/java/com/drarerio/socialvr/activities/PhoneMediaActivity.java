/*
 * Shows the device's external-storage images as a grid of thumbnails and opens PhoneImagesActivity
 * for a tapped one. onCreate builds the toolbar and creates one list that it shares by reference
 * with the inner adapter, so paths added by getLocal_photos reach the grid once the adapter is
 * notified. getLocal_photos asks the media store for each image's file path, fills that list and
 * reverses it. A tap looks up the same list by grid position, so the list order and the grid order
 * stay the same.
 */
package com.drarerio.socialvr.activities;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyActivity;
import com.drarerio.socialvr.FrameUtils.MyBaseAdapter;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.model.PhoneMediaModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import xyz.hanks.library.SmallBang;

public class PhoneMediaActivity extends MyActivity {

    /**
     * These are the bundle keys for the extras this activity sends: the tapped image's file path
     * and its index in the list.
     */
    public static final String localPhoto_path = "localPhoto_path";
    public static final String photoPosition = "photoPosition";

    private Toolbar toolbar;
    private ImageView leftBtn, rightBtn;
    private TextView title;

    private GridView phoneMedia_gridView;
    private PhoneImagesAdapter phoneMediaAdapter;
    private ArrayList<PhoneMediaModel> phoneMediaList;

    /**
     * The cursor and column index are used only inside getLocal_photos, which closes the cursor
     * after reading every row.
     */
    private Cursor cursor;
    private int columnIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_media);
        // setToolbar must run before getLocal_photos, because it assigns title and getLocal_photos
        // calls setText on it. In the other order that call would throw a NullPointerException.
        setToolbar();

        phoneMediaList = new ArrayList<PhoneMediaModel>();
        phoneMediaList.clear();

        // The adapter keeps this same list rather than a copy, so later clear, add and reverse
        // calls on phoneMediaList change what the grid shows.
        phoneMediaAdapter = new PhoneImagesAdapter(this, phoneMediaList);

        phoneMedia_gridView = (GridView) findViewById(R.id.phoneMediaGrid);
        phoneMedia_gridView.setAdapter(phoneMediaAdapter);

        getLocal_photos();

        phoneMedia_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle bundle = new Bundle();
                // position indexes phoneMediaList directly, and this matches the tapped cell
                // because the adapter reads the same list. getMedia_name holds the full file path
                // that getLocal_photos stored.
                bundle.putString(localPhoto_path, phoneMediaList.get(position).getMedia_name());
                bundle.putInt(photoPosition, position);
                startMyActivity(PhoneImagesActivity.class, bundle);
            }
        });
    }

    /**
     * Reloads the list from the media store. Clearing first keeps a second call from adding every
     * path twice.
     */
    public void getLocal_photos() {

        phoneMediaList.clear();

        // Replaces the "Profile" text that setToolbar set.
        title.setText("Gallery Photos");

        // Only the DATA column, each image's file path, is requested. The null selection,
        // arguments and sort order ask for every row in the provider's default order.
        String[] projection = new String[]{MediaStore.Images.Media.DATA};

        // query can return null, in which case the list stays empty and the grid shows nothing.
        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        if (cursor != null) {

            // moveToFirst returns false for an empty result, so the loop is skipped and the list
            // stays empty.
            if (cursor.moveToFirst()) {
                do {
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    log("imagePath", cursor.getString(columnIndex));

                    // Each row becomes a model with an empty first value and the path as its media
                    // name, which is the value the adapter and the click handler read later.
                    phoneMediaList.add(new PhoneMediaModel("", cursor.getString(columnIndex)));
                    phoneMediaAdapter.notifyDataSetChanged();

                } while (cursor.moveToNext());
            }

            // newest images first
            Collections.reverse(phoneMediaList);
            cursor.close();
        }

    }

    /**
     * Sets up the toolbar with a visible back arrow that finishes the activity and a hidden right
     * button whose click does nothing.
     */
    public void setToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        title = (TextView) toolbar.findViewById(R.id.textTitle);
        title.setText("Profile");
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

        rightBtn = (ImageView) toolbar.findViewById(R.id.rightBtn);
        rightBtn.setImageResource(R.drawable.done_btn);
        rightBtn.setVisibility(View.GONE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onTaskComplete(String result, String key) {

    }

    /**
     * Binds each PhoneMediaModel to a thumbnail cell and recycles cells through a ViewHolder
     * stored in the view's tag.
     */
    private class PhoneImagesAdapter extends MyBaseAdapter {

        Activity activity;
        LayoutInflater inflater;
        SmallBang smallBang;

        ArrayList<PhoneMediaModel> imagesList;

        public PhoneImagesAdapter(Activity activity, ArrayList<PhoneMediaModel> imagesList) {
            super(activity);
            this.activity = activity;
            this.imagesList = imagesList;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            smallBang = SmallBang.attach2Window(activity);
        }

        @Override
        public int getCount() {
            return imagesList.size();
        }

        @Override
        public Object getItem(int position) {
            return imagesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return imagesList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // A cell is inflated only when the grid has none to recycle. Both image views are
            // looked up once and kept in the tag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.row_phone_media, null);
                viewHolder = new ViewHolder();

                viewHolder.image = (ImageView) convertView.findViewById(R.id.localImage);
                viewHolder.selectedImage_bg = (ImageView) convertView.findViewById(R.id.selectedImage_bg);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (imagesList.get(position).isImageSelected())
                viewHolder.selectedImage_bg.setImageResource(R.drawable.photo_select_bg);

            Log.e("imagePath", imagesList.get(position).getMedia_name());
            log("imageName", "" + new File(imagesList.get(position).getMedia_name()));

            // Integer division rounds down, so a 2,500,000-byte file gives 2441 KB and 2 MB.
            // File.length returns 0 for a path that does not exist, so a missing file logs 0 KB.
            long imageSize_KB = new File(imagesList.get(position).getMedia_name()).length() / 1024;
            long imageSize_MB = imageSize_KB / 1024;
            log("imageSize_KB", imageSize_KB + "KB");
            log("imageSize_MB", imageSize_MB + "MB");

            // The last segment after "/" is the file name, so "/storage/DCIM/a.jpg" gives "a.jpg".
            // A path with no slash yields the whole string.
            String[] mediaName_split = imagesList.get(position).getMedia_name().split("/");
            String imageName = mediaName_split[mediaName_split.length - 1];

            // The placeholder colour depends on position, checked in order. Positions 0, 3, 6 and
            // 9 get blue. Positions 4, 8 and 16 get green, since they divide by 4 but not by 3.
            // Every other position, including 5 and 10, gets red.
            if (position % 3 == 0)
                setImage(viewHolder.image, position, R.drawable.image_bg_blue);
            else if (position % 4 == 0)
                setImage(viewHolder.image, position, R.drawable.image_bg_green);
            else if (position % 5 == 0)
                setImage(viewHolder.image, position, R.drawable.image_bg_red);
            else
                setImage(viewHolder.image, position, R.drawable.image_bg_red);

            return convertView;
        }

        /**
         * Picasso loads the file in the background and shows the placeholder until it is ready. It
         * scales the image to 400 by 400 pixels and crops the centre, so the cell is filled
         * without distortion.
         */
        public void setImage(ImageView imageView, int position, int placeHolder) {
            Picasso.with(activity)
                    .load(new File(imagesList.get(position).getMedia_name()))
                    .placeholder(placeHolder)
                    .resize(400, 400)
                    .centerCrop()
                    .into(imageView);
        }

        @Override
        public void onTaskComplete(String result, String key) {

        }

        class ViewHolder {
            ImageView image, selectedImage_bg;
        }
    }
}
