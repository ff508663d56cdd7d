/*
 * Builds its star TextViews once in init, whichever constructor runs, and keeps the selection in
 * one int that showSelection turns into glyphs. Taps and direct selectStars calls take the same
 * path: store the count, redraw every star, then notify the listener if one is set.
 */
package com.selsalix.ridesharerewrite.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five stars. Tapping star N fills stars 1..N and reports N to the listener.
 */
public class CustomRatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;
    private static final String STAR_FILLED = "\u2605";
    private static final String STAR_EMPTY = "\u2606";
    private static final float STAR_TEXT_SIZE_SP = 36f;

    private final TextView[] stars = new TextView[STAR_COUNT];
    private int selectedStars = 0;
    private OnStarsSelectedListener onStarsSelectedListener;

    public interface OnStarsSelectedListener {
        void onStarsSelected(int stars);
    }

    public CustomRatingBar(Context context) {
        super(context);
        init();
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        for (int i = 0; i < STAR_COUNT; i++) {
            // A per-iteration final copy, so each click listener reports its own star: i = 2
            // selects 3.
            final int starNumber = i + 1;
            TextView star = new TextView(getContext());
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, STAR_TEXT_SIZE_SP);
            star.setTextColor(Color.WHITE);
            star.setGravity(Gravity.CENTER);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectStars(starNumber);
                }
            });
            stars[i] = star;
            // Width 0 with weight 1 gives the five stars equal shares of the row's width.
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Shows all stars empty, since selectedStars starts at 0.
        showSelection();
    }

    public void setOnStarsSelectedListener(OnStarsSelectedListener listener) {
        this.onStarsSelectedListener = listener;
    }

    /**
     * Fills the first count stars and tells the listener, as a tap would.
     */
    public void selectStars(int count) {
        // count is not range checked: 0 empties all stars, anything above 5 fills all five, and
        // the listener runs even when the count is unchanged.
        selectedStars = count;
        showSelection();
        if (onStarsSelectedListener != null) {
            onStarsSelectedListener.onStarsSelected(count);
        }
    }

    public int getSelectedStars() {
        return selectedStars;
    }

    private void showSelection() {
        for (int i = 0; i < STAR_COUNT; i++) {
            // Star i is filled when i is below the count: with 3, indices 0 to 2 are filled and 3
            // and 4 stay empty.
            stars[i].setText(i < selectedStars ? STAR_FILLED : STAR_EMPTY);
        }
    }
}
