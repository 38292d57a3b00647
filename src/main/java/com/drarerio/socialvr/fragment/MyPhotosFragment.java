/*
 * Shows the signed-in user's profile header and a list of their uploaded photos. The photos come
 * from the server through Retrofit or, when there is no connection, from a Gson JSON string saved
 * under CACHE_STRING_PREF_MYPHOTOS. onCreateView builds the ad banner and the header, then either
 * decodes the cache or calls myPhotos_webService("fromStart"). Each successful fetch rebuilds
 * myPhotos_list, reverses it, writes it back to the cache and installs a new MyPhotosAdapter. The
 * inner adapter draws the rows and sends likes and deletes; when one succeeds it calls back into
 * myPhotos_webService so the list is reloaded, and opening comments sets a "fromMyPhotos" flag
 * that onResume consumes to reload once on return.
 */
package com.drarerio.socialvr.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyBaseAdapter;
import com.drarerio.socialvr.FrameUtils.MyFragment;
import com.drarerio.socialvr.FrameUtils.StringUtils;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.activities.CommentsActivity;
import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.activities.PhotoView2dActivity;
import com.drarerio.socialvr.gitApi;
import com.drarerio.socialvr.model.CommentsModel;
import com.drarerio.socialvr.model.My_Social_PhotosModel;
import com.drarerio.socialvr.retrofitModelClass.MyPhotos_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.PhotoDelete_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.PhotoLike_RetroModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.vr.sdk.widgets.common.PanoWidgetActivity;
import com.loadindicators.adrianlesniak.library.LoaderView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.hanks.library.SmallBang;

public class MyPhotosFragment extends MyFragment {


    /**
     * Key for the cached JSON of the photo list. It is written after every successful fetch that
     * returns images, and read only in onCreateView when there is no network.
     */
    public static final String CACHE_STRING_PREF_MYPHOTOS = "cache_string_pref_myPhotos";

