/*
 * Main screen: it swaps the content fragments into container_body and owns the toolbar, drawer and
 * floating upload button, which the fragments drive through the public title and show/hide
 * methods. It also configures Google sign-in with the email scope, auto-managed by this activity,
 * and keeps the resulting client in a static field. Login state lives in preferences (userId,
 * sessionId, userName, userImage and more); the drawer header reads it and userLogout_updateUi
 * clears it. The server logout runs asynchronously through Retrofit and updates the screen in its
 * callback.
 */
package com.drarerio.socialvr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyActivity;
import com.drarerio.socialvr.FrameUtils.StringUtils;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.fragment.HomeFragment;
import com.drarerio.socialvr.fragment.MyFavoritesPhoto;
import com.drarerio.socialvr.fragment.MyPhotosFragment;
import com.drarerio.socialvr.fragment.Premium360Fragment;
import com.drarerio.socialvr.fragment.SocialPhotosFragment;
import com.drarerio.socialvr.gitApi;
import com.drarerio.socialvr.retrofitModelClass.Logout_RetroModel;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The launcher: a toolbar shared by the screens it hosts, a navigation drawer and an upload
 * button. Screens register themselves in topRightBtn to hear the toolbar's top-right button.
 */
public class MainActivity extends MyActivity implements GoogleApiClient.OnConnectionFailedListener {

    public static final String PACKAGE_NAME = "com.drarerio.socialvr";
    // The GCM sender id (project number) the app registers with; set for the deployment.
    public static final String SENDER_ID = "000000000000";
    /**
     * Replaced in each onCreate, so after the activity is recreated it refers to the newest
     * instance's client.
     */
    public static GoogleApiClient mGoogleApiClient;

    /** Drawer rows, in displayView's positions. */
    private static final String[] drawerTitles = {"Home", "My Profile", "Premium 360", "My Favourites", "Gallery", "Logout"};

    public interface TopRightBtn {
        void topRightBtn(View view);
    }

    /**
     * Set by whichever hosted screen uses the right-hand toolbar button; the click handler calls
     * it directly, so it must be assigned before that button is shown.
     */
    public TopRightBtn topRightBtn;

    private Toolbar toolbar;
    private TextView title;
    private ImageView leftBtn, rightBtn, floatingBtn;
    private DrawerLayout drawerLayout;
    private LinearLayout drawerView, drawerHeader;
    private CircleImageView drawerUserImage;
    private TextView drawerUserName;
    private ListView drawerList;
    private GoogleSignInOptions gso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // enableAutoManage connects the client in onStart, disconnects it in onStop, and sends
        // unresolvable connection errors to onConnectionFailed; it may be called only once per
        // activity instance, which is why the client is built in onCreate.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.textTitle);
        // Every text view that shows user-facing titles takes getFonts() so the typeface can be
        // changed in one place.
        title.setTypeface(getFonts());

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerView = (LinearLayout) findViewById(R.id.drawerView);

