// Stand-in for com.hookedonplay.decoviewlib.events.DecoEvent (DecoView): moves one series of a
// DecoView to a new position, optionally changing its colour on the way.
package com.hookedonplay.decoviewlib.events;

import android.view.animation.Interpolator;

/**
 * Only move events exist here. The library's event types, such as show and hide, and its setDelay
 * and setListener options are absent.
 */
public class DecoEvent {
    private final float mEndPosition;
    private final int mIndex;
    private final long mDuration;
    private final Interpolator mInterpolator;
    private final Integer mColor;

    private DecoEvent(Builder builder) {
        mEndPosition = builder.mEndPosition;
        mIndex = builder.mIndex;
        mDuration = builder.mDuration;
        mInterpolator = builder.mInterpolator;
        mColor = builder.mColor;
    }

    public float getEndPosition() {
        return mEndPosition;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * In milliseconds; 0 moves at once.
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * null for the animator's default.
     */
    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    public boolean isColorSet() {
        return mColor != null;
    }

    public int getColor() {
        return mColor;
    }

    public static class Builder {
        private final float mEndPosition;
        private int mIndex;
        private long mDuration;
        private Interpolator mInterpolator;
        private Integer mColor;

        public Builder(float endPosition) {
            mEndPosition = endPosition;
        }

        public Builder setIndex(int index) {
            mIndex = index;
            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
            return this;
        }

        public Builder setColor(int color) {
            mColor = color;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
