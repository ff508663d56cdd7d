// Stand-in for com.hookedonplay.decoviewlib.DecoView (DecoView arc chart library): a View that draws
// each added series as an arc filled from its minimum to its current position, and moves a series
// (and its colour) when an event is added.
package com.hookedonplay.decoviewlib;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<Series> mSeries = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private int mTotalAngle = 360;
    private int mRotateAngle = 0;

    /**
     * A series and where it is now.
     */
    private static final class Series {
        final SeriesItem item;
        float position;
        int color;
        ValueAnimator animator;

        Series(SeriesItem item) {
            this.item = item;
            position = item.getInitialValue();
            color = item.getColor();
        }
    }

    public DecoView(Context context) {
        super(context);
        init();
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DecoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * totalAngle is the sweep of a full series in degrees; below 360 the gap left over is centred
     * at the bottom. rotateAngle turns the whole chart clockwise.
     */
    public void configureAngles(int totalAngle, int rotateAngle) {
        mTotalAngle = totalAngle;
        mRotateAngle = rotateAngle;
        invalidate();
    }

    /**
     * Returns the index events use to address the series.
     */
    public int addSeries(SeriesItem seriesItem) {
        mSeries.add(new Series(seriesItem));
        invalidate();
        return mSeries.size() - 1;
    }

    /**
     * Moves the event's series to the event's position (kept within the series range), changing
     * its colour if the event has one, over the event's duration.
     */
    public void addEvent(DecoEvent event) {
        final Series series = mSeries.get(event.getIndex());
        if (series.animator != null) {
            series.animator.cancel();
        }
        final float startPosition = series.position;
        final float endPosition = Math.max(series.item.getMinValue(), Math.min(series.item.getMaxValue(), event.getEndPosition()));
        final int startColor = series.color;
        final int endColor = event.isColorSet() ? event.getColor() : series.color;
        if (event.getDuration() <= 0) {
            series.position = endPosition;
            series.color = endColor;
            invalidate();
            return;
        }
        final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(event.getDuration());
        if (event.getInterpolator() != null) {
            animator.setInterpolator(event.getInterpolator());
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                series.position = startPosition + (endPosition - startPosition) * fraction;
                series.color = (Integer) colorEvaluator.evaluate(fraction, startColor, endColor);
                invalidate();
            }
        });
        series.animator = animator;
        animator.start();
    }

    /**
     * Stops every move and puts each series back at its initial position and colour.
     */
    public void executeReset() {
        for (Series series : mSeries) {
            if (series.animator != null) {
                series.animator.cancel();
                series.animator = null;
            }
            series.position = series.item.getInitialValue();
            series.color = series.item.getColor();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxLineWidth = 0;
        for (Series series : mSeries) {
            maxLineWidth = Math.max(maxLineWidth, series.item.getLineWidth());
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height) - maxLineWidth;
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        mArcBounds.set(left, top, left + size, top + size);
        // A full circle starts at the top (270 degrees); a shorter one leaves its gap centred on the
        // bottom (90 degrees).
        float startAngle = mRotateAngle + (mTotalAngle >= 360 ? 270 : 90 + (360 - mTotalAngle) / 2f);
        for (Series series : mSeries) {
            SeriesItem item = series.item;
            float range = item.getMaxValue() - item.getMinValue();
            float fraction = range == 0 ? 0 : (series.position - item.getMinValue()) / range;
            if (fraction <= 0) {
                continue;
            }
            mPaint.setColor(series.color);
            mPaint.setStrokeWidth(item.getLineWidth());
            mPaint.setStrokeCap(item.getRoundCap() ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            canvas.drawArc(mArcBounds, startAngle, mTotalAngle * fraction, false, mPaint);
        }
    }
}
