// Small working replacement for easyandroidanimations' FadeOutAnimation: fades the view out and
// leaves it INVISIBLE.
package com.easyandroidanimations.library;

import android.view.View;

public class FadeOutAnimation extends Animation {

    public FadeOutAnimation(View view) {
        super(view);
    }

    @Override
    public void animate() {
        fadeTo(0f, View.INVISIBLE);
    }
}
