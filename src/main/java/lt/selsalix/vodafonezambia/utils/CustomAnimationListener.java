/*
 * Subclasses of this abstract adapter must still implement onAnimationEnd; the start and repeat
 * callbacks do nothing.
 */
package lt.selsalix.vodafonezambia.utils;

import android.view.animation.Animation;

/**
 * Lets users override only onAnimationEnd.
 */
public abstract class CustomAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
