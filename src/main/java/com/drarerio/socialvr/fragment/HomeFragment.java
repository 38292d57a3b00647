/*
 * Shows a two-tab home screen that swaps a photos list or a videos list into a child container. On
 * creation it reads the stored videos flag to pick which tab starts highlighted and which child
 * fragment screenDisplay loads; when that flag is not set, photos is the default. Each tab click
 * writes both flags, restyles the two labels and calls screenDisplay to replace the child, so the
 * next onCreateView restores the same tab. onResume sets the host's title, so the fragment expects
 * MainActivity as its host.
 */
package com.drarerio.socialvr.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarerio.socialvr.FrameUtils.MyFragment;
import com.drarerio.socialvr.R;
import com.drarerio.socialvr.activities.MainActivity;

public class HomeFragment extends MyFragment {

    private View view;
    private TextView photosTab, videosTab;

    private Fragment fragment;
    private FragmentTransaction fragmentTransaction;

    /**
     * Keys for the two stored flags. Only visible_videosFragment is read back here; the photos
     * flag is written beside it so the pair always holds opposite values after a click.
     */
    public static final String visible_photosFragment = "visible_photosFragment";
    public static final String visible_videosFragment = "visible_videosFragment";

    @Override
    public void onTaskComplete(String result, String key) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_home, container, false);

        photosTab = (TextView) view.findViewById(R.id.photosTab);
        photosTab.setTypeface(getFonts());

        videosTab = (TextView) view.findViewById(R.id.videosTab);
        videosTab.setTypeface(getFonts());

        // Reset each time the view is rebuilt, before screenDisplay picks a new child.
        fragment = null;

        // The selected tab is white at size 18 and the other light grey at 16; the click handlers
        // below repeat the same two styles.
        if (getBoolean(visible_videosFragment)) {

            photosTab.setTextColor(getResources().getColor(R.color.light_grey_color));
            photosTab.setTextSize(16);
            videosTab.setTextColor(getResources().getColor(R.color.white_color));
            videosTab.setTextSize(18);
            screenDisplay(1);


        } else {

            photosTab.setTextColor(getResources().getColor(R.color.white_color));
            photosTab.setTextSize(18);
            videosTab.setTextColor(getResources().getColor(R.color.light_grey_color));
            videosTab.setTextSize(16);
            screenDisplay(0);

        }


        // Both flags are written before the switch so a rebuilt view opens on this tab.
        photosTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                writeBoolean(visible_photosFragment, true);
                writeBoolean(visible_videosFragment, false);

                photosTab.setTextColor(getResources().getColor(R.color.white_color));
                photosTab.setTextSize(18);
                videosTab.setTextColor(getResources().getColor(R.color.light_grey_color));
                videosTab.setTextSize(16);
                screenDisplay(0);
            }
        });

        // Mirror of the photos handler: the videos flag becomes true and child 1 is loaded.
        videosTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                writeBoolean(visible_photosFragment, false);
                writeBoolean(visible_videosFragment, true);

                photosTab.setTextColor(getResources().getColor(R.color.light_grey_color));
                photosTab.setTextSize(16);
                videosTab.setTextColor(getResources().getColor(R.color.white_color));
                videosTab.setTextSize(18);
                screenDisplay(1);
            }
        });

        return view;

    }

    /**
     * 0 shows photos and 1 shows videos. Any other value leaves the fragment field as it was,
     * which is null on first use. Each call puts a new instance in frameLayout through the child
     * manager in place of the one shown before.
     */
    public void screenDisplay(int position) {

        if (position == 0) {

            fragment = new SocialPhotosFragment();

        } else if (position == 1) {

            fragment = new SocialVideosFragment();

        }

        // The child manager keeps the tab content nested inside this fragment's frameLayout rather
        // than in the activity's fragment manager.
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment).commit();


    }

    /**
     * Runs on every return to the foreground; the cast throws if the host is not MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("HOME");
    }

}
