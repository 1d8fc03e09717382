/*
 * Draws a circular progress indicator in up to three passes over one shared Paint. The first pass
 * draws a full ring in roundColor. The second draws a clockwise arc, or a pie wedge in the FILL
 * style, in roundProgressColor, starting at the top. The third, for the STROKE style only, draws
 * the centred percentage. Colours, sizes, the text flag and the style are read once from XML
 * attributes in the constructor, with defaults of gray and white, 15sp text and a 5dp ring.
 * setProgress clamps and stores the value under the view's lock, then posts a redraw; onDraw reads
 * it under the same lock.
 */
package com.brinedor.instapage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brinedor.instapage.R;

/**
 * Round progress indicator: a ring (style STROKE) or a filling disc (style FILL) over a max of
 * 100, with the percentage in the middle when textIsDisplayable.
 */
public class RoundProgressBar extends View {

    public static final int STROKE = 0;
    public static final int FILL = 1;

    /**
     * Reused by every pass, so each pass sets its own colour and style and relies on what the pass
     * before it left, such as the stroke width.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private boolean textIsDisplayable;
    private int style;
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyle is passed as the default style attribute; the array is recycled once all values
        // are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyle, 0);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.WHITE);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * getResources().getDisplayMetrics().scaledDensity);
        // The fallback width is 5dp converted to pixels, e.g. 10px at density 2.
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * getResources().getDisplayMetrics().density);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        // A stroke is centred on its path, so moving the radius in by half the ring width keeps
        // the ring inside the view; the centre and radius come from the width alone, for both
        // axes.
        float radius = centre - roundWidth / 2;

        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        canvas.drawCircle(centre, centre, radius, paint);

        int current;
        // Reads progress under the lock that setProgress holds, so a value set from another thread
        // is seen here.
        synchronized (this) {
            current = progress;
        }
        paint.setColor(roundProgressColor);
        // Degrees clockwise from -90, the top: progress 25 gives 90, a quarter turn, and progress
        // 100 closes the circle.
        float sweep = 360f * current / max;
        if (style == FILL) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
            // useCenter true joins both arc ends to the centre, which gives a pie wedge.
            canvas.drawArc(oval, -90, sweep, true, paint);
        } else {
            oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
            // The paint is still STROKE from the ring pass, so only the arc outline is drawn, at
            // the ring's width.
            canvas.drawArc(oval, -90, sweep, false, paint);
        }

        if (textIsDisplayable && style == STROKE) {
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            // The percentage is cut to an integer: progress 37 of 100 gives "37%".
            String percent = (int) (100f * current / max) + "%";
            float textWidth = paint.measureText(percent);
            // x centres the measured text; y puts the baseline half a text size below the centre,
            // which roughly centres the text vertically.
            canvas.drawText(percent, centre - textWidth / 2, centre + textSize / 2, paint);
        }
    }

    /**
     * Sets the progress (0-100) and redraws; it may be called from any thread (upload
     * callbacks).
     */
    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped: -5 becomes 0 and 150 becomes max (100).
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        // postInvalidate is used instead of invalidate because this may run off the UI thread.
        postInvalidate();
    }
}
