package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the SeekArc library, which no registry serves: a small arc dial with the
 * members the app uses.
 * Geometry: the arc is centred at (width / 2, height / 2) with radius 0.45 * min(width, height)
 * and runs 300 degrees clockwise from 210 degrees (angles clockwise from 12 o'clock); a touch at
 * angle a sets progress = round(r / 300 * max), where r = a - 210 normalised into 0..360, with r
 * above 300 taken as 300 up to 330 and as 0 beyond.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Fixed here; the SeekArc library lets a layout set the start angle, sweep angle and a
     * rotation.
     */
    private static final int START_ANGLE = 210;
    private static final int SWEEP_ANGLE = 300;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Reads only max and progress, from the android namespace; the library takes its own
            // attributes (arc angles, colours, widths and more), none of which are read here.
            max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
            progress = Math.max(0, Math.min(attrs.getAttributeIntValue(ANDROID_NS, "progress", 0), max));
        }
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.CYAN);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    private void setProgress(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(value, max));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size * 0.45f;
        float stroke = size / 20f;
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = max > 0 ? (float) SWEEP_ANGLE * progress / max : 0f;
        // Canvas angles start at 3 o'clock, 90 degrees after 12 o'clock.
        canvas.drawArc(oval, START_ANGLE - 90, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(oval, START_ANGLE - 90, sweep, false, progressPaint);
        // The thumb shows even at 0, so a knob turned by setRotation visibly moves.
        double a = Math.toRadians(START_ANGLE + sweep);
        canvas.drawCircle(cx + radius * (float) Math.sin(a), cy - radius * (float) Math.cos(a), stroke, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch moves the progress, even near the centre, where the library ignores touches
        // inside a set radius.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgress(progressAt(event.getX(), event.getY()), true);
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getX(), event.getY()), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    // Touch angle past the start, clamped to the nearer end of the arc, scaled to 0..max.
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        double r = ((angle - START_ANGLE) % 360 + 360) % 360;
        if (r > SWEEP_ANGLE) {
            r = r <= SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        return (int) Math.round(r / SWEEP_ANGLE * max);
    }
}
