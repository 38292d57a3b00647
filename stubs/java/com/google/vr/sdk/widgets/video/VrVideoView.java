// Renderer stand-in for Google VR SDK's VrVideoView widget (the SDK is not served): it plays the
// video flat in an android.widget.VideoView child instead of rendering it on a sphere.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.IOException;

public class VrVideoView extends FrameLayout {

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }

    private VideoView videoView;

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    // Like the widget, playback starts as soon as the video is loaded.
    public void loadVideo(Uri uri, Options options) throws IOException {
        videoView.setVideoURI(uri);
        videoView.start();
    }

    public void playVideo() {
        videoView.start();
    }

    // Like the widget, pausing the rendering pauses the video too.
    public void pauseRendering() {
        videoView.pause();
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        videoView.stopPlayback();
    }
}
