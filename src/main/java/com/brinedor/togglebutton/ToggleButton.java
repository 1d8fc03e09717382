/*
 * Draws a pill-shaped switch. A filled rounded rectangle with ends of half the height comes first.
 * When the switch is off, an inner rectangle inset by borderWidth leaves a border. Last comes a
 * round knob at the right end when on or the left end when off. Colours and border width come from
 * XML attributes, with the built-in values as fallbacks. A click only passes the current state to
 * the listener; the state changes only through setToggleOn and setToggleOff, each of which
 * redraws.
 */
package com.brinedor.togglebutton;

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
 * On/off switch. A tap does not flip it: it reports the current state to
 * OnChangeButtonStatusCall, and the listener sets the new state with setToggleOn/setToggleOff.
 */
public class ToggleButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int onColor = Color.parseColor("#4ebb7f");
    private int offBorderColor = Color.parseColor("#dadbda");
    private int offColor = Color.WHITE;
    private int spotColor = Color.WHITE;
    private int borderWidth;
    private boolean toggleOn;
    private OnChangeButtonStatusCall listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The border defaults to 2dp in pixels, e.g. 4px at density 2, and is used unless the
        // borderWidth attribute is set.
        borderWidth = (int) (2 * getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton, defStyle, 0);
        offBorderColor = a.getColor(R.styleable.ToggleButton_offBorderColor, offBorderColor);
        onColor = a.getColor(R.styleable.ToggleButton_onColor, onColor);
        spotColor = a.getColor(R.styleable.ToggleButton_spotColor, spotColor);
        offColor = a.getColor(R.styleable.ToggleButton_offColor, offColor);
        borderWidth = a.getDimensionPixelSize(R.styleable.ToggleButton_borderWidth, borderWidth);
        a.recycle();
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap changes nothing.
                if (listener != null) {
                    listener.onChangeButtonStatusCall(ToggleButton.this, toggleOn);
                }
            }
        });
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnChangeButtonStatusCall listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // A corner radius of half the height gives semicircular ends, and the knob's centre sits
        // one radius in from an end.
        float radius = h / 2f;
        rect.set(0, 0, w, h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(toggleOn ? onColor : offBorderColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (!toggleOn) {
            // The inset rectangle's corner radius shrinks by the same amount, so the border keeps
            // an even width around the curves.
            rect.set(borderWidth, borderWidth, w - borderWidth, h - borderWidth);
            paint.setColor(offColor);
            canvas.drawRoundRect(rect, radius - borderWidth, radius - borderWidth, paint);
        }
        // For a 100x40 view, on puts the knob's centre at x 80 and off puts it at x 20; the knob's
        // radius is 20 minus the border.
        float spotX = toggleOn ? w - radius : radius;
        paint.setColor(spotColor);
        canvas.drawCircle(spotX, radius, radius - borderWidth, paint);
    }

    /**
     * isCheck is the state before the tap (true = on); the toggle is not changed by the tap.
     */
    public interface OnChangeButtonStatusCall {
        void onChangeButtonStatusCall(View v, boolean isCheck);
    }
}
