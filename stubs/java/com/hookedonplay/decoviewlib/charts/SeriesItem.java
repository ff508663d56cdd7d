// Stand-in for com.hookedonplay.decoviewlib.charts.SeriesItem (DecoView): how one arc of a DecoView
// looks and where it starts.
package com.hookedonplay.decoviewlib.charts;

/**
 * Lacks the library's other Builder options, such as setInset, setSpinDuration, setChartStyle and
 * setSeriesLabel, so only colour, range, line width and cap shape can be set.
 */
public class SeriesItem {
    private final int mColor;
    private final float mMinValue;
    private final float mMaxValue;
    private final float mInitialValue;
    private final float mLineWidth;
    private final boolean mCapRounded;

    private SeriesItem(Builder builder) {
        mColor = builder.mColor;
        mMinValue = builder.mMinValue;
        mMaxValue = builder.mMaxValue;
        mInitialValue = builder.mInitialValue;
        mLineWidth = builder.mLineWidth;
        mCapRounded = builder.mCapRounded;
    }

    public int getColor() {
        return mColor;
    }

    public float getMinValue() {
        return mMinValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public float getInitialValue() {
        return mInitialValue;
    }

    /**
     * In pixels.
     */
    public float getLineWidth() {
        return mLineWidth;
    }

    public boolean getRoundCap() {
        return mCapRounded;
    }

    public static class Builder {
        private final int mColor;
        private float mMinValue = 0;
        private float mMaxValue = 100;
        private float mInitialValue = 0;
        private float mLineWidth = 30;
        private boolean mCapRounded = true;

        public Builder(int color) {
            mColor = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            mMinValue = minValue;
            mMaxValue = maxValue;
            mInitialValue = initialValue;
            return this;
        }

        /**
         * In pixels.
         */
        public Builder setLineWidth(float lineWidth) {
            mLineWidth = lineWidth;
            return this;
        }

        public Builder setCapRounded(boolean capRounded) {
            mCapRounded = capRounded;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
