/*
 * All four animator callbacks are empty, so this concrete class can be created directly or
 * anonymously, overriding just the callbacks needed, such as end or cancel.
 */
package lt.selsalix.vodafonezambia.utils;

import android.animation.Animator;

/**
 * Lets users override only the callbacks they need.
 */
public class CustomAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
