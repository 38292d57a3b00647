/*
 * Shows another user's profile: a header with that user's picture and name taken from the
 * launching intent, and that user's photos fetched from the server and shown as either a grid or a
 * list. onCreate reads the extras, fills the header and starts getUserProfile_webService. That
 * method's Retrofit callback rebuilds the shared photosList and notifies only the adapter of the
 * visible view. Both photo adapters hold the same list instance, so the activity and the adapters
 * must keep sharing it rather than replacing it. List rows add liking, comments, a full viewer and
 * a popup menu whose report item goes through report_dialog to reportPhoto_webService. A response
 * reporting an expired session blanks the stored credentials and restarts MainActivity in a fresh
 * task.
 */
package com.drarerio.socialvr.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
 * The receiverless calls in onCreate and in the callbacks, such as getFonts, getString,
 * writeString, toast and startMyActivity, are inherited from MyActivity rather than defined in
 * this class.
 */
@SuppressWarnings("ALL")
public class AppUserProfileActivity extends MyActivity {
    private Toolbar toolbar;
    private TextView title;
    private ImageView leftBtn;
    private TextView profileTitle;
    private ImageView backBtn;
    private CircleImageView userImage;
    private TextView userName;
    private TextView totalPosts;
    private TextView postsText;
    private TextView totalFollowers;
    private TextView followersText;
    private TextView totalFollowings;
    private TextView followingsText;
    private ImageView gridView_icon;
    private ImageView listView_icon;
    private ImageView favourite_icon;
    /**
     * Selects the photo mode: "grid", "list" or "favourite", always compared case-insensitively.
     * It decides which view is visible and which adapter is notified after a fetch, and
     * UserProfilePhotosAdapter reads it at bind time. Because it starts as "grid", onCreate opens
     * in grid mode.
     */
    private String visiblePhotoView = "grid";
    private GridView photos_gridView;
    private ListView photos_listView;
    /**
     * Both adapters wrap photosList itself (see onCreate), not a copy of it.
     */
    private GridUserProfileAdapter gridUserProfileAdapter;
    private ListUserProfileAdapter listUserProfileAdapter;
    /**
     * Filled from the intent extras in onCreate. It stays null when the activity starts without
     * extras, and the tab clicks still pass it on to getUserProfile_webService.
     */
    private String user_id;
    private String user_image_url;
    private String user_name;
    private Bundle bundle;
    /**
     * Reassigned on every getUserProfile_webService call; nothing in this class reads it back.
     */
    private ProgressDialog getUserProfile_dialog;

    /**
     * Backing data for both photo views. getUserProfile_webService clears and refills it on each
     * successful response, in reverse of the server's order.
     */
    private ArrayList<My_Social_PhotosModel> photosList;

    public AppUserProfileActivity() {
        // Required empty public constructor
    }

