/*
 * Shows one notification in detail: the posted image, the user's name and picture, a like count
 * and how long ago the post was made. All post data arrives as string extras on the launching
 * intent. The two timestamps are parsed and turned into relative text by StringUtils. The user's
 * name and picture come from values read through the inherited getString(String) helper. A banner
 * ad is set up first, as in the gallery screen.
 */
package com.drarerio.socialvr.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyActivity;
import com.drarerio.socialvr.FrameUtils.StringUtils;
import com.drarerio.socialvr.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

public class NotificationActivity extends MyActivity {

    private Toolbar toolbar;
    private TextView title;
    private ImageView leftBtn;
    private Bundle bundle;

    private CircleImageView userImage;
    private ImageView image;
    private TextView userName_tv, time_tv, totalLikes;

    /**
     * Raw string extras from the intent, used as given with no parsing except the two timestamps.
     */
    private String image_url, user_name, total_likes, upload_timestamp, current_timestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        adView();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.textTitle);
        title.setText("Notification");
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

        // The screen relies on the intent supplying all five extras; they are used below with no
        // further checks.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            image_url = bundle.getString("notification_image_url");
            user_name = bundle.getString("notification_user_name");
            total_likes = bundle.getString("notification_total_likes");
            upload_timestamp = bundle.getString("notification_upload_timestamp");
            current_timestamp = bundle.getString("notification_current_timestamp");
        }

        // Both timestamps must match the pattern "yyyy-MM-dd HH:mm:ss". The relative time is the
        // upload time measured against the current time that was also passed in, not the device
        // clock.
        Date converted_postTime = StringUtils.ConvertToDate(upload_timestamp, "yyyy-MM-dd HH:mm:ss");
        Date converted_currentTime = StringUtils.ConvertToDate(current_timestamp, "yyyy-MM-dd HH:mm:ss");
        String timeDiff = StringUtils.getFormattedRelativeTime(converted_postTime, converted_currentTime);
        log("timeDiff", timeDiff);

        userImage = (CircleImageView) findViewById(R.id.userImage);
        userName_tv = (TextView) findViewById(R.id.userName);
        image = (ImageView) findViewById(R.id.image);
        totalLikes = (TextView) findViewById(R.id.totalLikes);
        time_tv = (TextView) findViewById(R.id.time);
        userName_tv.setText(getString("userName"));

        userName_tv.setTypeface(getFonts());
        time_tv.setTypeface(getFonts());
        totalLikes.setTypeface(getFonts());

        time_tv.setText(timeDiff);
        // Chooses singular or plural by the string value: "1" gives "1 Like", while "0" or "12"
        // give "0 Likes" and "12 Likes".
        if (total_likes.equalsIgnoreCase("1")) {
            totalLikes.setText(total_likes + " Like");
        } else {
            totalLikes.setText(total_likes + " Likes");
        }
        // The post image is resized to 174 by 100 and center-cropped, with a blue placeholder
        // shown while it loads.
        Picasso.with(getApplicationContext()).load(Uri.parse(image_url)).placeholder(R.drawable.image_bg_blue).resize(174, 100).centerCrop().into(image);

        // An empty stored image value means there is no picture, so the placeholder drawable
        // itself is loaded. Otherwise the stored value is parsed as a URI, with the placeholder
        // used both while loading and on error.
        if (getString("userImage").equalsIgnoreCase("")) {

            Picasso.with(getApplicationContext()).load(R.drawable.socialuser_placeholder).placeholder(R.drawable.socialuser_placeholder).error(R.drawable.socialuser_placeholder).into(userImage);

        } else {
            Picasso.with(getApplicationContext()).load(Uri.parse(getString("userImage"))).placeholder(R.drawable.socialuser_placeholder).error(R.drawable.socialuser_placeholder).into(userImage);
        }

    }

    /**
     * Same banner setup as in the gallery screen: the ad container becomes visible only after an
     * ad loads.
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

    @Override
    public void onTaskComplete(String response, String from) {
    }
}
