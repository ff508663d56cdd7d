/*
 * Tints the spinner's indeterminate drawable with the brand colour. Each of the three constructors
 * calls init only after the superclass has built that drawable, so the tint applies however the
 * view is created, whether in code or from a layout.
 */
package lt.selsalix.vodafonezambia.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import lt.selsalix.vodafonezambia.R;

/**
 * An indeterminate spinner in the brand colour, shown while a request runs.
 */
public class ColoredProgressBar extends ProgressBar {
    public ColoredProgressBar(Context context) {
        super(context);
        init();
    }

    public ColoredProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColoredProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setIndeterminate(true);
        Drawable drawable = getIndeterminateDrawable();
        if (drawable != null) {
            // mutate() gives this bar its own drawable state, so the filter does not recolour
            // other bars that share the drawable; SRC_IN keeps the shape and replaces its colour.
            drawable.mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorBrand),
                    PorterDuff.Mode.SRC_IN);
        }
    }
}