    /**
     * Order matters here. The layout must be set before any findViewById, and the adapters must
     * exist before they are attached to their views. The mode block then applies visiblePhotoView
     * before the first fetch can notify an adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_user_profile);

        // Lets the layout draw under the status bar; the window flag is added before any view is
        // looked up.
        setStatusBarTranslucent(true);

        profileTitle = (TextView) findViewById(R.id.profileTitle);
        profileTitle.setTypeface(getFonts());

        backBtn = (ImageView) findViewById(R.id.backBtn);
        // Closes this screen and returns to whatever started it.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        userImage = (CircleImageView) findViewById(R.id.userImage);
        userName = (TextView) findViewById(R.id.userName);
        userName.setTypeface(getFonts());
        totalPosts = (TextView) findViewById(R.id.totalPosts);
        totalPosts.setTypeface(getFonts());
        postsText = (TextView) findViewById(R.id.postsText);
        postsText.setTypeface(getFonts());
        totalFollowers = (TextView) findViewById(R.id.totalFollowers);
        totalFollowers.setTypeface(getFonts());
        followersText = (TextView) findViewById(R.id.followersText);
        followersText.setTypeface(getFonts());
        totalFollowings = (TextView) findViewById(R.id.totalFollowings);
        totalFollowings.setTypeface(getFonts());
        followingsText = (TextView) findViewById(R.id.followingsText);
        followingsText.setTypeface(getFonts());

        gridView_icon = (ImageView) findViewById(R.id.gridView_icon);
        listView_icon = (ImageView) findViewById(R.id.listView_icon);
        favourite_icon = (ImageView) findViewById(R.id.favourite_icon);

        // One list instance goes to both adapters, so filling photosList and calling
        // notifyDataSetChanged updates whichever view is showing. Assigning a new list to
        // photosList later would leave the adapters on the old one.
        photosList = new ArrayList<My_Social_PhotosModel>();
        gridUserProfileAdapter = new GridUserProfileAdapter(AppUserProfileActivity.this, photosList);
        listUserProfileAdapter = new ListUserProfileAdapter(AppUserProfileActivity.this, photosList);

        photos_gridView = (GridView) findViewById(R.id.photos_gridView);
        photos_gridView.setAdapter(gridUserProfileAdapter);

        photos_listView = (ListView) findViewById(R.id.photos_listView);
        photos_listView.setAdapter(listUserProfileAdapter);

        // Since visiblePhotoView starts as "grid", the first branch runs on creation. These
        // branches mirror the three icon click handlers below and must stay in step with them.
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

        // The expected extras are "user_id", "user_image_url" and "user_name". With no extras at
        // all, the header keeps its layout defaults and no fetch starts.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            user_id = bundle.getString("user_id");
            user_image_url = bundle.getString("user_image_url");
            user_name = bundle.getString("user_name");

            // The image URL extra must be present, because setUserDetails calls equalsIgnoreCase
            // on it. An empty string selects the placeholder image instead.
            setUserDetails(user_image_url, user_name);

            // Passing "fromStart" while photosList is still empty is what makes the progress
            // dialog appear, so this first load is the one that blocks the screen.
            getUserProfile_webService(user_id, "fromStart");
        }

        // Each tab click refetches the profile. After the first load photosList is no longer
        // empty, so these refetches run without a progress dialog. When they finish, only the
        // newly visible adapter is notified.
        gridView_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visiblePhotoView = "grid";
                gridView_icon.setImageResource(R.drawable.grid_photo_view_active);
                listView_icon.setImageResource(R.drawable.list_photo_view_inactive);
                favourite_icon.setImageResource(R.drawable.favourite_photo_view_inactive);
                photos_gridView.setVisibility(View.VISIBLE);
                photos_listView.setVisibility(View.GONE);

                getUserProfile_webService(user_id, "fromStart");
            }
        });

        listView_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visiblePhotoView = "list";
                gridView_icon.setImageResource(R.drawable.grid_photo_view_inactive);
                listView_icon.setImageResource(R.drawable.list_photo_view_active);
                favourite_icon.setImageResource(R.drawable.favourite_photo_view_inactive);
                photos_gridView.setVisibility(View.GONE);
                photos_listView.setVisibility(View.VISIBLE);

                getUserProfile_webService(user_id, "fromStart");
            }
        });

        // Favourite mode hides both photo views and starts no request; only the icons change.
        favourite_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                visiblePhotoView = "favourite";
                gridView_icon.setImageResource(R.drawable.grid_photo_view_inactive);
                listView_icon.setImageResource(R.drawable.list_photo_view_inactive);
                favourite_icon.setImageResource(R.drawable.favourite_photo_view_active);
                photos_gridView.setVisibility(View.GONE);
                photos_listView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * No-op override; every request on this screen reports through its own Retrofit callback
     * instead.
     */
    @Override
    public void onTaskComplete(String result, String key) {

    }

