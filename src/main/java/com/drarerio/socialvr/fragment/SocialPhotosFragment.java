/*
 * Shows a paged feed of users' photos from a REST service, with ad rows at list indexes 7, 14, 21
 * and so on, a photo-type filter, and like, comment, report, delete and share actions on each
 * photo. socialPhotos_webService loads the first page and replaces the list, and
 * socialPhotos_webService_loadMore appends the next page when the list is scrolled to its footer.
 * Both share the images_from and images_to window, the loadMoreItems gate and the footer progress
 * bar. After each page with photos, the whole list is stored as JSON in preferences, and
 * cacheImages shows that copy when the device is offline or the first load fails.
 * handleSignInResult takes the Google sign-in result, registers for GCM when needed and calls
 * signIn_webService, which stores the userId and sessionId that the feed and action requests send.
 */
package com.drarerio.socialvr.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyBaseAdapter;
import com.drarerio.socialvr.FrameUtils.MyFragment;
import com.drarerio.socialvr.FrameUtils.StringUtils;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.activities.AppUserProfileActivity;
import com.drarerio.socialvr.activities.CommentsActivity;
import com.drarerio.socialvr.activities.MainActivity;
import com.drarerio.socialvr.activities.PhotoView2dActivity;
import com.drarerio.socialvr.adapter.SpinnerAdapter;
import com.drarerio.socialvr.gitApi;
import com.drarerio.socialvr.model.CommentsModel;
import com.drarerio.socialvr.model.My_Social_PhotosModel;
import com.drarerio.socialvr.retrofitModelClass.PhotoDelete_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.PhotoLike_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.Report_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.SignIn_RetroModel;
import com.drarerio.socialvr.retrofitModelClass.SocialPhotos_RetroModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.vr.sdk.widgets.common.PanoWidgetActivity;
import com.loadindicators.adrianlesniak.library.LoaderView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.hanks.library.SmallBang;

/**
 * Implements MainActivity.TopRightBtn: once onResume stores this fragment as the activity's
 * topRightBtn, the activity's top-right filter icon opens the menu built in topRightBtn.
 */
