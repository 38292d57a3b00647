// Small working replacement for easyandroidanimations' FadeInAnimation: shows the view at full
// transparency, then fades it in.
package com.easyandroidanimations.library;

import android.view.View;

public class FadeInAnimation extends Animation {

    public FadeInAnimation(View view) {
        super(view);
    }

    @Override
    public void animate() {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        fadeTo(1f, View.VISIBLE);
    }
}