    // converts the activity to translucent
    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        // This class only ever calls it with true.
        if (makeTranslucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Sets a toolbar's title to "Profile" and makes its left button call finish(), the same action
     * as backBtn. It needs R.id.toolbar in the layout, with textTitle and leftBtn inside it.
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
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * An empty URL loads the placeholder drawable directly. Any other value is parsed and loaded,
     * with the same placeholder shown while loading and if the load fails. A null URL throws
     * before anything loads. The name text is set in both cases.
     */
    public void setUserDetails(String user_imageUrl, String username) {
        if (user_imageUrl.equalsIgnoreCase("")) {
            Picasso.with(getApplicationContext())
                    .load(R.drawable.profile_image_placeholder)
                    .placeholder(R.drawable.profile_image_placeholder)
                    .error(R.drawable.profile_image_placeholder)
                    .into(userImage);
        } else {
            Picasso.with(getApplicationContext())
                    .load(Uri.parse(user_imageUrl))
                    .placeholder(R.drawable.profile_image_placeholder)
                    .error(R.drawable.profile_image_placeholder)
                    .into(userImage);
        }
        userName.setText(username);
    }

    /**
     * Queries the device's external images for their file path column and writes each path to the
     * log. It clears photosList first, so calling it also empties the data behind both photo
     * views.
     */
    public void getLocal_photos() {

        // Clear Lists

        photosList.clear();

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor;

        // Set Projection Cursor
        cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, null);

        // ContentResolver.query may return null, so both reading and closing are skipped in that
        // case.
        if (cursor != null) {

            // Read data

            if (cursor.moveToFirst()) {
                do {

                    // Initialize Path

                    int columnIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    log("imagePath", cursor.getString(columnIndex));

                } while (cursor.moveToNext());
            }

            // Reverses photosList in place. The cursor is closed straight after, so it is released
            // even when no rows were read.
            Collections.reverse(photosList);
            cursor.close();

        }

    }