public class SocialPhotosFragment extends MyFragment implements MainActivity.TopRightBtn {
    /**
     * Preference key set to true just before a row opens the comments screen or a photo viewer.
     */
    public static final String backToScreen = "backToScreen";
    /**
     * Preference key for the GCM registration id: registerInBackground writes it, and
     * signIn_webService sends its value with each sign-in request.
     */
    public static final String DEVICE_REGISTRATION_ID = "device_registration_id";
    /**
     * Preference key for the JSON of the full row list, ad rows included, written after every page
     * that has photos; cacheImages treats an empty value as no cache.
     */
    public static final String CACHE_STRING_PREF = "cache_string_pref";
    private View view;
    private ListView socialPhotos_listView;
    /**
     * Rows the adapter shows: photo rows, and ad rows whose isAd_Added is 1 and whose other fields
     * are empty. The adapter keeps a reference to this same list, so changes appear after
     * notifyDataSetChanged; cacheImages swaps in a new list and so needs a new adapter too.
     */
    private ArrayList<My_Social_PhotosModel> socialPhotos_list;
    private SocialPhotosAdapter socialPhotosAdapter;
    private LinearLayout noImagesFound;
    private TextView noImage_one, noImage_two;
    /**
     * Inclusive range of the next page sent to the server, starting at 0 to 19 for a 20-photo
     * page. Each loaded page moves both ends up by 20, a like may move them back by 20 to fetch
     * the last page again, and a filter choice resets them to 0 and 19.
     */
    private int images_from = 0, images_to = 19;
    private ProgressDialog pDialog;
    private GoogleCloudMessaging gcm;
    private String regid;
    private String google_userEmail, google_userName, google_userImage, googleId;
    /**
     * Gate for the scroll listener. It is set true only after a page suggests more photos exist,
     * and set false before each load-more request, on a filter choice, on empty pages and on
     * errors, so only one load-more runs at a time.
     */
    private boolean loadMoreItems = false;
    /**
     * Dialogs for the first-page load and for sign-in; each call makes a new one, and the
     * request's success and failure callbacks dismiss it.
     */
    private ProgressDialog socialPhotos_dialog, signIn_dialog;
    private ProgressBar loadMore_progressBar;
    private Gson cache_gson;
    /**
     * Filter sent with each feed request: empty for all photos, or "spherical" or "plain", the
     * same strings the adapter uses to pick a viewer.
     */
    private String image_type = "";
    /**
     * The JSON last written to or read from CACHE_STRING_PREF.
     */
    private String cacheString_pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the system adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.fragment_socialphotos, container, false);
        // Stores the current image_type, which is empty on a new fragment, so the first request
        // below reads the same value back from preferences.
        writeString("image_type", image_type);
        // One Gson instance both writes the cache after each page and reads it back in
        // cacheImages.
        cache_gson = new Gson();
        noImagesFound = (LinearLayout) view.findViewById(R.id.noImagesFound);
        noImage_one = (TextView) view.findViewById(R.id.noImage_one);
        noImage_one.setTypeface(getFonts());
        noImage_two = (TextView) view.findViewById(R.id.noImage_two);
        noImage_two.setTypeface(getFonts());
        socialPhotos_list = new ArrayList<>();
        socialPhotos_listView = (ListView) view.findViewById(R.id.socialPhotos_listView);


        // The progress bar is the list's only footer. It stays in the list but hidden until a
        // load-more starts, and is removed once a short page shows there is nothing more to fetch.
        loadMore_progressBar = new ProgressBar(getActivity().getApplicationContext());
        socialPhotos_listView.addFooterView(loadMore_progressBar);
        loadMore_progressBar.setVisibility(View.GONE);


        // Offline, the cached feed is shown and no request is made. The scroll listener checks
        // connectivity itself, so no paging happens offline. The adapter is set either way, so a
        // later filter choice online has one to fill.
        socialPhotosAdapter = new SocialPhotosAdapter(getActivity(), socialPhotos_list);
        socialPhotos_listView.setAdapter(socialPhotosAdapter);
        if (!isNetworkConnectionAvailable()) {
            cacheImages();
        } else {
            // "fromStart" makes socialPhotos_webService show its blocking progress dialog for the
            // first page.
            socialPhotos_webService("fromStart", getString("image_type"));


        }
        socialPhotos_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index one past the last visible row. totalItemCount counts the footer while it
                // is attached, so equality means the footer is on screen; for example, 17 plus 7
                // visible rows equals 24 for 23 rows plus the footer.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (isNetworkConnectionAvailable()) {
                    if ((lastVisibleItem == totalItemCount)) {
                        if (loadMoreItems) {
                            loadMore_progressBar.setVisibility(View.VISIBLE);
                            // onScroll fires repeatedly while the list moves, so the gate is
                            // cleared before the request to keep the same page from being
                            // requested twice; the response opens it again when more pages may
                            // follow.
                            loadMoreItems = false;
                            // An empty from makes the load-more append the next page without
                            // trimming, and it uses the field image_type, which holds the filter
                            // last chosen.
                            socialPhotos_webService_loadMore("", image_type);
                        }

                    }

                }

            }
        });


        return view;
    }

    /**
     * Runs on every return to this fragment, so the filter icon and this fragment's role as its
     * handler are restored after another screen has replaced them.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).showTopRightBtn(R.drawable.filter_icon);
        ((MainActivity) getActivity()).topRightBtn = this;
        ((MainActivity) getActivity()).showFloatingBtn();
    }

    /**
     * Fetches the page images_from..images_to for the given type and rebuilds the list from that
     * page alone. The progress dialog is shown only for "fromStart" and "fromMenu", so a
     * "fromLike" refresh runs without it. The image_type parameter shadows the field and is only
     * sent with the request.
     */
    public void socialPhotos_webService(String from, String image_type) {
        socialPhotos_dialog = new ProgressDialog(getActivity());
        socialPhotos_dialog.setMessage("Please wait for few seconds...");
        socialPhotos_dialog.setCanceledOnTouchOutside(false);
        // If showing the dialog fails, the error is printed and the request is still sent.
        try {
            if (from.equalsIgnoreCase("fromStart") || from.equalsIgnoreCase("fromMenu"))
                socialPhotos_dialog.show();


        } catch (Exception e) {
            e.printStackTrace();

        }
        // Each call builds a new RestAdapter and gitApi proxy against StringUtils.NEW_BASE_URL, as
        // every request in this class does.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(StringUtils.NEW_BASE_URL)
                .build();
        gitApi git = restAdapter.create(gitApi.class);
        // userId and sessionId are the preference values stored by signIn_webService, and the
        // range goes out as decimal strings, for example "0" and "19".
        git.socaiimages(getString("userId"), getString("sessionId"), Integer.toString(images_from), Integer.toString(images_to), image_type, new Callback<SocialPhotos_RetroModel>() {
            @Override
            public void success(SocialPhotos_RetroModel model, Response response) {
                // Retrofit delivers this callback on the main thread, so the dialog, the footer
                // and the list can be updated here directly.
                socialPhotos_dialog.dismiss();
                loadMore_progressBar.setVisibility(View.GONE);
                // "true" means a page was returned and "false" means the session is no longer
                // valid. Any other status only shows the server's message and leaves the list as
                // it is.
                if (model.getStatus().equalsIgnoreCase("true")) {

                    log("url", response.getUrl());
                    // The first page replaces everything, so a filter change or a "fromLike"
                    // refresh of the first page never leaves old rows behind.
                    socialPhotos_list.clear();

                    // Exactly 20 photos is a full page, so more may follow and the gate opens for
                    // the scroll listener. Fewer means the end has been reached and the footer is
                    // removed: with 13 photos the footer goes away and loadMoreItems is not set
                    // true here.
                    if (model.getImages().size() == 20) {
                        loadMoreItems = true;

                    } else if (model.getImages().size() < 20) {

                        socialPhotos_listView.removeFooterView(loadMore_progressBar);
                    }

                    // The window moves on before the emptiness check, so even an empty first page
                    // leaves it at 20 to 39 until a filter choice resets it.
                    images_from += 20;
                    images_to += 20;
                    if (model.getImages().size() > 0) {
                        noImagesFound.setVisibility(View.GONE);
                        socialPhotos_listView.setVisibility(View.VISIBLE);
                        try {
                            for (int imageIndex = 0; imageIndex < model.getImages().size(); imageIndex++) {
                                // Each photo gets a new comment list, so every row owns its own
                                // list, which is later passed to the comments screen.
                                final ArrayList<CommentsModel> comments_list = new ArrayList<>();
                                comments_list.clear();
                                String image_url;
                                // URLs containing "imgur" are used as they are, and other URLs
                                // have each space replaced by %20 so they parse as a URI for
                                // Picasso. A URL without spaces is unchanged either way.
                                if (model.getImages().get(imageIndex).getImageUrl().contains("imgur")) {
                                    image_url = model.getImages().get(imageIndex).getImageUrl();
                                } else if (model.getImages().get(imageIndex).getImageUrl().contains(" ")) {
                                    image_url = model.getImages().get(imageIndex).getImageUrl().replace(" ", "%20");
                                } else {
                                    image_url = model.getImages().get(imageIndex).getImageUrl();
                                }


                                // Each server comment is copied into a CommentsModel with the
                                // commenter's id, name and image, the comment id, the text and the
                                // timestamp.
                                if (model.getImages().get(imageIndex).getImageComments().size() > 0) {
                                    for (int j = 0; j < model.getImages().get(imageIndex).getImageComments().size(); j++) {
                                        comments_list.add(new CommentsModel(model.getImages().get(imageIndex).getImageComments().get(j).getCommentedUserId(), model.getImages().get(imageIndex).getImageComments().get(j).getCommentedUserName(), model.getImages().get(imageIndex).getImageComments().get(j).getCommentedUserImage(), model.getImages().get(imageIndex).getImageComments().get(j).getCommentId(), model.getImages().get(imageIndex).getImageComments().get(j).getCommentText(), model.getImages().get(imageIndex).getImageComments().get(j).getCommentTimestamp()));
                                    }

                                    // The comment count is passed as a string, so 3 comments gives
                                    // "3". The page's current server timestamp is stored in every
                                    // row so the adapter can measure each post's age against the
                                    // server clock, and the last argument 0 marks a photo row.
                                    populateImagesList(model.getImages().get(imageIndex).getIsOwner(), model.getImages().get(imageIndex).getImageId(), image_url, model.getImages().get(imageIndex).getUserId(), model.getImages().get(imageIndex).getUserName(), model.getImages().get(imageIndex).getUserImageUrl(), model.getImages().get(imageIndex).getLikes(), model.getImages().get(imageIndex).getImageComments().size() + "", comments_list, model.getImages().get(imageIndex).getTimestamp(), model.getCurrentTimestamp(), model.getImages().get(imageIndex).getLikebyme(), model.getImages().get(imageIndex).getImageType(), 0);
                                } else {
                                    populateImagesList(model.getImages().get(imageIndex).getIsOwner(), model.getImages().get(imageIndex).getImageId(), image_url, model.getImages().get(imageIndex).getUserId(), model.getImages().get(imageIndex).getUserName(), model.getImages().get(imageIndex).getUserImageUrl(), model.getImages().get(imageIndex).getLikes(), model.getImages().get(imageIndex).getImageComments().size() + "", comments_list, model.getImages().get(imageIndex).getTimestamp(), model.getCurrentTimestamp(), model.getImages().get(imageIndex).getLikebyme(), model.getImages().get(imageIndex).getImageType(), 0);
                                }

                                // Adds an ad row whenever a photo brings the list size to a
                                // multiple of 7. The seventh photo makes the size 7, so the ad
                                // lands at index 7; six more photos bring the size to 14 and the
                                // next ad lands at index 14. A full page of 20 photos therefore
                                // makes 23 rows.
                                if (socialPhotos_list.size() % 7 == 0) {

                                    populateImagesList(0, "", "", "", "", "", "", "", null, "", "", 0, "", 1);
                                }

                            }

                            // The whole list, ad rows included, is saved so cacheImages can show
                            // the same rows offline; each successful page overwrites the previous
                            // copy.
                            cacheString_pref = cache_gson.toJson(socialPhotos_list);
                            writeString(CACHE_STRING_PREF, cacheString_pref);


                        } catch (Exception e) {
                            // An error while building rows is printed, the rows already added
                            // stay, and the list is still refreshed below.
                            e.printStackTrace();
                        }
                        socialPhotosAdapter.notifyDataSetChanged();
                    } else {
                        // With no photos the gate stays closed, the footer is hidden, and the list
                        // is emptied so only the empty-state view is left to explain the result.
                        loadMoreItems = false;
                        loadMore_progressBar.setVisibility(View.GONE);
                        socialPhotos_list.clear();
                        socialPhotosAdapter.notifyDataSetChanged();
                        noImagesFound.setVisibility(View.VISIBLE);
                    }

                } else {
                    loadMoreItems = false;
                    loadMore_progressBar.setVisibility(View.GONE);
                    // On a rejected session the list is emptied, MainActivity switches its UI to
                    // the logged-out state, and the user is asked to log in.
                    if (model.getStatus().equalsIgnoreCase("false")) {
                        log("url", response.getUrl());
                        socialPhotos_list.clear();
                        socialPhotosAdapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).userLogout_updateUi();
                        noImagesFound.setVisibility(View.VISIBLE);
                        toast(R.string.please_login);

                    } else {
                        log("url", response.getUrl());
                        toast(model.getMessage());
                    }


                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The gate is closed so scrolling does not retry, and the rows from the last
                // successful load are shown in place of an empty screen.
                loadMoreItems = false;
                loadMore_progressBar.setVisibility(View.GONE);
                log("url", error.getUrl());
                toast(R.string.connection_error);
                socialPhotos_dialog.dismiss();
                // cacheImages replaces both the list and the adapter, so after a failed first load
                // the rows come from preferences.
                cacheImages();
            }
        });

    }

    /**
     * Fetches the page images_from..images_to and appends it, using the same ad rule as the first
     * page. The scroll listener calls it with "", and a like calls it with "fromLike" after moving
     * the window back one page, so the last page is fetched again. No dialog is shown; the footer
     * progress bar is the only sign that it is running.
     */
    public void socialPhotos_webService_loadMore(final String from, final String image_type) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(StringUtils.NEW_BASE_URL)
                .build();
        gitApi git = restAdapter.create(gitApi.class);
        git.socaiimages(getString("userId"), getString("sessionId"), Integer.toString(images_from), Integer.toString(images_to), image_type, new Callback<SocialPhotos_RetroModel>() {
            @Override
            public void success(SocialPhotos_RetroModel model, Response response) {
                // Any server reply hides the footer spinner; the footer itself stays attached
                // unless the reply shows that the end has been reached.
                loadMore_progressBar.setVisibility(View.GONE);
                if (model.getStatus().equalsIgnoreCase("true")) {

                    log("url", response.getUrl());


                    if (from.equalsIgnoreCase("fromLike")) {
                        // The page fetched again replaces the rows after the first images_from
                        // photos, counted with the ad row after every 7th row as they were added.
                        int rows = 0;
                        // With images_from 20, rows climbs to 7 and skips to 8 for the ad, then 14
                        // to 15 and 21 to 22, and ends at 23: the 20 photos and 3 ad rows of the
                        // first page.
                        for (int i = 0; i < images_from; i++) {
                            rows++;
                            if (rows % 7 == 0) {
                                rows++;
                            }
                        }
                        // Removing at index rows until the size equals rows drops the old copy of
                        // the last page, photos and ads alike; a list that is already that short
                        // is left as it is.
                        while (socialPhotos_list.size() > rows) {
                            socialPhotos_list.remove(rows);
                        }


                    }
                    if (model.getImages().size() > 0) {
                        noImagesFound.setVisibility(View.GONE);
                        // Each photo becomes a row as in socialPhotos_webService: the same URL
                        // handling, the same comment copying, and a photo-row flag of 0.
                        for (int i = 0; i < model.getImages().size(); i++) {
                            final ArrayList<CommentsModel> comments_list = new ArrayList<>();
                            comments_list.clear();
                            String image_url;
                            if (model.getImages().get(i).getImageUrl().contains("imgur")) {
                                image_url = model.getImages().get(i).getImageUrl();
                            } else if (model.getImages().get(i).getImageUrl().contains(" ")) {
                                image_url = model.getImages().get(i).getImageUrl().replace(" ", "%20");
                            } else {
                                image_url = model.getImages().get(i).getImageUrl();
                            }

                            if (model.getImages().get(i).getImageComments().size() > 0) {
                                for (int j = 0; j < model.getImages().get(i).getImageComments().size(); j++) {
                                    comments_list.add(new CommentsModel(model.getImages().get(i).getImageComments().get(j).getCommentedUserId(), model.getImages().get(i).getImageComments().get(j).getCommentedUserName(), model.getImages().get(i).getImageComments().get(j).getCommentedUserImage(), model.getImages().get(i).getImageComments().get(j).getCommentId(), model.getImages().get(i).getImageComments().get(j).getCommentText(), model.getImages().get(i).getImageComments().get(j).getCommentTimestamp()));
                                }

                            } else {
                                comments_list.clear();
                            }
                            populateImagesList(model.getImages().get(i).getIsOwner(), model.getImages().get(i).getImageId(), image_url, model.getImages().get(i).getUserId(), model.getImages().get(i).getUserName(), model.getImages().get(i).getUserImageUrl(), model.getImages().get(i).getLikes(), model.getImages().get(i).getImageComments().size() + "", comments_list, model.getImages().get(i).getTimestamp(), model.getCurrentTimestamp(), model.getImages().get(i).getLikebyme(), model.getImages().get(i).getImageType(), 0);
                            // The size check continues from the current list length, so across
                            // pages ads keep landing at indexes that are multiples of 7; after a
                            // 23-row first page the next ad lands at index 28.
                            if (socialPhotos_list.size() % 7 == 0) {
                                populateImagesList(0, "", "", "", "", "", "", "", null, "", "", 0, "", 1);
                            }
                        }

                        // Overwrites the cache with the whole list, earlier pages included.
                        cacheString_pref = cache_gson.toJson(socialPhotos_list);
                        writeString(CACHE_STRING_PREF, cacheString_pref);
                        socialPhotosAdapter.notifyDataSetChanged();

                        // Compares the row count, ad rows included, with images_to before the
                        // window moves. After a second full page the list has 46 rows (40 photos
                        // and 6 ads), which is more than 39, so the gate reopens; otherwise the
                        // footer is removed and paging ends.
                        if (socialPhotos_list.size() > images_to) {
                            loadMoreItems = true;
                        } else {
                            socialPhotos_listView.removeFooterView(loadMore_progressBar);
                        }
                        // Unlike the first-page method, the window moves only when photos arrived,
                        // so an empty reply leaves it in place.
                        images_from += 20;
                        images_to += 20;
                    } else {
                        // An empty page closes the gate, and since the footer is already hidden,
                        // the list simply ends.
                        loadMoreItems = false;
                        socialPhotosAdapter.notifyDataSetChanged();
                    }

                } else {
                    loadMoreItems = false;
                    loadMore_progressBar.setVisibility(View.GONE);
                    if (model.getStatus().equalsIgnoreCase("false")) {
                        log("url", response.getUrl());
                        socialPhotos_list.clear();
                        socialPhotosAdapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).userLogout_updateUi();
                        noImagesFound.setVisibility(View.VISIBLE);
                        toast(R.string.please_login);

                    } else {
                        log("url", response.getUrl());
                        toast(model.getMessage());
                    }


                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Closing the gate stops load-more after a failure; it opens again only when a
                // later load returns photos.
                loadMoreItems = false;
                log("url", error.getUrl());
                toast(R.string.connection_error);
                loadMore_progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Appends one row. Ad rows are added with isAd_Added 1, empty strings and a null comment list,
     * and the adapter shows them only as ad containers.
     */
    public void populateImagesList(int isOwner, String image_id, String image_url, String user_id, String user_name, String user_image_url, String totalLikes, String totalComments, ArrayList<CommentsModel> comments_list, String timestamp, String current_timestamp, int likeByMe, String imageType, int isAd_Added) {
        socialPhotos_list.add(new My_Social_PhotosModel(isOwner, image_id, image_url, user_id, user_name, user_image_url, totalLikes, totalComments, comments_list, timestamp, current_timestamp, likeByMe, imageType, isAd_Added));
    }

    /**
     * Builds the filter popup anchored at the tapped view; each choice reloads the feed from its
     * first page.
     */
    @Override
    public void topRightBtn(View view) {
        PopupMenu popupMenu_menuBtn = new PopupMenu(getActivity(), view);
        popupMenu_menuBtn.getMenuInflater().inflate(R.menu.popup_filter, popupMenu_menuBtn.getMenu());
        try {
            // PopupMenu does not show item icons by itself, so reflection finds its private field
            // named mPopup and calls setForceShowIcon(true) on it. If any step throws, the error
            // is printed and the menu shows without icons.
            Field[] fields = popupMenu_menuBtn.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu_menuBtn);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is set right after show; both run on the main thread, so it is in place
        // before any tap is handled.
        popupMenu_menuBtn.show();
        popupMenu_menuBtn.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.all:
                        // Every filter choice resets paging to 0..19, clears load-more, saves the
                        // type and re-attaches the footer if a short page took it off, before
                        // reloading with the progress dialog.
                        loadMoreItems = false;
                        image_type = "";
                        writeString("image_type", image_type);
                        images_from = 0;
                        images_to = 19;
                        if (socialPhotos_listView.getFooterViewsCount() == 0)
                            socialPhotos_listView.addFooterView(loadMore_progressBar);
                        socialPhotos_webService("fromMenu", image_type);
                        break;
                    // "spherical" and "plain" are the same strings the adapter checks to open the
                    // 360 viewer or the 2D viewer.
                    case R.id.spherical:
                        loadMoreItems = false;
                        image_type = "spherical";
                        writeString("image_type", image_type);
                        images_from = 0;
                        images_to = 19;
                        if (socialPhotos_listView.getFooterViewsCount() == 0)
                            socialPhotos_listView.addFooterView(loadMore_progressBar);
                        socialPhotos_webService("fromMenu", image_type);
                        break;

                    case R.id.plain:
                        loadMoreItems = false;
                        image_type = "plain";
                        writeString("image_type", image_type);
                        images_from = 0;
                        images_to = 19;
                        if (socialPhotos_listView.getFooterViewsCount() == 0)
                            socialPhotos_listView.addFooterView(loadMore_progressBar);
                        socialPhotos_webService("fromMenu", image_type);
                        break;

                }
                // Returning true marks every item click as handled, including ids that match no
                // case.
                return true;
            }
        });

    }

    /**
     * Shows the list cached under CACHE_STRING_PREF; with no cache it shows the empty-state view
     * and hides the list.
     */
    public void cacheImages() {
        cacheString_pref = getString(CACHE_STRING_PREF);
        if (cacheString_pref.equalsIgnoreCase("")) {
            toast(R.string.no_images_in_cache);
            noImagesFound.setVisibility(View.VISIBLE);
            socialPhotos_listView.setVisibility(View.GONE);

        } else {
            // The TypeToken keeps the ArrayList<My_Social_PhotosModel> element type, which Gson
            // needs to rebuild model objects rather than generic maps.
            Type cacheType = new TypeToken<ArrayList<My_Social_PhotosModel>>() {
            }.getType();
            socialPhotos_list.clear();
            // The field now points to a new list, so a new adapter is built over it. The old
            // adapter keeps the old, cleared list, and later pages are appended to this new one.
            socialPhotos_list = cache_gson.fromJson(cacheString_pref,
                    cacheType);
            socialPhotosAdapter = new SocialPhotosAdapter(getActivity(), socialPhotos_list);
            socialPhotos_listView.setAdapter(socialPhotosAdapter);
        }
    }

    /**
     * Builds the Google sign-in intent from MainActivity's shared GoogleApiClient and starts it
     * from the host activity.
     */
    public void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(MainActivity.mGoogleApiClient);
        // The request code must match the code checked in onActivityResult.
        getActivity().startActivityForResult(signInIntent, Premium360Fragment.RC_SIGN_IN);
    }

    /**
     * Only the sign-in request code is handled; other results are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Premium360Fragment.RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Copies the account's photo URL (empty when the account has none), display name, email and id
     * into fields, because the sign-in request may be sent later from registerInBackground's
     * onPostExecute. A failed sign-in is only logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        log("googleSignIn_result", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct.getPhotoUrl() == null) {
                google_userImage = "";
            } else {
                google_userImage = (acct.getPhotoUrl()).toString();
            }

            google_userName = acct.getDisplayName();
            google_userEmail = acct.getEmail();
            googleId = acct.getId();
            // Until a sign-in has succeeded (signIn_webService sets "registrationID"), a GCM id is
            // obtained first (the stored one, or a new registration), and the sign-in request follows.
            if (!getBoolean("registrationID")) {
                getGcmKey();
            } else {
                signIn_webService(googleId, google_userImage, google_userName, google_userEmail);
            }
        } else {
            log("googleSignIn_result", "not sign in");
        }
    }

    /**
     * Checks Google Play services, then either signs in at once with a stored, still-valid GCM id
     * or registers a new one in the background, and that registration signs in when it is done.
     * The returned regid may still be empty while registration runs, and no sign-in happens when
     * Play services are unavailable.
     */
    private String getGcmKey() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(getActivity().getApplicationContext());
            regid = getRegistrationId(getActivity().getApplicationContext());
            if (regid.isEmpty()) {
                registerInBackground();
            } else {
                signIn_webService(googleId, google_userImage, google_userName, google_userEmail);
            }
        } else {
            log("MainActivity.class", "No valid Google Play Services APK found.");
            toast("No valid Google Play Services APK found.");
        }

        return regid;
    }

    /**
     * Returns true only when Google Play services report SUCCESS. A problem the user can fix shows
     * Google's error dialog with request code 9000, and any other problem finishes the activity;
     * both cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 9000).show();
            } else {
                log("MainActivity.class", "This device is not supported.");
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the stored GCM id, or an empty string when none is stored or it was stored under a
     * different app versionCode, so an app update forces a new registration. A missing version
     * reads as Integer.MIN_VALUE and so does not match a real versionCode.
     */
    private String getRegistrationId(Context context) {
        final String PROPERTY_REG_ID = "registration_id";
        String registrationId = getString(PROPERTY_REG_ID);
        if (registrationId.isEmpty()) {
            log("MainActivity.class", "Registration not found.");
            return "";
        }
        int registeredVersion = MyFragment.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            log("MainActivity.class", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Reads this app's versionCode from the package manager; the checked lookup error is rethrown
     * unchecked, so the caller ends with a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Runs the blocking GCM registration on an AsyncTask. onPreExecute shows a non-cancelable
     * dialog on the main thread, doInBackground registers off it, and onPostExecute saves the id
     * and signs in. onPostExecute decides by the regid field that doInBackground sets, not by the
     * returned message.
     */
    private void registerInBackground() {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Creating Account");
                pDialog.setCancelable(false);
                pDialog.show();
            }

            @Override
            protected String doInBackground(Object... params) {
                String msg;
                try {
                    // gcm is normally set by getGcmKey; a new instance is made here if it is still
                    // null.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getActivity().getApplicationContext());
                    }
                    // register blocks on the network, which is why it runs in the background. If
                    // it throws, regid keeps the empty value it got from getRegistrationId, so
                    // onPostExecute takes its error branch.
                    regid = gcm.register(MainActivity.SENDER_ID);
                    log("register_id", regid);
                    msg = "Device registered, registration ID=" + regid;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Object msg) {
                // This runs on the main thread after registration. The id is saved under
                // DEVICE_REGISTRATION_ID, which signIn_webService reads when it builds its
                // request. A failed registration stores and sends nothing: the user is told, and
                // the next sign-in registers again.
                if (regid == null || regid.isEmpty()) {
                    pDialog.dismiss();
                    toast(R.string.connection_error);
                    return;
                }
                // Stores the id with the current versionCode under "registration_id" for
                // getRegistrationId's later check; the write below stores it again under
                // DEVICE_REGISTRATION_ID for the sign-in request.
                storeRegistrationId(getActivity().getApplicationContext(), regid);
                log("register_id", regid);
                MyFragment.writeString(DEVICE_REGISTRATION_ID, regid);
                signIn_webService(googleId, google_userImage, google_userName, google_userEmail);
                if (pDialog.isShowing())
                    pDialog.dismiss();

            }
        }.execute("");
    }

    /**
     * Saves the GCM id together with the versionCode it belongs to; getRegistrationId drops the id
     * once the versionCode differs.
     */
    private void storeRegistrationId(Context context, String regId) {
        int appVersion = getAppVersion(context);
        log("MainActivity.class", "Saving regId on app version " + appVersion);
        writeString("registration_id", regId);
        writeInt("appVersion", appVersion);
    }

    /**
     * Sends the Google account data, the platform "android", the stored GCM id, the ISO3 language
     * and country codes and a fixed app tag to the sign-in endpoint. On "true" it stores the state
     * the rest of the class reads: loggedIn gates likes, reports, deletes and profiles; userId and
     * sessionId go with the feed and action requests; and registrationID true lets the next
     * sign-in skip GCM setup. On "false" the saved profile fields are cleared and loggedIn is set
     * to false.
     */
    public void signIn_webService(final String google_id, final String userPhoto, final String user_name, final String user_email) {
        signIn_dialog = new ProgressDialog(getActivity());
        signIn_dialog.setMessage("Please wait for few seconds...");
        signIn_dialog.setCanceledOnTouchOutside(false);
        try {
            // If showing the dialog fails, the error is printed and the request is still sent.
            signIn_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(StringUtils.NEW_BASE_URL)
                .build();
        gitApi git = restAdapter.create(gitApi.class);
        // The GCM id is read from preferences, so when a stored id is reused, the value saved at
        // the earlier registration is sent.
        git.signin(user_email, user_name, userPhoto, "android", getString(DEVICE_REGISTRATION_ID), google_id, getUserLanguage(), getUserCountry(), "360vr_photos", new Callback<SignIn_RetroModel>() {
            @Override
            public void success(SignIn_RetroModel model, Response response) {
                signIn_dialog.dismiss();
                if (model.getStatus().equalsIgnoreCase("true")) {
                    log("url", response.getUrl());
                    toast(R.string.logged_in_successfully);
                    writeBoolean("loggedIn", true);
                    writeBoolean("registrationID", true);
                    writeString("userId", model.getUserId());
                    writeString("sessionId", model.getSessionId());
                    writeString("userImage", userPhoto);
                    writeString("userName", user_name);
                    writeString("userEmail", user_email);

                } else if (model.getStatus().equalsIgnoreCase("false")) {
                    writeBoolean("loggedIn", false);
                    writeString("googleID", "");
                    writeString("userImage", "");
                    writeString("userName", "");
                    writeString("userEmail", "");
                } else {
                    log("url", response.getUrl());
                    toast(model.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                log("url", error.getUrl());
                toast(R.string.connection_error);
                signIn_dialog.dismiss();
            }
        });

    }

    /**
     * Returns the three-letter ISO 639-2 code of the default locale's language, for example "eng"
     * for English, or an empty string when that value is null.
     */
    public String getUserLanguage() {
        String lang = "";
        if (Locale.getDefault().getISO3Language() != null) {
            lang = Locale.getDefault().getISO3Language();
        }
        return lang;
    }

    /**
     * Returns the default locale's country as a three-letter ISO 3166 code, for example "USA" for
     * the United States, or an empty string when that value is null.
     */
    public String getUserCountry() {
        String country = "";
        if (Locale.getDefault().getISO3Country() != null) {
            country = Locale.getDefault().getISO3Country();
        }
        return country;
    }

    /**
     * Empty override; this fragment does nothing with task results.
     */
    @Override
    public void onTaskComplete(String result, String key) {

    }

    /**
     * Renders each row as either a photo card or an ad container and handles the row's actions. As
     * an inner class it reads and changes the fragment's images_from, images_to and image_type and
     * calls its feed and sign-in methods. It keeps the list it is given, so the fragment's changes
     * to that list show here.
     */
    private class SocialPhotosAdapter extends MyBaseAdapter {
        LayoutInflater inflater;
        Activity activity;
        ArrayList<My_Social_PhotosModel> imagesList;
        private SmallBang smallBang;
        private ProgressDialog reportPhoto_dialog;
        private ProgressDialog deletePhoto_dialog;
        private String selected_reportIssue = "";
        private String reportDescription_text = "";

        /**
         * SmallBang is attached to the activity window so the like animation can be drawn over the
         * list.
         */
        public SocialPhotosAdapter(Activity activity, ArrayList<My_Social_PhotosModel> imagesList) {
            super(activity);
            this.activity = activity;
            this.imagesList = imagesList;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            smallBang = SmallBang.attach2Window(activity);
        }

        /**
         * Ad rows are counted too, so adapter positions match list indexes.
         */
        public int getCount() {
            return imagesList.size();
        }

        public Object getItem(int position) {
            return imagesList.get(position);
        }

        public long getItemId(int position) {
            return imagesList.size();
        }

        /**
         * Row views are recycled, so every bind sets each view's state again, including
         * visibility, the like icon and the listeners. The listeners capture this position and
         * read the row from imagesList when they fire.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new view gets its ViewHolder as its tag and its fonts set once; reused views skip
            // the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_socialphotos_fragment, null);
                holder = new ViewHolder();

                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.userImage = (ImageView) convertView.findViewById(R.id.userImage);
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.userName.setTypeface(getFonts());

                holder.likeBtn = (ImageView) convertView.findViewById(R.id.likeBtn);

                holder.totalLikes = (TextView) convertView.findViewById(R.id.totalLikes);
                holder.totalLikes.setTypeface(getFonts());
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.timeText.setTypeface(getFonts());
                holder.totalComments = (TextView) convertView.findViewById(R.id.totalComments);
                holder.totalComments.setTypeface(getFonts());
                holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
                holder.loaderView = (LoaderView) convertView.findViewById(R.id.loaderView);
                holder.shareBtn = (ImageView) convertView.findViewById(R.id.shareBtn);
                holder.moreBtn = (ImageView) convertView.findViewById(R.id.moreBtn);
                holder.adView = (LinearLayout) convertView.findViewById(R.id.adView);

                holder.rowLayout_socialPhotos = (RelativeLayout) convertView.findViewById(R.id.rowLayout_socialPhoto);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // Ad rows show only the ad container. The AdView is created the first time the
            // container is empty, so a reused view keeps its ad instead of stacking a second one.
            if (imagesList.get(position).getIsAd_added() == 1) {
                holder.adView.setVisibility(View.VISIBLE);
                holder.rowLayout_socialPhotos.setVisibility(View.GONE);
                if (holder.adView.getChildCount() == 0)
                    adView(convertView, holder.adView);

            } else if (imagesList.get(position).getIsAd_added() == 0) {
                // A photo row hides the ad container, which matters when the view was last used
                // for an ad.
                holder.adView.setVisibility(View.GONE);
                holder.rowLayout_socialPhotos.setVisibility(View.VISIBLE);

            }


            // The icon is set on every bind because a reused view may still show another row's
            // liked state.
            if (imagesList.get(position).getLikeByMe() == 1) {
                holder.likeBtn.setImageResource(R.drawable.liked_icon);
            } else {
                holder.likeBtn.setImageResource(R.drawable.socialimage_like);
            }

            // Picks the placeholder color by position: multiples of 3 get blue, other multiples of
            // 4 get green, and the rest get red. Position 12 is blue because 3 is checked first, 8
            // is green, and 10 and 7 are red.
            if (position % 3 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_blue);
            } else if (position % 4 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_green);
            } else if (position % 5 == 0) {
                setImage(holder.image, position, R.drawable.image_bg_red);
            } else {
                setImage(holder.image, position, R.drawable.image_bg_red);
            }
            // An empty user image URL loads the placeholder drawable directly instead of parsing
            // an empty URI.
            if (imagesList.get(position).getUser_image_url().equalsIgnoreCase("")) {
                Picasso.with(activity.getApplicationContext()).load(R.drawable.socialuser_placeholder).placeholder(R.drawable.socialuser_placeholder).error(R.drawable.socialuser_placeholder).into(holder.userImage);
            } else {
                Picasso.with(activity.getApplicationContext()).load(Uri.parse(imagesList.get(position).getUser_image_url())).placeholder(R.drawable.socialuser_placeholder).error(R.drawable.socialuser_placeholder).into(holder.userImage);


            }

            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserProfile(position);
                }

            });


            // Rows with no user name show "A User".
            if (!imagesList.get(position).getUser_name().equalsIgnoreCase("")) {
                holder.userName.setText(imagesList.get(position).getUser_name());
            } else {
                holder.userName.setText("A User");
            }

            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserProfile(position);
                }
            });
            // The singular is used only for exactly "1", so "0" shows "0 Likes"; comments below
            // follow the same rule.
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
            // Opens the comments screen with the row's comment count, its photo id, and its
            // comment list passed as a Serializable.
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    writeBoolean(backToScreen, true);
                    Bundle bundle = new Bundle();
                    bundle.putString("totalComments", imagesList.get(position).getTotalComments());
                    bundle.putString("photo_id", imagesList.get(position).getPhoto_id());
                    bundle.putSerializable("commentList", imagesList.get(position).getCommentsList());
                    startMyActivity(CommentsActivity.class, bundle);
                }
            });

            // Both times are parsed with the same pattern, and the age is measured against the
            // server time saved from the page response, not the device clock. Cached rows keep
            // that saved time, so offline they show each photo's age as of the fetch.
            Date converted_postTime = StringUtils.ConvertToDate(imagesList.get(position).getTimeStamp(), "yyyy-MM-dd HH:mm:ss");
            Date converted_currentTime = StringUtils.ConvertToDate(imagesList.get(position).getCurrentTime(), "yyyy-MM-dd HH:mm:ss");
            String timeDiff = StringUtils.getFormattedRelativeTime(converted_postTime, converted_currentTime);
            log("timeDiff", timeDiff);
            holder.timeText.setText(timeDiff);
            // Liking needs loggedIn. The icon and the model are marked liked before the request,
            // so a reused view keeps the liked state; a row that is already liked only shows a
            // toast.
            holder.likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBoolean("loggedIn")) {
                        if (imagesList.get(position).getLikeByMe() != 1) {
                            smallBang.bang(holder.likeBtn);
                            holder.likeBtn.setImageResource(R.drawable.liked_icon);
                            imagesList.get(position).setLikeByMe(1);
                            likePhoto_webService(imagesList.get(position).getPhoto_id());

                        } else {
                            toast(R.string.already_liked);
                        }

                    } else {
                        toast(R.string.login_required);
                    }

                }
            });


            // Opening a photo needs a network connection. Spherical rows go to PanoWidgetActivity
            // with the URL and "fromURL", plain rows go to PhotoView2dActivity, and any other type
            // opens nothing.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNetworkConnectionAvailable()) {
                        writeBoolean(backToScreen, true);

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

                    } else {
                        toast(R.string.no_network);
                    }

                }
            });
            holder.moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the row's menu: Delete is hidden when the row's isOwner is 0, and the
                    // same mPopup reflection as in topRightBtn forces icons to show.
                    PopupMenu popupMenu_menuBtn = new PopupMenu(getActivity(), holder.moreBtn);
                    popupMenu_menuBtn.getMenuInflater().inflate(R.menu.popup_more, popupMenu_menuBtn.getMenu());
                    if (imagesList.get(position).getIsOwner() == 0) {
                        popupMenu_menuBtn.getMenu().findItem(R.id.delete).setVisible(false);
                    }
                    try {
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
                        e.printStackTrace();
                    }
                    popupMenu_menuBtn.show();
                    popupMenu_menuBtn.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.report:
                                    // Reporting needs a login; without one, the sign-in prompt is
                                    // offered.
                                    if (getBoolean("loggedIn")) {
                                        report_dialog(imagesList.get(position).getPhoto_id());
                                    } else {
                                        signIn_dialog();
                                    }
                                    break;
                                case R.id.delete:
                                    // Deleting needs a login and isOwner 1, which leads to a
                                    // confirmation. isOwner 0 shows a snackbar message, and any
                                    // other value does nothing.
                                    if (getBoolean("loggedIn")) {
                                        if (imagesList.get(position).getIsOwner() == 1) {
                                            deletePhotoDialog(imagesList.get(position).getPhoto_id(), position);
                                        } else {
                                            if (imagesList.get(position).getIsOwner() == 0) {
                                                toastSnack(R.string.not_an_owner_of_photo);
                                            }

                                        }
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

            holder.shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share id is the last path segment of the photo URL, so "photos/abc.jpg"
                    // gives "abc.jpg". It is appended to the app's custom-scheme prefix in the
                    // message, next to the store page link built from MainActivity.PACKAGE_NAME.
                    String[] image_url_split = imagesList.get(position).getPhoto_url().split("/");
                    String image_id = image_url_split[image_url_split.length - 1];
                    log("image_id", image_id);

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/*");
                    String shareText = "Hi How are you?" + "\n\n" + "I found this awesome 360 Photo:\n360photos://socialphotos/" + image_id + "\n\nThis photo is part of this app:\nhttps://play.google.com/store/apps/details?id=" + MainActivity.PACKAGE_NAME;
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                    SocialPhotosFragment.this.startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }
            });
            return convertView;
        }

        @Override
        public void onTaskComplete(String result, String key) {

        }

        /**
         * Needs a login. The signed-in user's own rows call MainActivity.displayView(1), and other
         * users' rows open AppUserProfileActivity with their id, image URL and name.
         */
        public void openUserProfile(int position) {
            if (getBoolean("loggedIn")) {
                if (imagesList.get(position).getUser_id().equalsIgnoreCase(getString("userId"))) {
                    ((MainActivity) getActivity()).displayView(1);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", imagesList.get(position).getUser_id());
                    bundle.putString("user_image_url", imagesList.get(position).getUser_image_url());
                    bundle.putString("user_name", imagesList.get(position).getUser_name());
                    startMyActivity(AppUserProfileActivity.class, bundle);
                }
            } else {
                signIn_dialog();
            }
        }

        /**
         * Loads the row's photo URL with Picasso behind the given placeholder, resized to 174 by
         * 100 pixels and center-cropped; Picasso's centerCrop needs the resize before it.
         */
        public void setImage(ImageView imageView, int position, int drawable) {
            Picasso.with(activity.getApplicationContext()).load(Uri.parse(imagesList.get(position).getPhoto_url())).placeholder(drawable).resize(174, 100).centerCrop().into(imageView);
        }

        /**
         * Shows the report form for one photo. The spinner's choice goes into
         * selected_reportIssue, an adapter field that keeps the last choice until the spinner
         * reports a new one, and submitting needs both an issue and a description. The form stays
         * open while the request runs, and reportPhoto_webService closes it on any reply or
         * failure.
         */
        public void report_dialog(final String image_id) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Back can close the form, but a touch outside cannot, so a stray tap does not discard
            // it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_report);
            dialog.show();
            final Spinner reportIssue = (Spinner) dialog
                    .findViewById(R.id.reportIssue);
            final String[] reportIssue_types = getResources().getStringArray(R.array.report_issue);
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), reportIssue_types);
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
            final EditText reportDescription = (EditText) dialog
                    .findViewById(R.id.reportDescription);
            Button btnReportSubmit = (Button) dialog
                    .findViewById(R.id.btnReportSubmit);


            btnReportSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
         * Sends the like through the pushnotification endpoint. On "true" it fetches the last
         * loaded page again to show fresh counts. With images_from 20 only the first page is
         * loaded, so the window goes back to 0..19 and socialPhotos_webService rebuilds the list.
         * With images_from 40 the window goes back to 20..39, and the load-more trims and replaces
         * that page. With images_from 0 nothing is reloaded.
         */
        public void likePhoto_webService(final String image_id) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(StringUtils.NEW_BASE_URL)
                    .build();
            gitApi git = restAdapter.create(gitApi.class);
            git.pushnotification(getString("userId"), getString("sessionId"), image_id, new Callback<PhotoLike_RetroModel>() {
                @Override
                public void success(PhotoLike_RetroModel model, Response response) {
                    if (model.getStatus().equalsIgnoreCase("true")) {
                        log("url", response.getUrl());
                        toast(R.string.photo_like);
                        if (images_from == 20) {
                            images_from = images_from - 20;
                            images_to = images_to - 20;
                            socialPhotos_webService("fromLike", image_type);
                        } else if (images_from > 20) {
                            images_from = images_from - 20;
                            images_to = images_to - 20;
                            socialPhotos_webService_loadMore("fromLike", image_type);
                        }

                    } else if (model.getStatus().equalsIgnoreCase("false")) {

                        // Only an invalid session logs the user out; other "false" replies change
                        // nothing.
                        if (model.getSessionStatus().equalsIgnoreCase("false")) {
                            log("url", response.getUrl());
                            ((MainActivity) getActivity()).userLogout_updateUi();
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

                }
            });
        }

        /**
         * Deletes the photo on the server. On "true" it removes the row at pos, the position
         * captured when the row was bound, and refreshes the list.
         */
        public void deletePhoto_webService(String image_id, final int pos) {
            deletePhoto_dialog = new ProgressDialog(activity);
            deletePhoto_dialog.setMessage("Please wait for few seconds...");
            deletePhoto_dialog.setCanceledOnTouchOutside(false);
            try {
                deletePhoto_dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(StringUtils.NEW_BASE_URL)
                    .build();
            gitApi git = restAdapter.create(gitApi.class);
            git.deleteimage(getString("userId"), getString("sessionId"), image_id, new Callback<PhotoDelete_RetroModel>() {
                @Override
                public void success(PhotoDelete_RetroModel model, Response response) {
                    deletePhoto_dialog.dismiss();
                    if (model.getStatus().equalsIgnoreCase("true")) {
                        log("url", response.getUrl());
                        imagesList.remove(pos);
                        notifyDataSetChanged();
                    } else if (model.getStatus().equalsIgnoreCase("false")) {

                        // Only an invalid session logs the user out; other "false" replies change
                        // nothing.
                        if (model.getSessionStatus().equalsIgnoreCase("false")) {
                            log("url", response.getUrl());
                            ((MainActivity) getActivity()).userLogout_updateUi();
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
         * Asks for confirmation before deleting: No only closes the dialog, and Yes closes it and
         * sends the delete request.
         */
        private void deletePhotoDialog(final String image_id, final int pos) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Do you want to delete this photo?")
                    .setCancelable(true)
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                            deletePhoto_webService(image_id, pos);
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Creates a smart-banner AdView with the social-list ad unit id and adds it to the row's
         * ad container; the id and size are set before loadAd, which needs both. A loaded ad shows
         * the container and a failed one hides it. Because the container now has a child, a reused
         * row does not request another ad.
         */
        public void adView(View view, final LinearLayout adView) {
            AdView mAdView = new AdView(getActivity());
            String ad_Id = getActivity().getString(R.string.banner_ad_unit_id_social_list);
            AdSize adSize = AdSize.SMART_BANNER;
            final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.adView);
            linearLayout.addView(mAdView);
            mAdView.setAdUnitId(ad_Id);
            mAdView.setAdSize(adSize);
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
                    // Code to be executed when an ad request fails.

                    log("adLoaded", "adLoaded_failed" + errorCode);
                    adView.setVisibility(View.GONE);


                }

            });

        }

        /**
         * Sends the photo id, the issue type and the description, and every outcome dismisses both
         * the progress dialog and the report form. "false" is treated as a lost session:
         * MainActivity shows the logged-out state and the user is asked to log in.
         */
        public void reportPhoto_webService(String image_id, String report_type, String report_description, final Dialog reportDialog) {
            reportPhoto_dialog = new ProgressDialog(getActivity());
            reportPhoto_dialog.setMessage("Please wait for few seconds...");
            reportPhoto_dialog.setCanceledOnTouchOutside(false);
            try {
                reportPhoto_dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(StringUtils.NEW_BASE_URL)
                    .build();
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
                        ((MainActivity) getActivity()).userLogout_updateUi();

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
         * Shown by the report menu item and by openUserProfile when loggedIn is false; Cancel only
         * closes it.
         */
        public void signIn_dialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Sign In");
            builder.setMessage("Please sign in to continue.\nDo you want to Sign In?")
                    .setCancelable(true)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    })
                    .setPositiveButton("Sign In", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // This starts the Google sign-in flow, and the result is handled with
                            // request code RC_SIGN_IN.
                            signIn();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Views of one row, kept as the row view's tag so recycled rows skip the lookups.
         */
        class ViewHolder {
            RelativeLayout rowLayout_socialPhotos;
            ImageView image, likeBtn, userImage, shareBtn, moreBtn;
            TextView userName, totalLikes, totalComments, timeText;
            LoaderView loaderView;
            LinearLayout commentLayout, adView;


        }


    }
}
