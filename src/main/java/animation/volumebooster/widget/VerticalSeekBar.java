/*
 * Runs an ordinary horizontal SeekBar in a frame turned a quarter turn. Width and height are
 * swapped when measured and on resize, the canvas is rotated before drawing, and a touch's
 * vertical position maps straight to progress.
 */
package animation.volumebooster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and touched vertically, with 0 at the bottom and max at the top.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The horizontal SeekBar underneath works in rotated coordinates.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Rotating by -90 sends the bar's start toward the bottom, and translating by -height
        // brings the rotated bar back into view.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Bottom is 0 and top is max.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                updateThumb();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Lays the thumb out again after a progress change.
     */
    public void updateThumb() {
        // Running the size pass again with the current view size makes the base bar place its
        // thumb for the new progress, and onSizeChanged swaps the values into the rotated frame.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
