/*
 * Shows a user's profile screen: a header with the image and name passed in the launching intent,
 * and that user's photos loaded from the server into one list shared by a grid adapter and a list
 * adapter. Three icons set the display mode kept in visiblePhotoView; grid and list reload the
 * photos, while favourite hides both views. getUserProfile_webService rebuilds photosList on
 * success and notifies the adapter of the mode in use; on an expired session it wipes the stored
 * login and restarts MainActivity. List rows offer like, comments, viewer and delete actions, and
 * like and delete reload the photos with the stored userId when they succeed. A report dialog and
 * an adapter over local file paths are also defined here.
 */
package com.drarerio.socialvr.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyActivity;
import com.drarerio.socialvr.FrameUtils.MyBaseAdapter;
import com.drarerio.socialvr.FrameUtils.StringUtils;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.adapter.SpinnerAdapter;
import com.drarerio.socialvr.gitApi;
import com.drarerio.socialvr.model.CommentsModel;
import com.drarerio.socialvr.model.My_Social_PhotosModel;
import com.drarerio.socialvr.retrofitModelClass.MyPhotos_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.PhotoDelete_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.PhotoLike_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.Report_RetroModel;
import com.bumptech.glide.Glide;
import com.google.vr.sdk.widgets.common.PanoWidgetActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.hanks.library.SmallBang;

/**
 * The inner adapters are non-static, so they read and write this activity's visiblePhotoView and
 * photosList and call getUserProfile_webService and the helpers inherited from MyActivity
 * directly.
 */
public class MyProfileActivity extends MyActivity {
    private Toolbar toolbar;
    private TextView title;
    private ImageView leftBtn;

    private TextView profileTitle;
    private ImageView backBtn;

    private CircleImageView userImage;
    private TextView userName, totalPosts, postsText, totalFollowers, followersText, totalFollowings, followingsText;
    private ImageView gridView_icon, listView_icon, favourite_icon;
    /**
     * Created once in onCreate and handed to both adapters. The request callback clears and
     * refills this same object rather than assigning a new list, so both adapters keep reading
     * current data.
     */
    private ArrayList<My_Social_PhotosModel> photosList;
    private GridView photos_gridView;
    private ListView photos_listView;

    /**
     * Holds "grid", "list" or "favourite". The icon handlers set it, getUserProfile_webService
     * reads it to pick which adapter to notify, and UserProfilePhotosAdapter reads it to pick
     * image sizes.
     */
    private String visiblePhotoView = "grid";
    private GridUserProfileAdapter gridUserProfileAdapter;
    private ListUserProfileAdapter listUserProfileAdapter;
    private ProgressDialog getUserProfile_dialog;
    private Bundle bundle;
    /**
     * Filled from the launch extras in onCreate; user_id is the profile that the grid and list
     * icons reload, while like and delete reload with the stored "userId" instead.
     */
    private String user_id, user_image_url, user_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // Adds FLAG_TRANSLUCENT_STATUS so the layout can draw beneath the status bar.
        setStatusBarTranslucent(true);

        profileTitle = findViewById(R.id.profileTitle);
        profileTitle.setTypeface(getFonts());

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userImage = findViewById(R.id.userImage);
        userName = findViewById(R.id.userName);
        userName.setTypeface(getFonts());
        totalPosts = findViewById(R.id.totalPosts);
        totalPosts.setTypeface(getFonts());
        postsText = findViewById(R.id.postsText);
        postsText.setTypeface(getFonts());
        totalFollowers = findViewById(R.id.totalFollowers);
        totalFollowers.setTypeface(getFonts());
        followersText = findViewById(R.id.followersText);
        followersText.setTypeface(getFonts());
        totalFollowings = findViewById(R.id.totalFollowings);
        totalFollowings.setTypeface(getFonts());
        followingsText = findViewById(R.id.followingsText);
        followingsText.setTypeface(getFonts());
        gridView_icon = findViewById(R.id.gridView_icon);
        listView_icon = findViewById(R.id.listView_icon);
        favourite_icon = findViewById(R.id.favourite_icon);

        photosList = new ArrayList<>();

        // Both adapters wrap the same photosList, so one fill by the request serves whichever view
        // is visible, and the hidden one is refreshed again when its icon is tapped.
        gridUserProfileAdapter = new GridUserProfileAdapter(MyProfileActivity.this, photosList);
        listUserProfileAdapter = new ListUserProfileAdapter(MyProfileActivity.this, photosList);
        photos_gridView = findViewById(R.id.photos_gridView);
        photos_gridView.setAdapter(gridUserProfileAdapter);
        photos_listView = findViewById(R.id.photos_listView);
        photos_listView.setAdapter(listUserProfileAdapter);