    /**
     * A new ProgressDialog is created on each call and replaces the previous reference. The
     * callbacks dismiss the dialog that their own call made.
     */
    public void getUserProfile_webService(String user_id, String from) {
        final ProgressDialog getUserProfile_dialog = new ProgressDialog(AppUserProfileActivity.this);
        this.getUserProfile_dialog = getUserProfile_dialog;
        getUserProfile_dialog.setMessage("Please wait for few seconds...");
        getUserProfile_dialog.setCanceledOnTouchOutside(false);
        // show() can throw if the activity's window is already gone. The exception is only
        // printed, so the request below is still sent.
        try {
            // The dialog is shown only for "fromStart" with an empty photosList. The first load
            // from onCreate shows it; a tab click after, say, 12 photos have loaded does not. The
            // callbacks still call dismiss, which does nothing on a dialog that was never shown.
            if (from.equalsIgnoreCase("fromStart") && photosList.size() == 0) {
                getUserProfile_dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new RestAdapter and gitApi proxy are built on every call against
        // StringUtils.NEW_BASE_URL. The request carries the viewer's stored "userId" and
        // "sessionId" plus the user_id of the profile being viewed. Retrofit 1 delivers the
        // callback on the Android main thread, which lets it touch views and adapters directly.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
                StringUtils.NEW_BASE_URL).build();
        gitApi git = restAdapter.create(gitApi.class);
        git.user_profile(getString("userId"), getString("sessionId"), user_id, new Callback<MyPhotos_RetroModel>() {
            @Override
            public void success(final MyPhotos_RetroModel model,
                                Response response) {
                getUserProfile_dialog.dismiss();
                // The status is a string. "true" rebuilds the list, "false" is checked for an
                // expired session, and any other value shows the server's message.
                if (model.getStatus().equalsIgnoreCase("true")) {
                    log("url", response.getUrl());

                    // Cleared before rebuilding, so repeated fetches (one per tab click) replace
                    // the photos rather than appending duplicates.
                    photosList.clear();

                    if (model.getImages().size() > 0) {
                        String image_url = "";
                        for (int i = 0; i < model.getImages().size(); i++) {
                            // A fresh list per image, so each photo model owns its own comments;
                            // the list is later sent whole to CommentsActivity.
                            ArrayList<CommentsModel> comments_list = new ArrayList<>();
                            comments_list.clear();

                            // URL normalisation. A URL containing "imgur" is kept exactly as sent.
                            // Any other URL has every space replaced with "%20", so ".../my photo
                            // 1.jpg" becomes ".../my%20photo%201.jpg". The imgur test runs first,
                            // so an imgur URL keeps its spaces. image_url is reassigned on every
                            // pass, so no value carries over from one image to the next.
                            if (model.getImages().get(i).getImageUrl().contains("imgur")) {
                                image_url = model.getImages().get(i).getImageUrl();
                            } else if (model.getImages().get(i).getImageUrl().contains(" ")) {
                                image_url = model.getImages().get(i).getImageUrl().replace(" ", "%20");
                            } else {
                                image_url = model.getImages().get(i).getImageUrl();
                            }

                            // Both branches build the same model; they differ only in whether
                            // comments are copied. getImageComments() must be non-null for every
                            // image, because its size is read in either case. The count is stored
                            // as text, so 3 comments become "3".
                            if (model.getImages().get(i).getImageComments().size() > 0) {
                                for (int j = 0; j < model.getImages().get(i).getImageComments().size(); j++) {
                                    // Copies each server comment field by field into a
                                    // CommentsModel, keeping the server's order.
                                    comments_list.add(new CommentsModel(model.getImages().get(i).getImageComments().get(j).getCommentedUserId(),
                                            model.getImages().get(i).getImageComments().get(j).getCommentedUserName(),
                                            model.getImages().get(i).getImageComments().get(j).getCommentedUserImage(),
                                            model.getImages().get(i).getImageComments().get(j).getCommentId(),
                                            model.getImages().get(i).getImageComments().get(j).getCommentText(),
                                            model.getImages().get(i).getImageComments().get(j).getCommentTimestamp()
                                    ));
                                }

                                // The response-level current timestamp is stored on every photo,
                                // so the list rows can compute the post's age against the server's
                                // clock instead of the device's.
                                photosList.add(new My_Social_PhotosModel(model.getImages().get(i).getImageId(),
                                        image_url,
                                        model.getImages().get(i).getUserName(),
                                        model.getImages().get(i).getUserImageUrl(),
                                        model.getImages().get(i).getLikes(),
                                        "" + model.getImages().get(i).getImageComments().size(),
                                        comments_list,
                                        model.getImages().get(i).getTimestamp(),
                                        model.getCurrentTimestamp(),
                                        model.getImages().get(i).getLikebyme(),
                                        model.getImages().get(i).getImageType()
                                ));



                            } else {
                                photosList.add(new My_Social_PhotosModel(model.getImages().get(i).getImageId(),
                                        image_url,
                                        model.getImages().get(i).getUserName(),
                                        model.getImages().get(i).getUserImageUrl(),
                                        model.getImages().get(i).getLikes(),
                                        "" + model.getImages().get(i).getImageComments().size(),
                                        comments_list,
                                        model.getImages().get(i).getTimestamp(),
                                        model.getCurrentTimestamp(),
                                        model.getImages().get(i).getLikebyme(),
                                        model.getImages().get(i).getImageType()));
                            }
                        }
                        // Reverses the server order for display: images returned as A, B, C are
                        // shown as C, B, A.
                        Collections.reverse(photosList);

                        // Only the visible view's adapter is notified, and in favourite mode
                        // neither is. The other adapter is brought up to date by the refetch that
                        // its own tab click starts.
                        if (visiblePhotoView.equalsIgnoreCase("grid")) {
                            gridUserProfileAdapter.notifyDataSetChanged();
                        } else if (visiblePhotoView.equalsIgnoreCase("list")) {
                            listUserProfileAdapter.notifyDataSetChanged();
                        }

                    } else {
                        photosList.clear();
                    }

                } else if (model.getStatus().equalsIgnoreCase("false")) {

                    // Expired session: every stored identity key is blanked and "loggedIn" is set
                    // to false. MainActivity then starts with NEW_TASK and CLEAR_TASK, which
                    // removes this screen from the back stack. A "false" status with a valid
                    // session ends here with no message.
                    if (model.getSessionStatus().equalsIgnoreCase("false")) {
                        log("url", response.getUrl());
                        writeString("userId", "");
                        writeString("sessionId", "");
                        writeString("userName", "");
                        writeString("userEmail", "");
                        writeString("userImage", "");
                        writeBoolean("loggedIn", false);
                        startMyActivity(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        photosList.clear();
                        toast(R.string.please_login);
                    }
                } else {
                    // Any status other than "true" or "false" shows the server's own message.
                    log("url", response.getUrl());
                    toast(model.getMessage());
                }
            }

            // RetrofitError covers network, HTTP and conversion failures alike, and each gets the
            // same connection-error toast before the dialog is dismissed.
            @Override
            public void failure(RetrofitError error) {
                log("url", error.getUrl());
                toast(R.string.connection_error);
                getUserProfile_dialog.dismiss();
            }
        });
    }

    /**
     * Adapter for list mode. Each row shows the photo, its like state and count, the comment count
     * and a relative post time, plus buttons for liking, opening comments and a popup menu. The
     * adapter also owns the report and delete flows, each of which sends its own request.
     */
    private class ListUserProfileAdapter extends MyBaseAdapter {
        Activity activity;
        ArrayList<My_Social_PhotosModel> imagesList;
        LayoutInflater inflater;
        /**
         * Each request method replaces its dialog field with a new dialog. Its callbacks read the
         * field when they run, rather than keeping the dialog their own call created.
         */
        private ProgressDialog likePhoto_dialog;
        private ProgressDialog reportPhoto_dialog;
        private ProgressDialog deletePhoto_dialog;
        /**
         * Pattern handed to StringUtils.ConvertToDate for both the post timestamp and the server's
         * current timestamp of each photo.
         */
        private String dateFormat = "yyyy-MM-dd HH:mm:ss";
        /**
         * Attached to the host activity's window once, in the constructor; it draws the burst
         * animation over a tapped like button.
         */
        private SmallBang smallBang;
        /**
         * Set by the spinner and read on submit. It lives on the adapter, so a choice made in one
         * report dialog is still there when the next one opens.
         */
        private String selected_reportIssue = "";
        private String reportDescription_text = "";

        public ListUserProfileAdapter(Activity hostActivity,
                                      ArrayList<My_Social_PhotosModel> imagesList) {
            super(hostActivity);
            this.activity = hostActivity;
            this.imagesList = imagesList;
            inflater = (LayoutInflater) hostActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            smallBang = SmallBang.attach2Window(hostActivity);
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when no recycled view is offered. Its holder is stored in the
            // view's tag, so later binds skip findViewById and the typeface setup.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(
                        R.layout.row_list_user_profile_photos, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.likeBtn = (ImageView) convertView
                        .findViewById(R.id.likeBtn);
                holder.totalLikes = (TextView) convertView
                        .findViewById(R.id.totalLikes);
                holder.totalLikes.setTypeface(getFonts());
                holder.moreBtn = (ImageView) convertView
                        .findViewById(R.id.moreBtn);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.timeText.setTypeface(getFonts());
                holder.totalComments = (TextView) convertView
                        .findViewById(R.id.totalComments);
                holder.totalComments.setTypeface(getFonts());
                holder.commentLayout = (LinearLayout) convertView
                        .findViewById(R.id.commentLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A like flag of 1 shows the liked icon and any other value shows the default icon.
            // Both branches are needed because rows are recycled.
            if (imagesList.get(position).getLikeByMe() == 1) {
                holder.likeBtn.setImageResource(R.drawable.liked_icon);
            } else {
                holder.likeBtn.setImageResource(R.drawable.socialimage_like);
            }
            // Chooses the placeholder colour by position: multiples of 3 get blue, remaining
            // multiples of 4 get green, and all others get red. For example, 0, 3 and 12 are blue
            // (3 is tested first), 4 and 8 are green, and 5, 7 and 10 are red.
            if (position % 3 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_blue);
            } else if (position % 4 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_green);
            } else if (position % 5 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_red);
            } else {
                setImage(holder.image, position, R.drawable.image_bg_red);
            }
            // The count is compared as text, so only exactly "1" is singular: "1" shows "1 Like",
            // while "0" or "12" show "0 Likes" and "12 Likes". The comment count below follows the
            // same rule.
            if (imagesList.get(position).getTotalLikes()
                    .equalsIgnoreCase("1")) {
                holder.totalLikes.setText(imagesList.get(position)
                        .getTotalLikes() + " Like");
            } else {
                holder.totalLikes.setText(imagesList.get(position)
                        .getTotalLikes() + " Likes");
            }
            if (imagesList.get(position).getTotalComments()
                    .equalsIgnoreCase("1")) {
                holder.totalComments.setText(imagesList.get(position)
                        .getTotalComments() + " Comment");
            } else {
                holder.totalComments.setText(imagesList.get(position)
                        .getTotalComments() + " Comments");
            }
            // Listeners are reattached on each bind, because a recycled row would otherwise keep
            // its previous item's position. The "fromMyPhotos" flag is stored as true first.
            // CommentsActivity then receives the count, the photo id and the full comment list as
            // a Serializable.
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    writeBoolean("fromMyPhotos", true);
                    Bundle bundle = new Bundle();
                    bundle.putString("totalComments", imagesList.get(position)
                            .getTotalComments());
                    bundle.putString("photo_id", imagesList.get(position)
                            .getPhoto_id());
                    bundle.putSerializable("commentList", imagesList
                            .get(position).getCommentsList());
                    startMyActivity(CommentsActivity.class, bundle);
                }
            });
            // Both times are parsed with dateFormat and compared with each other, so the text
            // depends only on the two server timestamps. A post at 10:00:00 with a server time of
            // 10:05:00 gives a five-minute difference, whatever the device clock says.
            Date converted_postTime = StringUtils.ConvertToDate(
                    imagesList.get(position).getTimeStamp(), dateFormat);
            Date converted_currentTime = StringUtils.ConvertToDate(imagesList
                    .get(position).getCurrentTime(), dateFormat);
            String timeDiff = StringUtils.getFormattedRelativeTime(
                    converted_postTime, converted_currentTime);
            log("timeDiff", timeDiff);
            holder.timeText.setText(timeDiff);

            // holder is assigned in two branches, so the listeners cannot capture it; this final
            // copy can be captured.
            final ViewHolder finalholder = holder;
            holder.likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The burst plays on the tapped button before the like request is sent with
                    // this photo's id.
                    smallBang.bang(finalholder.likeBtn);
                    likePhoto_webService(imagesList.get(position).getPhoto_id());
                }
            });

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "spherical" photos open in PanoWidgetActivity with the URL and a "fromURL"
                    // source, and "plain" photos open in PhotoView2dActivity. Any other type
                    // leaves the click without effect.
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

            holder.moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored to this row's more button, and the delete item is
                    // hidden when the owner flag is 0.
                    PopupMenu popupMenu_menuBtn = new PopupMenu(activity,
                            finalholder.moreBtn);
                    popupMenu_menuBtn.getMenuInflater().inflate(
                            R.menu.popup_more, popupMenu_menuBtn.getMenu());

                    if (imagesList.get(position).getIsOwner() == 0) {
                        popupMenu_menuBtn.getMenu().findItem(R.id.delete)
                                .setVisible(false);
                    }

                    // force the popup menu to show its icons
                    try {
                        Field[] fields = popupMenu_menuBtn.getClass()
                                .getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field
                                        .get(popupMenu_menuBtn);
                                Class<?> classPopupHelper = Class
                                        .forName(menuPopupHelper.getClass()
                                                .getName());
                                Method setForceIcons = classPopupHelper
                                        .getMethod("setForceShowIcon",
                                                boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The click listener is attached after show(). That still works, because no
                    // item can be picked before this code returns.
                    popupMenu_menuBtn.show();

                    popupMenu_menuBtn
                            .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Every item click returns true, marking it handled. Report
                                    // opens the report dialog only while "loggedIn" is true;
                                    // otherwise the click does nothing.
                                    switch (item.getItemId()) {
                                        case R.id.report:
                                            if (getBoolean("loggedIn")) {
                                                report_dialog(imagesList.get(position)
                                                        .getPhoto_id());
                                            }
                                            break;
                                    }
                                    return true;
                                }
                            });
                }
            });

            return convertView;
        }

        /**
         * Loads the photo URL into a 174x100 box. Picasso's centerCrop needs the resize before it,
         * and together they fill the box without distortion. The drawable is the placeholder shown
         * until the load finishes.
         */
        public void setImage(ImageView imageView, int position, int drawable) {
            Picasso.with(activity.getApplicationContext())
                    .load(Uri.parse(imagesList.get(position).getPhoto_url()))
                    .placeholder(drawable).resize(174, 100).centerCrop()
                    .into(imageView);
        }

        @Override
        public void onTaskComplete(String result, String key) {

        }

        /**
         * Views of one row, found once per inflated row and reused through the view's tag.
         */
        class ViewHolder {
            ImageView image, likeBtn, moreBtn;
            TextView totalLikes;
            TextView timeText;
            TextView totalComments;
            LinearLayout commentLayout;
        }

        /**
         * Sends the like for image_id through gitApi.pushnotification with the stored user and
         * session. A true status only logs the URL. An expired session blanks the stored keys,
         * including "googleID", and restarts MainActivity in a new task.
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
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
                    StringUtils.NEW_BASE_URL).build();
            gitApi git = restAdapter.create(gitApi.class);
            git.pushnotification(getString("userId"), getString("sessionId"), image_id, new Callback<PhotoLike_RetroModel>() {
                @Override
                public void success(PhotoLike_RetroModel model,
                                    Response response) {
                    likePhoto_dialog.dismiss();
                    if (model.getStatus().equalsIgnoreCase("true")) {
                        log("url", response.getUrl());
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
                            startMyActivity(MainActivity.class,
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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

        /**
         * Builds a custom report dialog with no title and a transparent window background, so the
         * layout's own shape shows. It closes with Back but not with a touch outside. It stays
         * open until reportPhoto_webService finishes, since that method is handed the dialog to
         * close.
         */
        public void report_dialog(final String image_id) {
            final Dialog dialog = new Dialog(AppUserProfileActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_report);
            dialog.show();

            Spinner reportIssue = (Spinner) dialog.findViewById(R.id.reportIssue);
            // The spinner's entries and the stored choice both come from R.array.report_issue, so
            // the selection is the entry text at the chosen position.
            final String[] reportIssue_types = AppUserProfileActivity.this.getResources().getStringArray(R.array.report_issue);
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(activity, reportIssue_types);
            reportIssue.setAdapter(spinnerAdapter);
            reportIssue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // On selecting a spinner item
                    selected_reportIssue = reportIssue_types[position];
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            final EditText reportDescription = (EditText) dialog.findViewById(R.id.reportDescription);

            Button btnReportSubmit = (Button) dialog.findViewById(R.id.btnReportSubmit);
            btnReportSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The description is read at submit time without trimming, so text made only
                    // of spaces passes the check. An empty choice or an empty description shows
                    // the required-fields toast and keeps the dialog open.
                    reportDescription_text = reportDescription.getText().toString();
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
         * Closes the report dialog on every outcome, success or failure. A "false" status shows
         * the login prompt but, unlike the other requests, leaves the stored credentials
         * untouched.
         */
        public void reportPhoto_webService(String image_id, String report_type, String report_description, final Dialog reportDialog) {
            reportPhoto_dialog = new ProgressDialog(AppUserProfileActivity.this);
            reportPhoto_dialog.setMessage("Please wait for few seconds...");
            reportPhoto_dialog.setCanceledOnTouchOutside(false);
            try {
                reportPhoto_dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
                    StringUtils.NEW_BASE_URL).build();
            gitApi git = restAdapter.create(gitApi.class);
            git.reportimage(getString("userId"), getString("sessionId"), image_id, report_type, report_description,
                    new Callback<Report_RetroModel>() {
                        @Override
                        public void success(Report_RetroModel model,
                                            Response response) {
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
         * Sends the delete for image_id with the stored user and session. A true status only logs
         * the URL, and an expired session is handled as in likePhoto_webService.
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
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(
                    StringUtils.NEW_BASE_URL).build();
            gitApi git = restAdapter.create(gitApi.class);
            git.deleteimage(getString("userId"), getString("sessionId"), image_id, new Callback<PhotoDelete_RetroModel>() {
                @Override
                public void success(PhotoDelete_RetroModel model,
                                    Response response) {
                    deletePhoto_dialog.dismiss();
                    if (model.getStatus().equalsIgnoreCase("true")) {
                        log("url", response.getUrl());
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
                            startMyActivity(MainActivity.class,
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
         * Asks for confirmation before deleting. "Yes" closes the alert and then starts
         * deletePhoto_webService, "No" only closes it, and Back also cancels because the alert is
         * cancelable.
         */
        private void deletePhotoDialoag(final String image_id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Do you want to delete this photo?")
                    .setCancelable(true)
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.dismiss();
                                    deletePhoto_webService(image_id);
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Adapter for grid mode over the same photosList. Each cell shows only the image and opens the
     * viewer for its type; there are no like or menu actions.
     */
    private class GridUserProfileAdapter extends MyBaseAdapter {
        Activity activity;
        ArrayList<My_Social_PhotosModel> imagesList;
        LayoutInflater inflater;
        private String dateFormat = "yyyy-MM-dd HH:mm:ss";
        private SmallBang smallBang;

        public GridUserProfileAdapter(Activity hostActivity,
                                      ArrayList<My_Social_PhotosModel> imagesList) {
            super(hostActivity);
            this.activity = hostActivity;
            this.imagesList = imagesList;
            inflater = (LayoutInflater) hostActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            smallBang = SmallBang.attach2Window(hostActivity);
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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;

            // Same recycling scheme as the list rows, with a holder that keeps only the image.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(
                        R.layout.row_grid_user_profile_photos, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Same placeholder colours as the list rows: multiples of 3 are blue, other multiples
            // of 4 green, and everything else red.
            if (position % 3 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_blue);
            } else if (position % 4 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_green);
            } else if (position % 5 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_red);
            } else {
                setImage(holder.image, position, R.drawable.image_bg_red);
            }

            // Same type dispatch as the list rows: "spherical" goes to the panorama viewer,
            // "plain" to the 2D viewer, and any other type does nothing.
            holder.image.setOnClickListener(new View.OnClickListener() {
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

            return convertView;
        }

        /**
         * Grid thumbnails are resized to 400x400 and centre-cropped, giving square cells whatever
         * the photo's shape.
         */
        public void setImage(ImageView imageView, int position, int drawable) {
            Picasso.with(activity.getApplicationContext())
                    .load(Uri.parse(imagesList.get(position).getPhoto_url()))
                    .placeholder(drawable).resize(400, 400).centerCrop()
                    .into(imageView);
        }

        @Override
        public void onTaskComplete(String result, String key) {

        }

        class ViewHolder {
            ImageView image;
        }

    }

    /**
     * Adapter over local file path strings rather than photo models. It loads each file with Glide
     * and sizes the image by the activity's current photo mode.
     */
    private class UserProfilePhotosAdapter extends MyBaseAdapter {
        Activity activity;
        LayoutInflater inflater;
        ArrayList<String> mediaList;
        SmallBang smallBang;

        public UserProfilePhotosAdapter(Activity hostActivity,
                                        ArrayList<String> mediaList) {
            super(hostActivity);
            this.activity = hostActivity;
            this.mediaList = mediaList;
            inflater = (LayoutInflater) hostActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.row_user_profile_photos, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // visiblePhotoView is read on every bind: grid mode loads a 120x120 crop, list mode a
            // 200x75 crop, and favourite mode starts no load.
            if (visiblePhotoView.equalsIgnoreCase("grid")) {
                Glide.with(AppUserProfileActivity.this.getApplicationContext())
                        .load(new File(mediaList.get(position)))
                        .override(120, 120).centerCrop().into(holder.image);
            } else if (visiblePhotoView.equalsIgnoreCase("list")) {
                Glide.with(AppUserProfileActivity.this.getApplicationContext())
                        .load(new File(mediaList.get(position)))
                        .override(200, 75).centerCrop().into(holder.image);
            }

            return convertView;
        }

        @Override
        public void onTaskComplete(String result, String key) {

        }


        /**
         * Holds the single image view of a row and is stored in that row's tag.
         */
        class ViewHolder {
            ImageView image;
        }
    }

}
