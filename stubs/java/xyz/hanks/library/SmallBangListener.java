// Small working replacement for SmallBang's listener: told when a burst starts and ends.
package xyz.hanks.library;

public interface SmallBangListener {

    void onAnimationStart();

    void onAnimationEnd();
}