    private View view;
    private ListView myPhotos_listView;
    /**
     * Backing list handed to the adapter as the same object, so clearing it and calling
     * notifyDataSetChanged empties the visible rows. The offline branch replaces this reference
     * with the list Gson decodes.
     */
    private ArrayList<My_Social_PhotosModel> myPhotos_list;
    private MyPhotosAdapter myPhotosAdapter;
    /**
     * Replaced on every myPhotos_webService call; the callbacks dismiss whatever dialog the field
     * holds when they run.
     */
    private ProgressDialog myPhotos_dialog;
    private String userPhoto;
    private String user_name;
    private String user_email;
    /**
     * Holds the latest JSON text, either read back from the cache or just produced by toJson
     * before being written.
     */
    private String cacheString_pref_myPhotos;
    private TextView userName, userEmail, photosUploaded;
    private CircleImageView userImage;
    /**
     * Empty-state view, made visible when the cache is empty offline, when the server returns no
     * images, or when the session is rejected.
     */
    private LinearLayout noImagesFound;
    /* Caching Data */
    private Gson cache_gson;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public MyPhotosFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the screen in a fixed order. Header views must be bound before getUserDetails writes
     * into them, and cache_gson must exist before the offline branch decodes with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myphotos, container, false);

        adView(view);

        // Created before the branch below because both the offline decode and the success callback
        // use it.
        cache_gson = new Gson();

        userImage = (CircleImageView) view.findViewById(R.id.userImage);
        userName = (TextView) view.findViewById(R.id.userName);
        userName.setTypeface(getFonts());
        userEmail = (TextView) view.findViewById(R.id.userEmail);
        userEmail.setTypeface(getFonts());
        photosUploaded = (TextView) view.findViewById(R.id.photosUploaded);
        photosUploaded.setTypeface(getFonts());
        // Fills only the image, name and email; the photo count is set later by the fetch.
        getUserDetails();

        noImagesFound = (LinearLayout) view.findViewById(R.id.noImagesFound);
        // Starts empty so that the size check in myPhotos_webService("fromStart") sees 0 and shows
        // the progress dialog on first load.
        myPhotos_list = new ArrayList<>();
        myPhotos_listView = (ListView) view.findViewById(R.id.myPhotos_listView);
        // Offline path: the list comes only from the cached JSON, and no request is made.
        if (!isNetworkConnectionAvailable()) {
            cacheString_pref_myPhotos = getString(CACHE_STRING_PREF_MYPHOTOS);
            // An empty stored string counts as "nothing cached": a toast and the empty state
            // appear, and no adapter is set on the ListView.
            if (cacheString_pref_myPhotos.equalsIgnoreCase("")) {
                toast(R.string.no_images_in_cache);
                noImagesFound.setVisibility(View.VISIBLE);
            } else {
                // The anonymous TypeToken subclass keeps the generic
                // ArrayList<My_Social_PhotosModel> type, so Gson builds model objects instead of
                // generic maps.
                Type MyType = new TypeToken<ArrayList<My_Social_PhotosModel>>() {
                }.getType();
                myPhotos_list.clear();
                // The cached list was saved after Collections.reverse, so it is already in display
                // order and needs no further reversal.
                myPhotos_list = cache_gson.fromJson(cacheString_pref_myPhotos, MyType);
                myPhotosAdapter = new MyPhotosAdapter(getActivity(), myPhotos_list);
                myPhotos_listView.setAdapter(myPhotosAdapter);
            }
        } else {
            // "fromStart" is the only tag that can show the progress dialog; the other callers
            // reload silently.
            myPhotos_webService("fromStart");
        }

        return view;
    }

    /**
     * Sets the MainActivity toolbar state on every resume. It also reloads the list when returning
     * from CommentsActivity, whose launch in the adapter set the "fromMyPhotos" flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("My Profile");
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).hideTopRightBtn();
        ((MainActivity) getActivity()).hideFloatingBtn();

        /* Boolean ----- After coming from CommentsActivity */
        if (getBoolean("fromMyPhotos")) {
            // The flag is cleared before the request, so only the first resume after the comments
            // screen triggers a reload.
            writeBoolean("fromMyPhotos", false);
            myPhotos_webService("fromComment");
        }
    }

    /**
     * Reads the stored "userImage", "userName" and "userEmail" strings into local variables. An
     * empty image string loads the drawer placeholder drawable directly; otherwise Picasso loads
     * the URL, showing that placeholder while loading and on error.
     */
    public void getUserDetails() {
        String userPhoto = getString("userImage");
        String user_name = getString("userName");
        String user_email = getString("userEmail");
        if (userPhoto.equalsIgnoreCase("")) {
            Picasso.with(getActivity()).load(R.drawable.drawer_place_holder).placeholder(R.drawable.drawer_place_holder).error(R.drawable.drawer_place_holder).into(userImage);
        } else {
            Picasso.with(getActivity()).load(userPhoto).placeholder(R.drawable.drawer_place_holder).error(R.drawable.drawer_place_holder).into(userImage);
        }
        userName.setText(user_name);
        userEmail.setText(user_email);
    }

    /**
     * Creates a smart banner AdView for the banner_ad_unit_id resource and adds it to the
     * R.id.adView container. The container is made visible only when onAdLoaded fires; a failed
     * load just logs the error code.
     */
    public void adView(View view) {
        AdView mAdView = new AdView(getActivity());
        // getString(int) here is the Fragment resource lookup, unlike the string-key
        // getString(String) calls used for stored values.
        String ad_Id = getString(R.string.banner_ad_unit_id);
        // Final so the anonymous AdListener can show the container once the ad arrives.
        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.adView);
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
            public void onAdFailedToLoad(int errorCode) {
                log("adLoaded", "adLoaded_failed" + errorCode);
            }
        });
    }

    /**
     * Overrides the MyFragment hook with no action; this fragment takes its results from Retrofit
     * callbacks.
     */
    @Override
    public void onTaskComplete(String result, String key) {

    }

    /**
     * Fetches the user's profile images and rebuilds the list. The from tag is "fromStart",
     * "fromComment", "fromLike" or "fromDelete". A status of "true" rebuilds the list, "false"
     * logs the user out, and any other status toasts the server message.
     */
    public void myPhotos_webService(final String from) {
        // A like or delete answered after the user left the screen reloads nothing.
        if (getActivity() == null) return;
        // A dialog is built on every call even when it is never shown; both callbacks still call
        // dismiss on it.
        myPhotos_dialog = new ProgressDialog(getActivity());
        myPhotos_dialog.setMessage("Please wait for few seconds...");
        myPhotos_dialog.setCanceledOnTouchOutside(false);
        // Any exception from show() is printed, and the request goes ahead regardless.
        try {
            if (from.equalsIgnoreCase("fromStart")) {
                if (myPhotos_list.size() == 0) {
                    myPhotos_dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new RestAdapter and gitApi proxy are built against StringUtils.NEW_BASE_URL on each
        // call.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(StringUtils.NEW_BASE_URL).build();
        gitApi git = restAdapter.create(gitApi.class);
        // The stored userId is sent in both the first and third argument positions, with sessionId
        // between them.
        git.user_profile(getString("userId"), getString("sessionId"), getString("userId"), new Callback<MyPhotos_RetroModel>() {
            @Override
            public void success(MyPhotos_RetroModel myPhotos_retroModel, Response response) {
                // Dismissed before the activity check, so the dialog closes even when the rest of
                // the answer is ignored.
                myPhotos_dialog.dismiss();
                // The user may have left the screen before the answer came.
                if (getActivity() == null) return;
                // Status values are compared without regard to case, so "TRUE" and "true" take the
                // same branch.
                if (myPhotos_retroModel.getStatus().equalsIgnoreCase("true")) {
                    log("url", response.getUrl());
                    // The list is cleared in place, so the old adapter, which shares this object,
                    // briefly sees an empty list until the new adapter is set.
                    myPhotos_list.clear();
                    String image_url;
                    // A response with zero images goes to the else branch below, which shows the
                    // empty state.
                    if (myPhotos_retroModel.getImages().size() > 0) {
                        noImagesFound.setVisibility(View.GONE);
                        // The count shown is the number of images in this response; for example, 7
                        // images give "Photos Uploaded: 7".
                        photosUploaded.setText("Photos Uploaded: " + myPhotos_retroModel.getImages().size());
                        for (int i = 0; i < myPhotos_retroModel.getImages().size(); i++) {
                            // A fresh comments list for each image, so no two models share one.
                            ArrayList<CommentsModel> comments_list = new ArrayList<>();
                            comments_list.clear();
                            // URLs that contain "imgur" are used as they are. Every other URL has
                            // each space replaced, so "my pic.jpg" becomes "my%20pic.jpg".
                            if (myPhotos_retroModel.getImages().get(i).getImageUrl().contains("imgur")) {
                                image_url = myPhotos_retroModel.getImages().get(i).getImageUrl();
                            } else {
                                if (myPhotos_retroModel.getImages().get(i).getImageUrl().contains(" ")) {
                                    image_url = myPhotos_retroModel.getImages().get(i).getImageUrl().replace(" ", "%20");
                                } else {
                                    image_url = myPhotos_retroModel.getImages().get(i).getImageUrl();
                                }
                            }
                            // Both branches build the same model. With no comments, the empty
                            // comments_list is passed and the comment count becomes the string
                            // "0".
                            if (myPhotos_retroModel.getImages().get(i).getImageComments().size() > 0) {
                                for (int j = 0; j < myPhotos_retroModel.getImages().get(i).getImageComments().size(); j++) {
                                    comments_list.add(new CommentsModel(myPhotos_retroModel.getImages().get(i).getImageComments().get(j).getCommentedUserId(),
                                            myPhotos_retroModel.getImages().get(i).getImageComments().get(j).getCommentedUserName(),
                                            myPhotos_retroModel.getImages().get(i).getImageComments().get(j).getCommentedUserImage(),
                                            myPhotos_retroModel.getImages().get(i).getImageComments().get(j).getCommentId(),
                                            myPhotos_retroModel.getImages().get(i).getImageComments().get(j).getCommentText(),
                                            myPhotos_retroModel.getImages().get(i).getImageComments().get(j).getCommentTimestamp()));
                                }
                                // The comment count is the comments size turned into a string, so
                                // 3 comments give "3". The response's current timestamp is stored
                                // in every model so that getView measures age against the server's
                                // time.
                                myPhotos_list.add(new My_Social_PhotosModel(
                                        myPhotos_retroModel.getImages().get(i).getImageId(),
                                        image_url,
                                        myPhotos_retroModel.getImages().get(i).getUserName(),
                                        myPhotos_retroModel.getImages().get(i).getUserImageUrl(),
                                        myPhotos_retroModel.getImages().get(i).getLikes(),
                                        "" + myPhotos_retroModel.getImages().get(i).getImageComments().size(),
                                        comments_list,
                                        myPhotos_retroModel.getImages().get(i).getTimestamp(),
                                        myPhotos_retroModel.getCurrentTimestamp(),
                                        myPhotos_retroModel.getImages().get(i).getLikebyme(),
                                        myPhotos_retroModel.getImages().get(i).getImageType()));
                            } else {
                                myPhotos_list.add(new My_Social_PhotosModel(
                                        myPhotos_retroModel.getImages().get(i).getImageId(),
                                        image_url,
                                        myPhotos_retroModel.getImages().get(i).getUserName(),
                                        myPhotos_retroModel.getImages().get(i).getUserImageUrl(),
                                        myPhotos_retroModel.getImages().get(i).getLikes(),
                                        "" + myPhotos_retroModel.getImages().get(i).getImageComments().size(),
                                        comments_list,
                                        myPhotos_retroModel.getImages().get(i).getTimestamp(),
                                        myPhotos_retroModel.getCurrentTimestamp(),
                                        myPhotos_retroModel.getImages().get(i).getLikebyme(),
                                        myPhotos_retroModel.getImages().get(i).getImageType()));
                            }
                        }
                        // Reverses the server order: [A, B, C] becomes rows [C, B, A]. The cache
                        // is written after this, so offline loads show the same order.
                        Collections.reverse(myPhotos_list);

                        /* Caching Data */
                        cacheString_pref_myPhotos = cache_gson.toJson(myPhotos_list);
                        // The cache is refreshed only here, so it always holds the most recent
                        // list that had at least one image.
                        MyFragment.writeString(CACHE_STRING_PREF_MYPHOTOS, cacheString_pref_myPhotos);

                        // A new adapter wraps the rebuilt list and takes the place of the previous
                        // one.
                        myPhotosAdapter = new MyPhotosAdapter(getActivity(), myPhotos_list);
                        myPhotos_listView.setAdapter(myPhotosAdapter);
                    } else {
                        // No images: the existing adapter, if any, is told the shared list is now
                        // empty, so its stale rows disappear. The cache is not rewritten here.
                        myPhotos_list.clear();
                        if (myPhotosAdapter != null) myPhotosAdapter.notifyDataSetChanged();
                        photosUploaded.setText("Photos Uploaded: 0");
                        noImagesFound.setVisibility(View.VISIBLE);
                    }
                } else if (myPhotos_retroModel.getStatus().equalsIgnoreCase("false")) {
                    log("url", response.getUrl());
                    ((MainActivity) getActivity()).userLogout_updateUi();
                    myPhotos_list.clear();
                    if (myPhotosAdapter != null) myPhotosAdapter.notifyDataSetChanged();
                    noImagesFound.setVisibility(View.VISIBLE);
                    toast(R.string.please_login);
                } else {
                    // Any other status only toasts the server's message and leaves the list as it
                    // was.
                    log("url", response.getUrl());
                    toast(myPhotos_retroModel.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network or parsing failure leaves the list and adapter unchanged; it logs the
                // URL, shows a connection error toast and closes the dialog.
                log("url", error.getUrl());
                toast(R.string.connection_error);
                myPhotos_dialog.dismiss();
            }
        });
    }

    /**
     * Row adapter for the photo list. It is a non-static inner class, so after a like or delete
     * succeeds it can call myPhotos_webService on the enclosing fragment. imagesList is the same
     * object as myPhotos_list.
     */
    private class MyPhotosAdapter extends MyBaseAdapter {

        Activity activity;
        ArrayList<My_Social_PhotosModel> imagesList;
        LayoutInflater inflater;
        /**
         * Attached to the activity window in the constructor; it plays a burst animation over the
         * like button when tapped.
         */
        private SmallBang smallBang;
        /* like photo */
        private ProgressDialog likePhoto_dialog;
        private ProgressDialog deletePhoto_dialog;
        /**
         * Pattern used to parse both the post timestamp and the server's current timestamp:
         * four-digit year and a 24-hour clock.
         */
        private String dateFormat = "yyyy-MM-dd HH:mm:ss";

        /* Constructor to get context from the context class */
        public MyPhotosAdapter(Activity context, ArrayList<My_Social_PhotosModel> imagesList_ar) {
            super(context);
            this.activity = context;
            this.imagesList = imagesList_ar;
            // Cached once here so getView can inflate rows without looking the service up again.
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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

        /**
         * Uses the holder pattern: a new row is inflated and bound once, with its holder kept as
         * the tag; a recycled row reuses that holder. Every icon, text, image and listener is set
         * again on each call, because a recycled row still shows the previous item. The listeners
         * capture the final position to find their item.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.row_myphotos_fragment, null);

                holder = new ViewHolder();

                holder.postLayout = (RelativeLayout) view.findViewById(R.id.postLayout);
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.userImage = (CircleImageView) view.findViewById(R.id.userImage);
                holder.userName = (TextView) view.findViewById(R.id.userName);
                holder.userName.setTypeface(getFonts());
                holder.likeBtn = (ImageView) view.findViewById(R.id.likeBtn);
                holder.totalLikes = (TextView) view.findViewById(R.id.totalLikes);
                holder.totalLikes.setTypeface(getFonts());
                holder.deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
                holder.timeText = (TextView) view.findViewById(R.id.time);
                holder.timeText.setTypeface(getFonts());
                holder.totalComments = (TextView) view.findViewById(R.id.totalComments);
                holder.totalComments.setTypeface(getFonts());
                holder.commentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
                holder.loaderView = (LoaderView) view.findViewById(R.id.loaderView);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Only the value 1 shows the liked icon; any other value shows the unliked one.
            if (imagesList.get(position).getLikeByMe() == 1) {
                holder.likeBtn.setImageResource(R.drawable.liked_icon);
            } else {
                holder.likeBtn.setImageResource(R.drawable.socialimage_like);
            }

            // Chooses the loading background by position, testing divisibility by 3 first. So 0, 3
            // and 12 get blue, 4 and 8 get green, and every other position, including 10, gets
            // red.
            if (position % 3 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_blue);
            } else if (position % 4 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_green);
            } else if (position % 5 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_red);
            } else {
                setImage(holder.image, position, R.drawable.image_bg_red);
            }

            // An empty avatar URL loads the placeholder drawable itself; otherwise the URL is
            // parsed and loaded with the same placeholder for loading and errors.
            if (imagesList.get(position).getUser_image_url().equalsIgnoreCase("")) {
                Picasso.with(activity.getApplicationContext()).load(R.drawable.socialuser_placeholder).placeholder(R.drawable.socialuser_placeholder).error(R.drawable.socialuser_placeholder).into(holder.userImage);
            } else {
                Picasso.with(activity.getApplicationContext()).load(Uri.parse(imagesList.get(position).getUser_image_url())).placeholder(R.drawable.socialuser_placeholder).error(R.drawable.socialuser_placeholder).into(holder.userImage);
            }
            // An empty user name is shown as "ME".
            if (!imagesList.get(position).getUser_name().equalsIgnoreCase("")) {
                holder.userName.setText(imagesList.get(position).getUser_name());
            } else {
                holder.userName.setText("ME");
            }
            // The singular form is used only when the count string is exactly "1"; "0" gives "0
            // Likes".
            if (imagesList.get(position).getTotalLikes().equalsIgnoreCase("1")) {
                holder.totalLikes.setText(imagesList.get(position).getTotalLikes() + " Like");
            } else {
                holder.totalLikes.setText(imagesList.get(position).getTotalLikes() + " Likes");
            }
            if (imagesList.get(position).getTotalComments().equalsIgnoreCase("1")) {
                holder.totalComments.setText(imagesList.get(position).getTotalComments() + " Comment");
            } else {
                holder.totalComments.setText(imagesList.get(position).getTotalComments() + " Comments");
            }
            // Sets the "fromMyPhotos" flag before opening CommentsActivity, so onResume reloads
            // the counts on return. It passes the comment count, the photo id and the photo's
            // comments list as a Serializable.
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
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
            // The relative age is the gap between the post time and the server time from the same
            // response, so the device clock plays no part.
            Date converted_postTime = StringUtils.ConvertToDate(imagesList.get(position).getTimeStamp(), dateFormat);
            Date converted_currentTime = StringUtils.ConvertToDate(imagesList.get(position).getCurrentTime(), dateFormat);
            String timeDiff = StringUtils.getFormattedRelativeTime(converted_postTime, converted_currentTime);
            log("timeDiff", timeDiff);
            holder.timeText.setText(timeDiff);

            // holder is not final, so a final copy is made for the anonymous like listener to use.
            final ViewHolder finalHolder = holder;
            holder.likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The animation plays at once, before the server answers; the icon changes
                    // only after the reload that follows a successful like.
                    smallBang.bang(finalHolder.likeBtn);
                    likePhoto_webService(imagesList.get(position).getPhoto_id());
                }
            });
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image type picks the viewer: "spherical" opens PanoWidgetActivity with
                    // the URL and "fromURL", and "plain" opens PhotoView2dActivity. Any other type
                    // does nothing when tapped.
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
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photo is deleted only after the user confirms in the dialog.
                    deletePhotoDialoag(imagesList.get(position).getPhoto_id());
                }
            });
            return view;
        }

        /**
         * Overrides the MyBaseAdapter hook with no action; likes and deletes report back through
         * Retrofit callbacks.
         */
        @Override
        public void onTaskComplete(String result, String key) {

        }

        /**
         * Loads the photo resized to 174 by 100 and center-cropped, showing the colour placeholder
         * chosen in getView while it loads.
         */
        public void setImage(ImageView image, final int position, int placeholder) {
            Picasso.with(activity.getApplicationContext()).load(Uri.parse(imagesList.get(position).getPhoto_url())).placeholder(placeholder).resize(174, 100).centerCrop().into(image);
        }

        /**
         * Fills header views from the values passed in, using the same rule as getUserDetails: an
         * empty photo string loads the drawer placeholder drawable, otherwise the URL. It also
         * sets the photo count text as given.
         */
        public void setUserDetails(final CircleImageView user_image, final TextView userName, final TextView userEmail, final TextView photosUploaded, final String userPhoto, final String user_name, final String user_email, final String photos_uploaded) {
            if (userPhoto.equalsIgnoreCase("")) {
                Picasso.with(MyPhotosFragment.this.getActivity()).load(R.drawable.drawer_place_holder).placeholder(R.drawable.drawer_place_holder).error(R.drawable.drawer_place_holder).into(user_image);
            } else {
                Picasso.with(MyPhotosFragment.this.getActivity()).load(userPhoto).placeholder(R.drawable.drawer_place_holder).error(R.drawable.drawer_place_holder).into(user_image);
            }
            userName.setText(user_name);
            userEmail.setText(user_email);
            photosUploaded.setText(photos_uploaded);
        }

        /**
         * Sends a like through gitApi.pushnotification with userId, sessionId and the image id,
         * showing a progress dialog. A "true" status reloads the list with "fromLike", which shows
         * no dialog, and the rebuilt models then supply the new like icon and count.
         */
        public void likePhoto_webService(final String image_id) {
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
                public void success(PhotoLike_RetroModel photoLike_retroModel, Response response) {
                    likePhoto_dialog.dismiss();
                    // Any other status only toasts the server message.
                    if (photoLike_retroModel.getStatus().equalsIgnoreCase("true")) {
                        log("url", response.getUrl());
                        myPhotos_webService("fromLike");
                    } else if (photoLike_retroModel.getStatus().equalsIgnoreCase("false")) {
                        // A "false" status logs out only when sessionStatus is also "false";
                        // otherwise nothing follows besides closing the dialog.
                        if (photoLike_retroModel.getSessionStatus().equalsIgnoreCase("false")) {
                            log("url", response.getUrl());
                            ((MainActivity) MyPhotosFragment.this.getActivity()).userLogout_updateUi();
                        }
                    } else {
                        log("url", response.getUrl());
                        toast(photoLike_retroModel.getMessage());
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
         * Sends a delete through gitApi.deleteimage with userId, sessionId and the image id. On
         * "true" it reloads with "fromDelete", which drops the photo and updates the count;
         * deleting the last photo leads to the empty-state branch.
         */
        public void deletePhoto_webService(final String image_id) {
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
                public void success(PhotoDelete_RetroModel Model, Response response) {
                    deletePhoto_dialog.dismiss();
                    if (Model.getStatus().equalsIgnoreCase("true")) {
                        log("url", response.getUrl());
                        myPhotos_webService("fromDelete");
                    } else if (Model.getStatus().equalsIgnoreCase("false")) {
                        // As with likes, a "false" status logs out only when sessionStatus is also
                        // "false".
                        if (Model.getSessionStatus().equalsIgnoreCase("false")) {
                            log("url", response.getUrl());
                            ((MainActivity) MyPhotosFragment.this.getActivity()).userLogout_updateUi();
                        }
                    } else {
                        log("url", response.getUrl());
                        toast(Model.getMessage());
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
         * Asks for confirmation first. "No", or cancelling with back, only closes the dialog;
         * "Yes" closes it and then sends the delete request.
         */
        private void deletePhotoDialoag(final String image_id) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Do you want to delete this photo?").setCancelable(true).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.dismiss();
                    deletePhoto_webService(image_id);
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Holds each row's child views, found once when the row is inflated, so recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            RelativeLayout postLayout;
            ImageView image;
            ImageView likeBtn;
            ImageView deleteBtn;
            TextView totalLikes;
            CircleImageView userImage;
            TextView userName;
            TextView timeText;
            TextView totalComments;
            LinearLayout commentLayout;
            LoaderView loaderView;
        }
    }
}
