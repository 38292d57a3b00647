// Small working replacement for easyandroidanimations' Animation: a view fade with a duration and
// a listener told at its end. A fade started on the view cancels the one running there, and the
// cancelled one does not report an end.
package com.easyandroidanimations.library;

import android.view.View;

public abstract class Animation {

    protected final View view;
    protected long duration = 500;
    protected AnimationListener listener;

    protected Animation(View view) {
        this.view = view;
    }

    public Animation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Animation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    public abstract void animate();

    protected void fadeTo(float alpha, final int endVisibility) {
        view.animate().alpha(alpha).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(endVisibility);
                if (listener != null) {
                    listener.onAnimationEnd(Animation.this);
                }
            }
        });
    }
}
