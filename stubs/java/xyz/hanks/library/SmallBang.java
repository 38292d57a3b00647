// Small working replacement for SmallBang's like burst: the view scales up and back in a short
// animation, and the listener hears its start and end.
package xyz.hanks.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

public class SmallBang {

    private SmallBang() {
    }

    public static SmallBang attach2Window(Activity activity) {
        return new SmallBang();
    }

    public void bang(View view) {
        bang(view, null);
    }

    public void bang(final View view, final SmallBangListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.4f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setScaleX(1f);
                view.setScaleY(1f);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }
}
