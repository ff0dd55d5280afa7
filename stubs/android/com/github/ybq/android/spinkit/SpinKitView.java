// A small stand-in for the library class com.github.ybq.android.spinkit.SpinKitView, written for
// this app: only what the app uses (inflation from layouts, setVisibility), drawing a spinning
// arc with a dot at its head.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SpinKitView extends View {

    private static final long TURN_MS = 1000;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Layout attributes such as SpinKit_Style and SpinKit_Color are ignored in this stub, which
     * always draws the same arc in the theme's accent color or the fixed fallback, whereas the
     * library picks its animation style and its color from those attributes.
     */
    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = Color.parseColor("#3F51B5");
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = tv.data;
        }
        arcPaint.setColor(color);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setColor(color);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float d = Math.min(w, h);
        if (d <= 0) {
            return;
        }
        float stroke = d / 10f;
        arcPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float r = d / 2f - stroke;
        oval.set(cx - r, cy - r, cx + r, cy + r);

        // One turn per TURN_MS; the arc grows and shrinks while it turns.
        long now = SystemClock.uptimeMillis();
        float start = (now % TURN_MS) * 360f / TURN_MS;
        float phase = (now % (2 * TURN_MS)) / (float) TURN_MS;
        float sweep = 30f + 240f * (phase < 1f ? phase : 2f - phase);
        canvas.drawArc(oval, start, sweep, false, arcPaint);
        double head = Math.toRadians(start + sweep);
        canvas.drawCircle(cx + (float) (r * Math.cos(head)), cy + (float) (r * Math.sin(head)), stroke, dotPaint);

        if (isAttachedToWindow() && isShown()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Restart the frame loop when shown again (onDraw stops it while hidden).
        if (visibility == VISIBLE && isShown()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postInvalidateOnAnimation();
    }
}
