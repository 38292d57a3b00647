// Renderer stand-in for Google VR SDK's VrPanoramaView widget (the SDK is not served): it shows the
// panorama flat in an ImageView child instead of rendering it on a sphere.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VrPanoramaView extends FrameLayout {

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }

    private ImageView imageView;

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) {
        imageView.setImageBitmap(bitmap);
    }

    // A flat picture has no render loop to pause or resume.
    public void pauseRendering() {
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        imageView.setImageDrawable(null);
    }
}
