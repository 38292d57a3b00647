// Small working replacement for easyandroidanimations' AnimationListener: told when a fade ends.
package com.easyandroidanimations.library;

public interface AnimationListener {

    void onAnimationEnd(Animation animation);
}