        // visiblePhotoView always starts as "grid" here, so on creation only the first branch
        // runs; the other two mirror the icon handlers below and set the same icons and visibility
        // for their modes.
        if (visiblePhotoView.equalsIgnoreCase("grid")) {
            gridView_icon.setImageResource(R.drawable.grid_photo_view_active);
            listView_icon.setImageResource(R.drawable.list_photo_view_inactive);
            favourite_icon.setImageResource(R.drawable.favourite_photo_view_inactive);

            photos_gridView.setVisibility(View.VISIBLE);
            photos_listView.setVisibility(View.GONE);
        } else if (visiblePhotoView.equalsIgnoreCase("list")) {
            gridView_icon.setImageResource(R.drawable.grid_photo_view_inactive);
            listView_icon.setImageResource(R.drawable.list_photo_view_active);
            favourite_icon.setImageResource(R.drawable.favourite_photo_view_inactive);

            photos_gridView.setVisibility(View.GONE);
            photos_listView.setVisibility(View.VISIBLE);
        } else if (visiblePhotoView.equalsIgnoreCase("favourite")) {
            gridView_icon.setImageResource(R.drawable.grid_photo_view_inactive);
            listView_icon.setImageResource(R.drawable.list_photo_view_inactive);
            favourite_icon.setImageResource(R.drawable.favourite_photo_view_active);

            photos_gridView.setVisibility(View.GONE);
            photos_listView.setVisibility(View.GONE);
        }

        // getting passed values
        bundle = getIntent().getExtras();
        // With no extras the header is left as laid out and no request is sent, so both photo
        // views stay empty.
        if (bundle != null) {
            user_id = bundle.getString("user_id");
            user_image_url = bundle.getString("user_image_url");
            user_name = bundle.getString("user_name");
            setUserDetails(user_image_url, user_name); // setting the user details
            // "fromStart" with the still-empty photosList makes the request show its progress
            // dialog.
            getUserProfile_webService(user_id, "fromStart");
        }

