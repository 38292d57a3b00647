/*
 * Lists the user's favourite 360 photos from stored values and lets each one be opened, unmarked
 * or shared. onCreateView adds a banner ad, scans fixed slots for stored image paths, and fills a
 * list that the inner adapter holds by reference, so changes made in the adapter alter what the
 * item click handler reads by position. Tapping a row passes the path to PanoWidgetActivity;
 * tapping the like icon plays a burst animation, then drops the row and overwrites both stored
 * keys for that image. Sharing sends a text message built from the file name.
 */
package com.drarerio.socialvr.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarerio.socialvr.FrameUtils.MyBaseAdapter;
import com.drarerio.socialvr.FrameUtils.MyFragment;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.activities.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.vr.sdk.widgets.common.PanoWidgetActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import xyz.hanks.library.SmallBang;
import xyz.hanks.library.SmallBangListener;

public class MyFavoritesPhoto extends MyFragment {

    private View view;
    private ListView imagesListView;
    private ImagesAdapter adapter;
    private ArrayList<String> imagesList;
    private LinearLayout noImagesFound;


    @Override
    public void onTaskComplete(String result, String key) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_my_favorites_photo, container, false);

        // The ad container is filled before the list; it is made visible only in onAdLoaded.
        adView(view);

        noImagesFound = (LinearLayout) view.findViewById(R.id.noImagesFound);
        imagesList = new ArrayList<String>();
        // The adapter keeps this same list, so paths added below appear after notifyDataSetChanged
        // without a new adapter.
        adapter = new ImagesAdapter(getActivity(), imagesList);
        imagesListView = (ListView) view.findViewById(R.id.imagesList);
        imagesListView.setAdapter(adapter);

        // Slots image_1.jpg through image_23.jpg are checked in order. A slot counts only when its
        // stored value is non-empty and its favourite is not unmarked, and that value is the path
        // added to the list.
        int counter = 23;

        for (int k = 1; k <= counter; k++) {

            // For k = 5 the slot counts when image_5.jpg holds a path and image_5.jpg_fav is
            // anything other than un_mark in any letter case.
            if (!getString("image_" + k + ".jpg").equals("") && !getString("image_" + k + ".jpg_fav").equalsIgnoreCase("un_mark")) {

                // Hidden as soon as one slot matches; the check after the loop shows it again only
                // when none did.
                noImagesFound.setVisibility(View.GONE);
                log("imagePath", getString("image_" + k + ".jpg"));

                imagesList.add(getString("image_" + k + ".jpg"));
                adapter.notifyDataSetChanged();

            }

        }


        // When all 23 slots are empty or unmarked, the placeholder layout is shown in place of
        // rows.
        if (imagesList.size() == 0) {

            noImagesFound.setVisibility(View.VISIBLE);

        }


        imagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked path travels under imageName, with from set to fromList, for the
                // viewer to read.
                Bundle bundle = new Bundle();
                bundle.putString("imageName", imagesList.get(position));
                bundle.putString("from", "fromList");
                startMyActivity(PanoWidgetActivity.class, bundle);


            }
        });

        return view;

    }

    /**
     * Draws one row per stored path and handles the like and share buttons, writing back to the
     * same stored keys the fragment scans.
     */
    private class ImagesAdapter extends MyBaseAdapter {

        Activity activity;
        LayoutInflater inflater;
        ArrayList<String> imagesList;
        SmallBang smallBang;

        public ImagesAdapter(Activity activity, ArrayList<String> imagesList) {
            super(activity);

            this.activity = activity;
            this.imagesList = imagesList;
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // One SmallBang overlay is attached to the activity's window per adapter and reused
            // for every like animation.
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
            ViewHolder holder;

            // Rows are inflated once and then recycled, with the ViewHolder caching the three
            // image views in the row's tag.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.row_home_fragment, null);

                holder = new ViewHolder();

                holder.image = (ImageView) convertView.findViewById(R.id.image);

                holder.like_icon = (ImageView) convertView.findViewById(R.id.like_icon);
                holder.share_icon = (ImageView) convertView.findViewById(R.id.share_icon);

                convertView.setTag(holder);

            }else{

                holder = (ViewHolder) convertView.getTag();

            }

            Log.e("imagePath",imagesList.get(position));


            // The flag key is the file name plus _fav: for the path a/b/image_5.jpg it is
            // image_5.jpg_fav.
            String imageName_markFav = split_imagePath(imagesList.get(position)) +"_fav";

            // mark shows the filled heart; un_mark shows the plain icon and drops the entry at
            // this position from the shared list. Any other value leaves whatever icon the
            // recycled view already had.
            if(getString(imageName_markFav).equalsIgnoreCase("mark")){
                holder.like_icon.setImageResource(R.drawable.liked_photo);
            }  else if (getString(imageName_markFav).equalsIgnoreCase("un_mark")) {
                holder.like_icon.setImageResource(R.drawable.item_like);
                imagesList.remove(position);
            }


            // Picasso loads the path asynchronously, resized to 600 by 300 and center-cropped,
            // showing image_bg until it arrives.
            Picasso.with(activity.getApplicationContext())
                    .load(imagesList.get(position))
                    .placeholder(R.drawable.image_bg)
                    .resize(600, 300)
                    .centerCrop()
                    .into(holder.image);

            final ViewHolder finalHolder = holder;
            holder.like_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The entry and its name are taken at click time and captured as final for the
                    // animation callback.
                    final String imagePath = imagesList.get(position);
                    final String imageName = split_imagePath(imagesList.get(position));
                    log("imageName", imageName);

                    // Removal and the stored writes wait for the burst to end, so the row stays
                    // visible during the animation.
                    smallBang.bang(finalHolder.like_icon, new SmallBangListener() {
                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationEnd() {

                            toast(R.string.removed);

                            // Removed by value, not position, so the first entry equal to the
                            // captured path is dropped even if positions changed before the
                            // animation ended.
                            imagesList.remove(imagePath);
                            notifyDataSetChanged();

                            // The _fav flag becomes un_mark and the key named after the file
                            // becomes empty, so a slot whose key equals that file name fails both
                            // tests in the next scan.
                            writeString(imageName + "_fav", "un_mark");
                            writeString(imageName, "");


                        }
                    });

                }
            });

            holder.share_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String imagePath = imagesList.get(position);
                    // The last segment after / is the file name, e.g. image_5.jpg from
                    // a/b/image_5.jpg, the same result split_imagePath gives.
                    String[] split_imageName = imagePath.split("/");
                    String imageName = split_imageName[split_imageName.length - 1];
                    log("imageName", imageName);

                    // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app
                    // that accepts text each time.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The message embeds the file name in an app link and adds a store link built
                    // from MainActivity.PACKAGE_NAME.
                    String shareBody = "Hi How are you?\n"
                            + "I found this awesome 360 Photo\n"
                            + "photos360://photo360.photovr/photo_id=" + imageName + "\n"
                            + "This photo is part of this app:\n"
                            + "https://play.google.com/store/apps/details?id=" + MainActivity.PACKAGE_NAME;

                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    MyFavoritesPhoto.this.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            });

            return convertView;
        }

        @Override
        public void onTaskComplete(String result, String key) {

        }

        /**
         * Returns the text after the last /, or the whole path when it has no /.
         */
        public String split_imagePath(String path) {
            String[] split_imageName = path.split("/");
            String imageName = split_imageName[split_imageName.length - 1];
            log("imageName", imageName);

            return imageName;
        }

        class ViewHolder {

            ImageView image, like_icon, share_icon;

        }

    }

    /**
     * Each return to this screen sets the host's title, shows the toolbar and hides the top-right
     * and floating buttons; the casts require MainActivity as host.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("My Favourites");
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).hideTopRightBtn();
        ((MainActivity) getActivity()).hideFloatingBtn();


    }

    /**
     * Builds a smart banner in code, adds it to the adView container and requests an ad.
     */
    public void adView(View view) {

        AdView mAdView = new AdView(getActivity());

        // This is the resource overload of getString, so the unit id comes from resources, not
        // from the stored values the list uses.
        final String ad_Id = getString(R.string.banner_ad_unit_id);

        final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.adView);

        linearLayout.addView(mAdView);

        mAdView.setAdUnitId(ad_Id);

        mAdView.setAdSize(AdSize.SMART_BANNER);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        // The listener is set after loadAd; only onAdLoaded reveals the container, while a failure
        // only logs its error code.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                // Code to be executed when an ad finishes loading.
                log("adLoaded", "adLoaded");

                linearLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Code to be executed when an ad request fails.
                log("adLoaded", "adLoaded_failed" + errorCode);
            }
        });

    }


}
