/*
 * Loads one video into a VrVideoView in onCreate and ties playback to the lifecycle. onResume
 * resumes rendering and starts playing, onPause pauses rendering, and onDestroy shuts the widget
 * down. A load failure is only logged, which leaves the view empty.
 */
package com.google.vr.sdk.widgets.common;

import android.net.Uri;
import android.os.Bundle;

import com.drarerio.socialvr.FrameUtils.MyActivity;
import com.drarerio.socialvr.R;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.io.IOException;

/**
 * Plays one 360 video in the video widget. "videoPath_spherical" is a URL from the videos feed or
 * a file path from the gallery; Uri.parse takes both. Leaving the screen pauses it.
 */
public class VRVideoViewActivity extends MyActivity {

    private VrVideoView videoWidgetView;

    private Bundle bundle;
    private String videoPath_spherical;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_video_view);

        videoWidgetView = (VrVideoView) findViewById(R.id.video_view);

        bundle = getIntent().getExtras();

        // Without extras no video is loaded, though onResume still calls playVideo.
        if (bundle != null) {
            videoPath_spherical = bundle.getString("videoPath_spherical");
            log("videoPath_spherical", videoPath_spherical);

            VrVideoView.Options videoOptions = new VrVideoView.Options();
            videoOptions.inputType = VrVideoView.Options.TYPE_MONO;
            try {
                // The widget is told the source is one mono 360 stream. An IOException is logged
                // under "loadVideo" and not shown to the user.
                videoWidgetView.loadVideo(Uri.parse(videoPath_spherical), videoOptions);
            } catch (IOException e) {
                log("loadVideo", e.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        videoWidgetView.pauseRendering();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoWidgetView.resumeRendering();
        // playVideo follows resumeRendering, so playback continues without a tap on return; it
        // also runs on the first resume right after onCreate.
        videoWidgetView.playVideo();
    }

    @Override
    protected void onDestroy() {
        videoWidgetView.shutdown();
        super.onDestroy();
    }

    @Override
    public void onTaskComplete(String result, String key) {

    }
}