        // visiblePhotoView is set before the request so that its success callback notifies the
        // grid adapter. Because the dialog appears only while photosList is empty, a reload after
        // earlier rows arrived shows no dialog.
        gridView_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visiblePhotoView = "grid";
                gridView_icon.setImageResource(R.drawable.grid_photo_view_active);
                listView_icon.setImageResource(R.drawable.list_photo_view_inactive);
                favourite_icon.setImageResource(R.drawable.favourite_photo_view_inactive);
                photos_gridView.setVisibility(View.VISIBLE);
                photos_listView.setVisibility(View.GONE);
                // refreshing the required set of data
                getUserProfile_webService(user_id, "fromStart");
            }
        });
        // Same sequence as the grid handler; setting "list" first makes the callback notify the
        // list adapter once the data comes back.
        listView_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visiblePhotoView = "list";
                gridView_icon.setImageResource(R.drawable.grid_photo_view_inactive);
                listView_icon.setImageResource(R.drawable.list_photo_view_active);
                favourite_icon.setImageResource(R.drawable.favourite_photo_view_inactive);
                photos_gridView.setVisibility(View.GONE);
                photos_listView.setVisibility(View.VISIBLE);
                // refreshing the required set of data
                getUserProfile_webService(user_id, "fromStart");
            }
        });
        // No request is sent for this mode and both views are hidden; photosList keeps whatever
        // the last load put in it.
        favourite_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visiblePhotoView = "favourite";
                gridView_icon.setImageResource(R.drawable.grid_photo_view_inactive);
                listView_icon.setImageResource(R.drawable.list_photo_view_inactive);
                favourite_icon.setImageResource(R.drawable.favourite_photo_view_active);
                photos_gridView.setVisibility(View.GONE);
                photos_listView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onTaskComplete(String result, String key) {

    }

    /**
     * Makes the status bar translucent or restores it
     *
     * @param makeTranslucent
     */
    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        // true adds the translucent-status window flag and false clears it; onCreate passes true.
        if (makeTranslucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Sets the toolbar configuration
     */
    public void setToolbar() {
        // Looks up the toolbar and its textTitle and leftBtn children, so the current layout must
        // contain all three; if any is missing, findViewById returns null and the next call on it
        // throws.
        toolbar = findViewById(R.id.toolbar);

        title = toolbar.findViewById(R.id.textTitle);
        title.setText("My Profile");
        title.setTypeface(getFonts());

        leftBtn = toolbar.findViewById(R.id.leftBtn);
        leftBtn.setImageResource(R.drawable.back_icon);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setUserDetails(String user_imageUrl, String username) {
        // An empty URL loads the placeholder drawable itself. Any other value is parsed as a URI,
        // with the placeholder shown while loading and also when the load fails.
        if (user_imageUrl.equalsIgnoreCase("")) {
            Picasso.with(getApplicationContext()) // loading placeholder profile image
                    .load(R.drawable.profile_image_placeholder)
                    .placeholder(R.drawable.profile_image_placeholder)
                    .error(R.drawable.profile_image_placeholder)
                    .into(userImage);
        } else {
            Picasso.with(getApplicationContext()) // loading profile image using url
                    .load(Uri.parse(user_imageUrl))
                    .placeholder(R.drawable.profile_image_placeholder)
                    .error(R.drawable.profile_image_placeholder)
                    .into(userImage);
        }
        userName.setText(username);
    }

    /**
     * Clears photosList, then queries the external MediaStore images for their DATA column and
     * logs each path. A null cursor skips the loop and the close; a cursor with no rows skips only
     * the loop.
     */
    public void getLocal_photos() {
        photosList.clear();
        Uri uri;
        Cursor cursor;
        int column_index_data;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String PathOfImage = null;

        String[] projection = {MediaStore.MediaColumns.DATA};

        cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    // Set Image path
                    column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    PathOfImage = cursor.getString(column_index_data);
                    log("imagePath", PathOfImage);

                } while (cursor.moveToNext());
            }

            Collections.reverse(photosList);
            cursor.close();
        }
    }

    /**
     * Loads the profile photos for user_id into the shared photosList. The "from" value only
     * decides whether a progress dialog appears: it is shown only for "fromStart" while the list
     * is empty. Every call replaces the dialog field, and each request's callbacks dismiss the
     * dialog that this call made.
     */
    public void getUserProfile_webService(String user_id, String from) {
        final ProgressDialog getUserProfile_dialog = new ProgressDialog(MyProfileActivity.this);
        this.getUserProfile_dialog = getUserProfile_dialog;
        getUserProfile_dialog.setMessage("Please wait for few seconds...");
        getUserProfile_dialog.setCanceledOnTouchOutside(false);
        // Any exception thrown while showing the dialog is printed and swallowed, so the request
        // below is still sent.
        try {
            if (from.equalsIgnoreCase("fromStart")) {
                if (photosList.size() == 0) {
                    getUserProfile_dialog.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new RestAdapter is built on every call against StringUtils.NEW_BASE_URL. Retrofit 1
        // delivers Callback methods on the Android main thread, which is why success and failure
        // can touch dialogs, adapters and toasts directly.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(StringUtils.NEW_BASE_URL).build();
        gitApi git = restAdapter.create(gitApi.class);

        // Sends the stored login "userId" and "sessionId" as credentials, along with the id of the
        // profile being viewed.
        git.user_profile(getString("userId"), getString("sessionId"), user_id, new Callback<MyPhotos_RetroModel>() {
            @Override
            public void success(MyPhotos_RetroModel model, Response response) {
                getUserProfile_dialog.dismiss();
                // Three outcomes: "true" rebuilds the list, "false" handles an expired session,
                // and any other status only toasts the server message. A "false" status whose
                // session status is not "false" just dismisses the dialog.
                if (model.getStatus().equalsIgnoreCase("true")) {
                    log("url", response.getUrl());
                    String image_url;
                    // Cleared before the loop so that rows from an earlier load are not repeated
                    // after the new ones are appended.
                    photosList.clear();
                    if (model.getImages().size() > 0) {
                        for (int i = 0; i < model.getImages().size(); i++) {
                            ArrayList<CommentsModel> comments_list = new ArrayList<>();
                            comments_list.clear();

                            // URLs containing "imgur" pass through unchanged. Others have spaces
                            // encoded, so "a b.jpg" becomes "a%20b.jpg"; URLs without spaces are
                            // also kept as they are.
                            if (model.getImages().get(i).getImageUrl().contains("imgur")) {
                                image_url = model.getImages().get(i).getImageUrl();
                            } else {
                                if (model.getImages().get(i).getImageUrl().contains(" ")) {
                                    image_url = model.getImages().get(i).getImageUrl().replace(" ", "%20");
                                } else {
                                    image_url = model.getImages().get(i).getImageUrl();
                                }
                            }
                            // The comment count is always String.valueOf of the server's comment
                            // list size. When that size is zero, the else branch builds the same
                            // model with an empty comments_list and a count of "0".
                            if (model.getImages().get(i).getImageComments().size() > 0) {
                                for (int j = 0; j < model.getImages().get(i).getImageComments().size(); j++) {
                                    comments_list.add(new CommentsModel(
                                            model.getImages().get(i).getImageComments().get(j).getCommentedUserId(),
                                            model.getImages().get(i).getImageComments().get(j).getCommentedUserName(),
                                            model.getImages().get(i).getImageComments().get(j).getCommentedUserImage(),
                                            model.getImages().get(i).getImageComments().get(j).getCommentId(),
                                            model.getImages().get(i).getImageComments().get(j).getCommentText(),
                                            model.getImages().get(i).getImageComments().get(j).getCommentTimestamp()
                                    ));
                                }

                                // Arguments are id, encoded URL, owner name, owner image, likes,
                                // comment count, comments, post time, the response's current time,
                                // like-by-me flag and image type; the list adapter later reads
                                // these by getter.
                                photosList.add(new My_Social_PhotosModel(
                                        model.getImages().get(i).getImageId(),
                                        image_url,
                                        model.getImages().get(i).getUserName(),
                                        model.getImages().get(i).getUserImageUrl(),
                                        model.getImages().get(i).getLikes(),
                                        String.valueOf(model.getImages().get(i).getImageComments().size()),
                                        comments_list,
                                        model.getImages().get(i).getTimestamp(),
                                        model.getCurrentTimestamp(),
                                        model.getImages().get(i).getLikebyme(),
                                        model.getImages().get(i).getImageType()
                                ));
                            } else {
                                photosList.add(new My_Social_PhotosModel(
                                        model.getImages().get(i).getImageId(),
                                        image_url,
                                        model.getImages().get(i).getUserName(),
                                        model.getImages().get(i).getUserImageUrl(),
                                        model.getImages().get(i).getLikes(),
                                        String.valueOf(model.getImages().get(i).getImageComments().size()),
                                        comments_list,
                                        model.getImages().get(i).getTimestamp(),
                                        model.getCurrentTimestamp(),
                                        model.getImages().get(i).getLikebyme(),
                                        model.getImages().get(i).getImageType()
                                ));
                            }
                        }
                        // Reverses the order the server sent, so images received as A, B, C are
                        // shown as C, B, A.
                        Collections.reverse(photosList);
                        // Only the adapter of the visible mode is notified. In favourite mode
                        // neither is notified, and the hidden adapter is refreshed by the reload
                        // its icon triggers.
                        if (visiblePhotoView.equalsIgnoreCase("grid")) {
                            gridUserProfileAdapter.notifyDataSetChanged();
                        } else if (visiblePhotoView.equalsIgnoreCase("list")) {
                            listUserProfileAdapter.notifyDataSetChanged();
                        }
                    } else {
                        photosList.clear();
                        // the shared list is now empty, so both views must drop their rows
                        gridUserProfileAdapter.notifyDataSetChanged();
                        listUserProfileAdapter.notifyDataSetChanged();
                    }
                } else if (model.getStatus().equalsIgnoreCase("false")) {
                    // An expired session wipes the stored login fields and the loggedIn flag, then
                    // relaunches MainActivity with NEW_TASK and CLEAR_TASK so this screen is
                    // removed from the back stack.
                    if (model.getSessionStatus().equalsIgnoreCase("false")) {
                        log("url", response.getUrl());
                        writeString("userId", "");
                        writeString("sessionId", "");
                        writeString("userName", "");
                        writeString("userEmail", "");
                        writeString("userImage", "");
                        writeBoolean("loggedIn", false);
                        startMyActivity(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The list is cleared without notifying either adapter; this activity is
                        // being cleared from the task anyway.
                        photosList.clear();
                        toast(R.string.please_login);
                    }
                } else {
                    // Any status other than "true" or "false" only logs the URL and toasts the
                    // server's message; the list is left as it was.
                    log("url", response.getUrl());
                    toast(model.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On a network or conversion failure the list is left untouched, so the rows from
                // the previous load stay on screen.
                log("url", error.getUrl());
                toast(R.string.connection_error);
                getUserProfile_dialog.dismiss();
            }
        });
    }

    /**
     * Shows images from local file paths rather than server models; rows reuse a ViewHolder stored
     * in the view tag to avoid repeated findViewById calls.
     */
    private class UserProfilePhotosAdapter extends MyBaseAdapter {
        Activity activity;
        LayoutInflater inflater;
        ArrayList<String> mediaList;
        SmallBang smallBang;

        public UserProfilePhotosAdapter(Activity activity, ArrayList<String> mediaList) {
            super(activity);
            this.activity = activity;
            this.mediaList = mediaList;
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
            return mediaList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final ViewHolder viewHolder;
            if (row == null) {
                row = inflater.inflate(R.layout.row_user_profile_photos, null);
                viewHolder = new ViewHolder();

                viewHolder.image = row.findViewById(R.id.image);

                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) row.getTag();
            }

            // Grid mode loads the file at 120x120 and list mode at 200x75, both center-cropped; in
            // favourite mode nothing is loaded into the row.
            if (visiblePhotoView.equalsIgnoreCase("grid")) {
                Glide.with(getApplicationContext()).load(new File(mediaList.get(position))).override(120, 120).centerCrop().into(viewHolder.image); // loading grid image using Glide library
            } else if (visiblePhotoView.equalsIgnoreCase("list")) {
                Glide.with(getApplicationContext()).load(new File(mediaList.get(position))).override(200, 75).centerCrop().into(viewHolder.image); // loading list image using Glide library
            }
            return row;
        }

        @Override
        public void onTaskComplete(String result, String key) {

        }

        class ViewHolder {
            ImageView image;
        }
    }

    /**
     * Grid cells over the shared photosList: each cell loads its server image and opens a viewer
     * matching the image type when tapped.
     */
    private class GridUserProfileAdapter extends MyBaseAdapter {
        Activity activity;
        LayoutInflater inflater;
        ArrayList<My_Social_PhotosModel> imagesList;
        private SmallBang smallBang;
        private String dateFormat = "yyyy-MM-dd HH:mm:ss";

        public GridUserProfileAdapter(Activity activity, ArrayList<My_Social_PhotosModel> imagesList) {
            super(activity);
            this.activity = activity;
            this.imagesList = imagesList;
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final ViewHolder viewHolder;
            // A recycled convertView already carries its ViewHolder in the tag, so only fresh rows
            // are inflated and looked up.
            if (row == null) {
                row = inflater.inflate(R.layout.row_grid_user_profile_photos, null);
                viewHolder = new ViewHolder();

                viewHolder.image = row.findViewById(R.id.image);

                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) row.getTag();
            }

            // Picks the placeholder background by position, testing 3 before 4 and 5: 0 and 12 get
            // blue, 4 and 8 get green, and 5, 1, 2 and every other remaining position get red.
            if (position % 3 == 0) {
                setImage(viewHolder.image, position, R.drawable.image_bg_blue);
            } else if (position % 4 == 0) {
                setImage(viewHolder.image, position, R.drawable.image_bg_green);
            } else if (position % 5 == 0) {
                setImage(viewHolder.image, position, R.drawable.image_bg_red);
            } else {
                setImage(viewHolder.image, position, R.drawable.image_bg_red);
            }

            // "spherical" images open PanoWidgetActivity with the URL as imageName and from set to
            // "fromURL"; "plain" images open PhotoView2dActivity with image_2d_url. Any other type
            // does nothing on tap.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imagesList.get(position).getImage_type().equalsIgnoreCase("spherical")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("imageName", imagesList.get(position).getPhoto_url());
                        bundle.putString("from", "fromURL");
                        startMyActivity(PanoWidgetActivity.class, bundle);
                    } else if (imagesList.get(position).getImage_type().equalsIgnoreCase("plain")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("image_2d_url", imagesList.get(position).getPhoto_url());
                        startMyActivity(PhotoView2dActivity.class, bundle);
                    }
                }
            });

            return row;
        }

        /**
         * Loads the row's photo URL through Picasso, resized to 400x400 and center-cropped, with
         * the given drawable shown until the image arrives.
         */
        public void setImage(ImageView imageView, int position, int drawable) {
            Picasso.with(activity.getApplicationContext()) // loading social image using url
                    .load(Uri.parse(imagesList.get(position).getPhoto_url()))
                    .placeholder(drawable)
                    .resize(400, 400)
                    .centerCrop()
                    .into(imageView);
        }

        class ViewHolder {
            ImageView image;
        }

        @Override
        public void onTaskComplete(String result, String key) {

        }
    }

    /**
     * List rows over the shared photosList, adding like, comment, time and a more menu to each
     * image. The adapter keeps its own progress dialogs and report selections as fields between
     * calls.
     */
    private class ListUserProfileAdapter extends MyBaseAdapter {
        Activity activity;
        LayoutInflater inflater;
        ArrayList<My_Social_PhotosModel> imagesList;
        private SmallBang smallBang;
        private String dateFormat = "yyyy-MM-dd HH:mm:ss";
        /**
         * Each request method replaces its dialog field with a new dialog, and its callbacks
         * dismiss whatever that field holds when they run.
         */
        private ProgressDialog likePhoto_dialog, reportPhoto_dialog, deletePhoto_dialog;
        /**
         * Start empty; report_dialog's submit button refuses to send while either is still empty.
         */
        private String selected_reportIssue = "", reportDescription_text = "";

        public ListUserProfileAdapter(final Activity activity, ArrayList<My_Social_PhotosModel> imagesList) {
            super(activity);
            this.activity = activity;
            this.imagesList = imagesList;
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final ViewHolder viewHolder;
            if (row == null) {
                row = inflater.inflate(R.layout.row_list_user_profile_photos, null);
                viewHolder = new ViewHolder();
                viewHolder.image = row.findViewById(R.id.image);
                viewHolder.likeBtn = row.findViewById(R.id.likeBtn);
                viewHolder.totalLikes = row.findViewById(R.id.totalLikes);
                viewHolder.totalLikes.setTypeface(getFonts());
                viewHolder.moreBtn = row.findViewById(R.id.moreBtn);
                viewHolder.timeText = row.findViewById(R.id.time);
                viewHolder.timeText.setTypeface(getFonts());
                viewHolder.totalComments = row.findViewById(R.id.totalComments);
                viewHolder.totalComments.setTypeface(getFonts());
                viewHolder.commentLayout = row.findViewById(R.id.commentLayout);

                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) row.getTag();
            }

            // getLikeByMe() equal to 1 shows the liked icon; every other value shows the plain
            // like icon, and the icon is reset on each bind because rows are recycled.
            if (imagesList.get(position).getLikeByMe() == 1) {
                viewHolder.likeBtn.setImageResource(R.drawable.liked_icon);
            } else {
                viewHolder.likeBtn.setImageResource(R.drawable.socialimage_like);
            }

            if (position % 3 == 0) {
                setImage(viewHolder.image, position, R.drawable.image_bg_blue);
            } else if (position % 4 == 0) {
                setImage(viewHolder.image, position, R.drawable.image_bg_green);
            } else if (position % 5 == 0) {
                setImage(viewHolder.image, position, R.drawable.image_bg_red);
            } else {
                setImage(viewHolder.image, position, R.drawable.image_bg_red);
            }
            // Picks the singular only for exactly "1", so "1" shows "1 Like" while "0" and "12"
            // show "0 Likes" and "12 Likes"; comments follow the same rule.
            if (imagesList.get(position).getTotalLikes().equalsIgnoreCase("1")) {
                viewHolder.totalLikes.setText(imagesList.get(position).getTotalLikes() + " Like");
            } else {
                viewHolder.totalLikes.setText(imagesList.get(position).getTotalLikes() + " Likes");
            }
            if (imagesList.get(position).getTotalComments().equalsIgnoreCase("1")) {
                viewHolder.totalComments.setText(imagesList.get(position).getTotalComments() + " Comment");
            } else {
                viewHolder.totalComments.setText(imagesList.get(position).getTotalComments() + " Comments");
            }

            // Sets the "fromMyPhotos" preference to true, then passes the count, photo id and the
            // serializable comment list to CommentsActivity.
            viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    writeBoolean("fromMyPhotos", true);
                    Bundle bundle = new Bundle();
                    bundle.putString("totalComments", imagesList.get(position).getTotalComments());
                    bundle.putString("photo_id", imagesList.get(position).getPhoto_id());
                    bundle.putSerializable("commentList", imagesList.get(position).getCommentsList());
                    startMyActivity(CommentsActivity.class, bundle);
                }
            });

            // Both the post time and the response's current time are parsed with "yyyy-MM-dd
            // HH:mm:ss", so the relative text is measured against the server's clock rather than
            // the device's.
            Date converted_postTime = StringUtils.ConvertToDate(imagesList.get(position).getTimeStamp(), dateFormat);
            Date converted_currentTime = StringUtils.ConvertToDate(imagesList.get(position).getCurrentTime(), dateFormat);
            String timeDiff = StringUtils.getFormattedRelativeTime(converted_postTime, converted_currentTime);
            log("timeDiff", timeDiff);
            viewHolder.timeText.setText(timeDiff);

            final ViewHolder holder = viewHolder;
            viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the SmallBang animation on the like button, then sends the like
                    // request for this row's photo id.
                    smallBang.bang(holder.likeBtn);
                    likePhoto_webService(imagesList.get(position).getPhoto_id());
                }
            });

            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imagesList.get(position).getImage_type().equalsIgnoreCase("spherical")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("imageName", imagesList.get(position).getPhoto_url());
                        bundle.putString("from", "fromURL");
                        startMyActivity(PanoWidgetActivity.class, bundle);
                    } else if (imagesList.get(position).getImage_type().equalsIgnoreCase("plain")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("image_2d_url", imagesList.get(position).getPhoto_url());
                        startMyActivity(PhotoView2dActivity.class, bundle);
                    }
                }
            });

            viewHolder.moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a popup anchored to this row's more button from R.menu.popup_more and
                    // hides its report item; of the remaining items only delete is handled below.
                    PopupMenu popupMenu_menuBtn = new PopupMenu(activity, holder.moreBtn);
                    MenuInflater menuInflater = popupMenu_menuBtn.getMenuInflater();
                    menuInflater.inflate(R.menu.popup_more, popupMenu_menuBtn.getMenu());

                    MenuItem report_item = popupMenu_menuBtn.getMenu().findItem(R.id.report);
                    report_item.setVisible(false);

                    // forcing the popup menu to show its icons via reflection
                    try {
                        // PopupMenu does not show icons by default, so this finds its private
                        // "mPopup" field and calls setForceShowIcon(true) on the helper it holds.
                        // It stops at the first match.
                        Field[] fields = popupMenu_menuBtn.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popupMenu_menuBtn);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // If the field or method is absent, the exception is printed and the menu
                        // is still shown, just without icons.
                        e.printStackTrace();
                    }

                    popupMenu_menuBtn.show();

                    // Registering the listener after show() still works because item clicks happen
                    // only after the user taps. Returning true marks every item click as handled.
                    popupMenu_menuBtn.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.delete:
                                    // Delete asks for confirmation only while the stored loggedIn
                                    // flag is true; otherwise it toasts that a login is required.
                                    if (getBoolean("loggedIn")) {
                                        deletePhotoDialog(imagesList.get(position).getPhoto_id());
                                    } else {
                                        toast(R.string.login_required);
                                    }
                                    break;
                            }
                            return true;
                        }
                    });
                }
            });
            return row;
        }

        @Override
        public void onTaskComplete(String result, String key) {

        }

        /**
         * Same loading as the grid adapter, but resized to 174x100 for the wider list row.
         */
        public void setImage(ImageView imageView, int position, int drawable) {
            Picasso.with(activity.getApplicationContext()) // loading social image using url
                    .load(Uri.parse(imagesList.get(position).getPhoto_url()))
                    .placeholder(drawable)
                    .resize(174, 100)
                    .centerCrop()
                    .into(imageView);
        }

        /**
         * Shows a progress dialog, then sends the like for image_id through
         * gitApi.pushnotification with the stored credentials.
         */
        public void likePhoto_webService(String image_id) {
            likePhoto_dialog = new ProgressDialog(activity);
            likePhoto_dialog.setMessage("Please wait for few seconds...");
            likePhoto_dialog.setCanceledOnTouchOutside(false);
            try {
                likePhoto_dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(StringUtils.NEW_BASE_URL).build();
            gitApi git = restAdapter.create(gitApi.class);
            git.pushnotification(getString("userId"), getString("sessionId"), image_id, new Callback<PhotoLike_RetroModel>() {
                @Override
                public void success(PhotoLike_RetroModel model, Response response) {
                    likePhoto_dialog.dismiss();
                    if (model.getStatus().equalsIgnoreCase("true")) {
                        log("url", response.getUrl());
                        // Reloads with "fromLike", so no progress dialog appears, and with the
                        // stored login userId rather than the user_id field from the launch
                        // extras.
                        getUserProfile_webService(getString("userId"), "fromLike");
                    } else if (model.getStatus().equalsIgnoreCase("false")) {
                        // Same session-expiry handling as the profile load, except that googleID
                        // is also cleared here and photosList is not.
                        if (model.getSessionStatus().equalsIgnoreCase("false")) {
                            log("url", response.getUrl());
                            writeString("userId", "");
                            writeString("sessionId", "");
                            writeString("userName", "");
                            writeString("userEmail", "");
                            writeString("userImage", "");
                            writeString("googleID", "");
                            writeBoolean("loggedIn", false);
                            startMyActivity(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            toast(R.string.please_login);
                        }
                    } else {
                        log("url", response.getUrl());
                        toast(model.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    log("url", error.getUrl());
                    toast(R.string.connection_error);
                    likePhoto_dialog.dismiss();
                }
            });
        }

        // creating reporting issue dialog
        public void report_dialog(final String image_id) {
            // Builds a title-less dialog with a transparent window background so only the
            // dialog_report layout is drawn. Back can cancel it, but a touch outside cannot.
            final Dialog dialog = new Dialog(MyProfileActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_report);
            dialog.show();

            // The spinner shows the R.array.report_issue strings, and each selection copies the
            // chosen string into selected_reportIssue.
            Spinner reportIssue = dialog.findViewById(R.id.reportIssue);
            final String[] reportIssue_types = getResources().getStringArray(R.array.report_issue);
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(activity, reportIssue_types);
            reportIssue.setAdapter(spinnerAdapter);
            reportIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selected_reportIssue = reportIssue_types[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            final EditText reportDescription = dialog.findViewById(R.id.reportDescription);
            Button btnReportSubmit = dialog.findViewById(R.id.btnReportSubmit);
            btnReportSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportDescription_text = reportDescription.getText().toString();
                    // Both an issue type and a non-empty description are required; either one
                    // missing only toasts and leaves the dialog open.
                    if (selected_reportIssue.equalsIgnoreCase("")) {
                        toast(R.string.all_required_fields);
                    } else if (reportDescription_text.equalsIgnoreCase("")) {
                        toast(R.string.all_required_fields);
                    } else {
                        reportPhoto_webService(image_id, selected_reportIssue, reportDescription_text, dialog);
                    }
                }
            });
        }

        /**
         * Sends the report with the stored credentials. Every outcome, failure included, dismisses
         * both the progress dialog and the report dialog passed in.
         */
        public void reportPhoto_webService(String image_id, String report_type, String report_description, final Dialog reportDialog) {
            reportPhoto_dialog = new ProgressDialog(MyProfileActivity.this);
            reportPhoto_dialog.setMessage("Please wait for few seconds...");
            reportPhoto_dialog.setCanceledOnTouchOutside(false);
            try {
                reportPhoto_dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(StringUtils.NEW_BASE_URL).build();
            gitApi git = restAdapter.create(gitApi.class);
            git.reportimage(getString("userId"), getString("sessionId"), image_id, report_type, report_description, new Callback<Report_RetroModel>() {
                @Override
                public void success(Report_RetroModel model, Response response) {
                    reportPhoto_dialog.dismiss();
                    if (model.getStatus().equalsIgnoreCase("true")) {
                        log("url", response.getUrl());
                        toast(R.string.thanks_for_report);
                        reportDialog.dismiss();
                    } else if (model.getStatus().equalsIgnoreCase("false")) {
                        log("url", response.getUrl());
                        toast(R.string.please_login);
                        reportDialog.dismiss();
                    } else {
                        log("url", response.getUrl());
                        toast(model.getMessage());
                        reportDialog.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    log("url", error.getUrl());
                    reportPhoto_dialog.dismiss();
                    toast(R.string.connection_error);
                    reportDialog.dismiss();
                }
            });
        }

        /**
         * Sends the delete for image_id with the stored credentials; on success the photos are
         * reloaded so the deleted row disappears.
         */
        public void deletePhoto_webService(String image_id) {
            deletePhoto_dialog = new ProgressDialog(activity);
            deletePhoto_dialog.setMessage("Please wait for few seconds...");
            deletePhoto_dialog.setCanceledOnTouchOutside(false);
            try {
                deletePhoto_dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(StringUtils.NEW_BASE_URL).build();
            gitApi git = restAdapter.create(gitApi.class);
            git.deleteimage(getString("userId"), getString("sessionId"), image_id, new Callback<PhotoDelete_RetroModel>() {
                @Override
                public void success(PhotoDelete_RetroModel model, Response response) {
                    deletePhoto_dialog.dismiss();
                    if (model.getStatus().equalsIgnoreCase("true")) {
                        log("url", response.getUrl());
                        // "fromDelete" shows no progress dialog, and the reload uses the stored
                        // login userId rather than the profile's user_id.
                        getUserProfile_webService(getString("userId"), "fromDelete");
                    } else if (model.getStatus().equalsIgnoreCase("false")) {
                        if (model.getSessionStatus().equalsIgnoreCase("false")) {
                            log("url", response.getUrl());
                            writeString("userId", "");
                            writeString("sessionId", "");
                            writeString("userName", "");
                            writeString("userEmail", "");
                            writeString("userImage", "");
                            writeString("googleID", "");
                            writeBoolean("loggedIn", false);
                            startMyActivity(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            toast(R.string.please_login);
                        }
                    } else {
                        log("url", response.getUrl());
                        toast(model.getMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    log("url", error.getUrl());
                    toast(R.string.connection_error);
                    deletePhoto_dialog.dismiss();
                }
            });
        }

        /**
         * Asks for confirmation first: "No" only closes the alert, while "Yes" closes it and then
         * sends the delete request.
         */
        private void deletePhotoDialog(final String image_id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Do you want to delete this photo?")
                    .setCancelable(true)
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    deletePhoto_webService(image_id);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Views of one list row, found once when the row is inflated and reused whenever the row
         * is recycled.
         */
        class ViewHolder {
            ImageView image, likeBtn, moreBtn;
            TextView totalLikes, timeText, totalComments;
            LinearLayout commentLayout;
        }
    }
}
