/*
 * Draws a grey ring, a cyan arc from 12 o'clock covering progress / max of the circle, and a white
 * thumb at the arc's end, and turns touches on the ring into progress. A drag starts only with an
 * ACTION_DOWN near the ring. Moves then update progress until UP or CANCEL, and the listener hears
 * start, change and stop in that order. Progress set from code is reported with fromUser false.
 */
package animation.volumebooster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ring-shaped progress bar for the song position.
 * Geometry: the ring is centred at (width / 2, height / 2) with radius 0.45 * min(width, height),
 * a touch counts as on the ring when its distance from the centre is between 0.5 and 1.5 times
 * that radius, and its angle, measured clockwise from 12 o'clock, sets
 * progress = round(angle / 360 * max).
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    /**
     * True only between an accepted ACTION_DOWN and the UP or CANCEL that follows; moves outside
     * that span are ignored.
     */
    private boolean tracking;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.CYAN);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        this.max = max;
        // Lowering max clamps progress without telling the listener. Raising it leaves progress as
        // it is, so the arc shrinks: progress 80 drawn at 288 degrees with max 100 is drawn at 144
        // degrees with max 200.
        if (progress > max) {
            progress = max;
        }
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamps the value and reports it on every call, even when nothing changed; for example,
        // 150 with max 100 reports 100.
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
        // The max > 0 check keeps a max of 0 from dividing by zero. On a 200 px square, progress
        // 25 of 100 gives a 90 degree sweep on a ring of radius 90 with stroke 10.
        float sweep = max > 0 ? 360f * progress / max : 0f;
        canvas.drawCircle(cx, cy, radius, trackPaint);
        // Canvas angles start at 3 o'clock, so -90 is 12 o'clock.
        canvas.drawArc(oval, -90f, sweep, false, progressPaint);
        double a = Math.toRadians(sweep);
        // The sine and cosine of the sweep, measured clockwise from 12 o'clock, put the thumb at
        // the arc's end; a 90 degree sweep puts it at (cx + radius, cy), the 3 o'clock point.
        canvas.drawCircle(cx + radius * (float) Math.sin(a), cy - radius * (float) Math.cos(a), stroke, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                double radius = Math.min(getWidth(), getHeight()) * 0.45;
                double dist = Math.hypot(dx, dy);
                if (dist < radius * 0.5 || dist > radius * 1.5) {
                    // Returning false refuses the gesture, so the later events of a touch that
                    // began off the ring never reach this view.
                    return false;
                }
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgress(progressAt(dx, dy), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    setProgress(progressAt(dx, dy), true);
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                    return true;
                }
                return false;
            default:
                return tracking;
        }
    }

    // Angle clockwise from 12 o'clock, scaled to 0..max.
    private int progressAt(float dx, float dy) {
        // atan2(dx, -dy) is 0 straight up and grows clockwise, because screen y grows downward: a
        // touch right of centre gives 90, one below gives 180, and one to the left gives -90,
        // which becomes 270.
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        if (angle < 0) {
            angle += 360;
        }
        // With max 100, a touch at 9 o'clock gives 75, and a touch just left of 12 o'clock rounds
        // to max.
        return (int) Math.round(angle / 360 * max);
    }
}
