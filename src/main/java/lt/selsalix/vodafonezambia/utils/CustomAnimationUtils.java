/*
 * Helpers for view animations: growing and shrinking a view's height, fading visibility, sliding
 * views one screen height up or down, tinting an image between two colours, and counting a
 * displayed number toward a new value. The screen-size helpers turn a fraction of the display or
 * of a root view into pixels, and the slide and logo-corner helpers build on them. The number
 * counters keep one static Handler each, one for prices and one for data balances. Starting a new
 * count clears every pending step on that kind's previous handler, so only one count per kind runs
 * at a time. Each TextUpdater step adds a fixed slice to the shared FloatWrapper, shows it, and
 * posts the next step until the target is passed.
 */
package lt.selsalix.vodafonezambia.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import lt.selsalix.vodafonezambia.models.Categories;
import lt.selsalix.vodafonezambia.models.FloatWrapper;

public class CustomAnimationUtils {
    public static float LOGO_ROMBUS_SCALE_X = 3.3f;
    /**
     * Handler of the most recent data count; incrementDataNumber clears its pending steps before
     * replacing it.
     */
    static Handler dataIncrementHandler;
    static Handler priceIncrementHandler;

    /**
     * Grows v from 1 pixel to the height it had when called, then leaves its height at
     * WRAP_CONTENT. The target is read with getHeight before the view is made visible, so a view
     * that has not been laid out yet (height 0) stays at 0 pixels until the last frame switches to
     * WRAP_CONTENT. runAfter is called without a null check when the animation ends.
     */
    public static void expand(final View v, int duration, final Runnable runAfter) {
        final int targetHeight = v.getHeight();

        v.setVisibility(View.VISIBLE);
        v.getLayoutParams().height = 1;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: targetHeight 200 at interpolatedTime 0.25 gives 50 pixels. At exactly 1
                // the height becomes WRAP_CONTENT rather than a fixed 200, so the view can follow
                // later changes in its content.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // True makes the framework treat the view's bounds as changing on each frame,
                // which the per-frame requestLayout relies on.
                return true;
            }
        };

        a.setDuration(duration);
        a.setAnimationListener(new CustomAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                runAfter.run();
            }
        });

        v.startAnimation(a);
    }

    /**
     * Interpolates from colorFrom to colorTo in ARGB space and applies each in-between colour as
     * the image's colour filter. The animator starts at once and is not returned, so callers
     * cannot cancel it.
     */
    public static void animateImageTint(final ImageView image, int colorFrom, int colorTo,
                                        int duration, Interpolator interpolator) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(duration);
        colorAnimation.setInterpolator(interpolator);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // ArgbEvaluator yields a boxed Integer, which is unboxed here for setColorFilter.
                image.setColorFilter((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    /**
     * Shrinks v from its measured height toward 0 and sets it GONE on the last frame. The caller's
     * listener receives the animation events instead of a runAfter runnable.
     */
    public static void collapse(final View v, int duration, Animation.AnimationListener listener) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Example: initialHeight 300 at interpolatedTime 0.4 gives 300 - 120 = 180
                    // pixels. The last frame hides the view instead of setting height 0, so the
                    // layout params keep the last in-between height.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(duration);
        a.setAnimationListener(listener);
        v.startAnimation(a);
    }

    /**
     * Places the view one full display height below its laid-out position and slides it back to 0
     * over 500 ms after delay milliseconds. With a null activity the offset is 0, so the view does
     * not move.
     */
    public static void animateUp(FragmentActivity activity, final View view, int delay) {
        float pixelsOffScreen = getAmountOfScreen(activity, 1, true);
        view.setTranslationY(pixelsOffScreen);
        view.animate()
                .translationY(0)
                .setDuration(500)
                .setStartDelay(delay)
                .start();
    }

    public static void animateDown(FragmentActivity activity, final View view, int delay,
                                   final Runnable runnable) {
        float pixelsOffScreen = getAmountOfScreen(activity, 1, true);
        // withEndAction runs runnable only if this slide ends normally; if the animation is
        // cancelled, runnable does not run.
        view.animate().translationY(pixelsOffScreen).setDuration(500).setStartDelay(delay).withEndAction(runnable).start();
    }

    /**
     * Negative offsets that move the logo up or left: 87% of the display height or 42% of its
     * width. Example: a display 1920 pixels tall gives -1670.4.
     */
    public static float getVodafoneLogoCornerTranslation(FragmentActivity activity, boolean getHeight) {
        return getHeight ?
                -1 * getAmountOfScreen(activity, 0.87f, true)
                :
                -1 * getAmountOfScreen(activity, 0.42f, false);
    }

    /**
     * Same idea, measured on a root view and using 91% for the height. The width comes from
     * rootView.getRight(), which equals the view's width only when its left edge is at 0.
     */
    public static float getVodafoneLogoCornerTranslation(View rootView, boolean getHeight) {
        return getHeight ?
                -1 * getAmountOfScreen(rootView, 0.91f, true)
                :
                -1 * getAmountOfScreen(rootView, 0.42f, false);
    }

    public static float centerCoordinatesX(View view) {
        // getLeft is relative to the parent, and the width is halved with integer division.
        // Example: left 10 and width 101 give 10 + 50 = 60.
        return view.getLeft() + (view.getWidth() / 2);
    }

    public static float centerCoordinatesY(View view) {
        return view.getTop() + (view.getHeight() / 2);
    }

    /**
     * Scales the size of the activity's default display by amountOfScreen and returns 0 for a null
     * activity. Example: a 1080x1920 display with 0.42 and getHeight false gives 453.6.
     */
    public static float getAmountOfScreen(FragmentActivity activity, float amountOfScreen,
                                          boolean getHeight) {
        float result = 0;
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            result = getHeight ? (size.y * amountOfScreen) : (size.x * amountOfScreen);
        }
        return result;
    }

    /**
     * Returns 0 for a null view, and also for a view not yet laid out, because its height and
     * right edge are then 0.
     */
    public static float getAmountOfScreen(View rootView, float amountOfScreen, boolean getHeight) {
        float result = 0;
        if (rootView != null) {
            if (getHeight) {
                result = amountOfScreen * rootView.getHeight();
            } else {
                result = rootView.getRight() * amountOfScreen;
            }
        }
        return result;
    }

    /**
     * Counts the price in textView from currentAmount.value to newAmount in FRACTION steps, spaced
     * duration / FRACTION ms apart (integer division). Example: duration 1000 and FRACTION 20 give
     * a 50 ms delay and steps of (newAmount - current) / 20. FRACTION 0 throws ArithmeticException
     * here. new Handler() binds to the calling thread's Looper, so the call needs a thread that
     * has one. The first step runs on a later pass of that Looper, not during this call.
     */
    public static void incrementPriceNumber(Context context, FloatWrapper currentAmount,
                                            float newAmount,
                                            int duration, int FRACTION, TextView textView) {
        if (priceIncrementHandler != null) {
            // Drops the previous price count's pending steps. Its final snap to the target then
            // never runs, and the shared value stays where that count stopped.
            priceIncrementHandler.removeCallbacksAndMessages(null);
        }
        priceIncrementHandler = new Handler();
        priceIncrementHandler.post(new TextUpdater(priceIncrementHandler, context, duration / FRACTION,
                FRACTION, currentAmount, newAmount, newAmount - currentAmount.value, textView));
    }

    /**
     * With animations, fades alpha to 1 or 0 over 150 ms and sets GONE only after a fade-out ends.
     * Without animations, alpha and visibility change at once.
     */
    public static void setVisibility(View view, boolean setVisible, boolean withAnimations) {
        AnimatorListenerAdapter listener;

        // Make sure the view is visible before starting the animation.
        if (setVisible) {
            view.setVisibility(View.VISIBLE);
        }
        final float newAlpha = setVisible ? 1f : 0f;

        if (withAnimations) {
            listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Make sure the view is invisible after finishing animation.
                    if (newAlpha == 0f) {
                        view.setVisibility(View.GONE);
                    }
                }
            };
            // The listener is set before alpha: alpha cancels a fade still running on the view, and
            // that fade's end then reaches this listener, not the old one (which would hide a view
            // just shown again).
            view.animate().setListener(listener).alpha(newAlpha).setDuration(150);
        } else {
            view.setAlpha(newAlpha);
            view.setVisibility(setVisible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setVisibility(View view, boolean setVisible) {
        // Shorthand that always animates.
        setVisibility(view, setVisible, true);
    }

    /**
     * Counts like incrementPriceNumber but passes category, so each step is shown as a balance of
     * that category instead of a price. It uses its own static handler, so a data count and a
     * price count can run at the same time.
     */
    public static void incrementDataNumber(Categories category, Context context,
                                           FloatWrapper currentAmount, float newAmount, int duration,
                                           int FRACTION, TextView textView) {
        if (dataIncrementHandler != null) {
            dataIncrementHandler.removeCallbacksAndMessages(null);
        }
        dataIncrementHandler = new Handler();
        dataIncrementHandler.post(new TextUpdater(dataIncrementHandler, category, context,
                duration / FRACTION, FRACTION, currentAmount, newAmount, newAmount - currentAmount.value,
                textView));
    }

    /**
     * One step of a count. Each run adds originalDifference / FRACTION to the shared value, shows
     * it, and posts a fresh TextUpdater with the same settings. The chain ends only when the value
     * passes totalAmount or the handler's callbacks are removed.
     */
    static class TextUpdater implements Runnable {

        private int DELAY;
        private int FRACTION;
        private Handler handler;
        private Context context;
        /**
         * Null when built through the price constructor; run then formats the value with
         * formatPrice.
         */
        private Categories category;
        /**
         * Owned by the caller and changed in place, so the caller sees every step and the next
         * count starts from it.
         */
        private FloatWrapper currentAmount;
        private float totalAmount;
        /**
         * Signed total change measured at the start of the count. Its sign picks the stopping
         * test, and because it is never recomputed every step has the same size.
         */
        private float originalDifference;
        private TextView textView;

        public TextUpdater(Handler handler, Categories category, Context context, int delay,
                           int fraction, FloatWrapper currentAmount, float newAmount,
                           float difference, TextView textView) {
            this.handler = handler;
            this.category = category;
            this.context = context;
            DELAY = delay;
            FRACTION = fraction;
            this.currentAmount = currentAmount;
            this.totalAmount = newAmount;
            this.originalDifference = difference;
            this.textView = textView;
        }

        public TextUpdater(Handler handler, Context context, int delay, int fraction,
                           FloatWrapper currentAmount, float newAmount, float difference,
                           TextView textView) {
            this.handler = handler;
            this.context = context;
            DELAY = delay;
            FRACTION = fraction;
            this.currentAmount = currentAmount;
            this.totalAmount = newAmount;
            this.originalDifference = difference;
            this.textView = textView;
        }

        @Override
        public void run() {
            // A null context ends the chain without changing the text.
            if (context == null) {
                return;
            }
            String textToSet = "";

            increment();

            // Example: counting from 10 to 12 with FRACTION 4 shows 10.5, 11, 11.5 and 12. Since
            // 12 <= 12 still passes, one more step is posted; it reaches 12.5, fails the test and
            // snaps back to 12. With a difference of exactly 0 neither test holds, so the first
            // step goes straight to the target.
            if ((originalDifference > 0 && currentAmount.value <= totalAmount)
                    || (originalDifference < 0 && currentAmount.value >= totalAmount)) {

                // The flavor comes from the build. GHANA shows balances over several lines.
                // Prices are formatted the same way in both branches.
                switch (Flavors.current()) {
                    case GHANA:
                        textToSet = category == null ?
                                BasicUtils.formatPrice(
                                        currentAmount.value,
                                        false,
                                        context)
                                : BasicUtils.formatBalanceMultiLine(
                                currentAmount.value,
                                category,
                                context);
                        break;
                    default:
                        textToSet = category == null ?
                                BasicUtils.formatPrice(
                                        currentAmount.value,
                                        false,
                                        context)
                                : BasicUtils.formatBalance(
                                currentAmount.value,
                                category,
                                context);
                }
                // Posts a new object carrying the same fields, including category, so the count
                // keeps the format chosen at the start.
                handler.postDelayed(new TextUpdater(handler, category, context, DELAY, FRACTION,
                        currentAmount, totalAmount, originalDifference,
                        textView), DELAY);
            } else {
                // Undoes the overshoot of the last increment, so the shared value ends exactly at
                // the target.
                currentAmount.value = totalAmount;
                switch (Flavors.current()) {
                    case GHANA:
                        textToSet = category == null ?
                                BasicUtils.formatPrice(
                                        totalAmount,
                                        false,
                                        context)
                                : BasicUtils.formatBalanceMultiLine(totalAmount,
                                category, context);
                        break;
                    default:
                        textToSet = category == null ?
                                BasicUtils.formatPrice(
                                        totalAmount,
                                        false,
                                        context)
                                : BasicUtils.formatBalance(totalAmount,
                                category, context);
                }
            }

            textView.setText(textToSet);
        }

        private void increment() {
            // Example: a difference of -3 with FRACTION 6 lowers the value by 0.5 each step.
            currentAmount.value = currentAmount.value + originalDifference / FRACTION;
        }
    }
}