        leftBtn = (ImageView) toolbar.findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(drawerView);
            }
        });

        rightBtn = (ImageView) toolbar.findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the registered screen; MainActivity itself does nothing on this
                // click.
                topRightBtn.topRightBtn(v);
            }
        });

        floatingBtn = (ImageView) findViewById(R.id.floatingBtn);
        floatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button always opens PhoneMediaActivity, whatever screen is showing.
                startActivity(new Intent(MainActivity.this, PhoneMediaActivity.class));
            }
        });

        drawerUserImage = (CircleImageView) findViewById(R.id.drawerUserImage);
        drawerUserName = (TextView) findViewById(R.id.drawerUserName);
        drawerUserName.setTypeface(getFonts());
        drawerHeader = (LinearLayout) findViewById(R.id.drawerHeader);
        drawerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer closes first so it is not left open behind the profile screen when
                // the user comes back.
                drawerLayout.closeDrawer(drawerView);
                Bundle bundle = new Bundle();
                // The profile screen gets the signed-in user's id, picture URL and name from
                // preferences; all three are empty strings when nobody is signed in.
                bundle.putString("user_id", getString("userId"));
                bundle.putString("user_image_url", getString("userImage"));
                bundle.putString("user_name", getString("userName"));
                startMyActivity(MyProfileActivity.class, bundle);
            }
        });
        // Fills the header once at start-up; the drawer listener below refreshes it later.
        setUserDetails();
        // Sign-in happens inside the feed, so the header is read again whenever the drawer opens.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                setUserDetails();
            }
        });

        drawerList = (ListView) findViewById(R.id.drawerList);
        // List positions match the branches of displayView one to one.
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, drawerTitles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(drawerView);
                displayView(position);
            }
        });

        // Runs only on a fresh start: after rotation or a process restore, the fragment manager
        // recreates the fragment that was showing, and adding Home again would replace it.
        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    /**
     * 0 Home, 1 My Profile, 2 Premium 360, 3 My Favourites replace the screen; 4 opens the
     * gallery and 5 logs out.
     */
    public void displayView(int position) {
        // fragment stays null for the gallery, for logout and for any out-of-range position, so
        // the current screen stays in place in those cases.
        Fragment fragment = null;
        if (position == 0) {
            fragment = new HomeFragment();
        } else if (position == 1) {
            fragment = new MyPhotosFragment();
        } else if (position == 2) {
            fragment = new Premium360Fragment();
        } else if (position == 3) {
            fragment = new MyFavoritesPhoto();
        } else if (position == 4) {
            startActivity(new Intent(MainActivity.this, GalleryActivity.class));
        } else if (position == 5) {
            logout_webService();
        }
        if (fragment != null) {
            // replace removes whatever fragment was in container_body. The transaction is not
            // added to the back stack, so Back leaves the activity instead of returning to the
            // previous screen.
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
        }
    }

    /**
     * Only the text view inside the custom toolbar changes; the support action bar's own title is
     * not used.
     */
    public void setActionBarTitle(String titleText) {
        title.setText(titleText);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void showTopRightBtn(int drawable) {
        rightBtn.setImageResource(drawable);
        rightBtn.setVisibility(View.VISIBLE);
    }

    public void hideTopRightBtn() {
        rightBtn.setVisibility(View.GONE);
    }

    public void showFloatingBtn() {
        floatingBtn.setVisibility(View.VISIBLE);
    }

    public void hideFloatingBtn() {
        floatingBtn.setVisibility(View.GONE);
    }

    /**
     * The drawer header shows the signed-in user's picture and name, or the placeholder.
     */
    public void setUserDetails() {
        String userPhoto = getString("userImage");
        // getString falls back to "" for a missing key, so this test covers both "never signed in"
        // and "logged out".
        if (userPhoto.equalsIgnoreCase("")) {
            Picasso.with(this).load(R.drawable.drawer_place_holder).into(drawerUserImage);
        } else {
            // placeholder shows while the picture loads, and error keeps the same image if the URL
            // fails.
            Picasso.with(this).load(userPhoto).placeholder(R.drawable.drawer_place_holder).error(R.drawable.drawer_place_holder).into(drawerUserImage);
        }
        // An empty name leaves the header text blank.
        drawerUserName.setText(getString("userName"));
    }

    /**
     * Clears the stored login, as the expired-session paths do, and resets the drawer header.
     */
    public void userLogout_updateUi() {
        // Every login key is set to "" and loggedIn to false, so later reads return exactly what a
        // user who never signed in would see.
        writeString("userId", "");
        writeString("sessionId", "");
        writeString("userName", "");
        writeString("userEmail", "");
        writeString("userImage", "");
        writeString("googleID", "");
        writeBoolean("loggedIn", false);
        setUserDetails();
    }

    public void logout_webService() {
        // A new RestAdapter is built for each call with no converter set, so Retrofit's default
        // Gson converter maps the reply onto Logout_RetroModel.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(StringUtils.NEW_BASE_URL)
                .build();
        gitApi git = restAdapter.create(gitApi.class);
        // Sends the stored user and session ids. On Android, Retrofit runs the callback on the
        // main thread, so it can update views and show toasts directly.
        git.logout(getString("userId"), getString("sessionId"), new Callback<Logout_RetroModel>() {
            @Override
            public void success(Logout_RetroModel model, Response response) {
                // Logs the requested URL under the tag "url" for debugging.
                log("url", response.getUrl());
                // status decides the path. "true" clears the local login and confirms. "false"
                // clears it only when session_status is also "false", with no toast, and does
                // nothing visible while the session is still live. Any other word shows the
                // server's message.
                if (model.getStatus().equalsIgnoreCase("true")) {
                    userLogout_updateUi();
                    toast("Logged out successfully");
                } else if (model.getStatus().equalsIgnoreCase("false")) {
                    // A session the server no longer knows is logged out the same way.
                    if (model.getSessionStatus().equalsIgnoreCase("false")) {
                        userLogout_updateUi();
                    }
                } else {
                    toast(model.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network errors and HTTP error replies both arrive here, and the local login is
                // kept.
                log("url", error.getUrl());
                toast(R.string.connection_error);
            }
        });
    }

    /**
     * Google sign-in (RC_SIGN_IN) is started on this activity by the feed, so its answer is handed
     * to the SocialPhotosFragment on screen inside HomeFragment: the last one added to its
     * frameLayout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so fragments that started a request through the fragment manager still
        // get their results; the forwarding below covers sign-in that was started on this activity
        // directly.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Premium360Fragment.RC_SIGN_IN) {
            // Forwarding only happens when Home is the screen in container_body; on any other
            // screen the sign-in result is dropped here.
            Fragment home = getSupportFragmentManager().findFragmentById(R.id.container_body);
            if (home instanceof HomeFragment) {
                // findFragmentById returns the fragment most recently added to frameLayout, and
                // the instanceof test skips forwarding when another child, or none, is showing.
                Fragment photos = home.getChildFragmentManager().findFragmentById(R.id.frameLayout);
                if (photos instanceof SocialPhotosFragment) {
                    photos.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure is only logged, with the ConnectionResult's text; no retry or message is
        // shown.
        log("onConnectionFailed", connectionResult);
    }

    /**
     * Nothing runs in this activity when a task completes.
     */
    @Override
    public void onTaskComplete(String result, String key) {

    }
}
