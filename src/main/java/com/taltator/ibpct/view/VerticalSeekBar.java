/*
 * Turns the horizontal seek bar upright by giving the base class swapped sizes and rotating its
 * drawing. Measurement and size changes pass height as width and back, onDraw rotates the canvas
 * so the track runs bottom to top, and onTouchEvent maps the touch height to progress itself.
 */
package com.taltator.ibpct.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar standing upright: the bottom is the minimum and the top the maximum.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class sees width and height swapped, so it lays out the track along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the base result back: a bar measured 200 long and 40 thick becomes 40 wide and 200
        // high.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 rotation, the base class's left edge lands at the bottom, so the minimum
        // is drawn there.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the swapped size handling after each progress change, so the thumb is placed
        // again for the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public void setProgress(int progress, boolean animate) {
        super.setProgress(progress, animate);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height > 0) {
            // Example: a height of 200 with 10 padding top and bottom gives a 180 track. A touch
            // at y 100 is 90 above the bottom, so with max 100 the progress is 50. Touches beyond
            // the ends are clamped to 0 or max.
            float fromBottom = getHeight() - getPaddingBottom() - event.getY();
            int progress = Math.round(getMax() * fromBottom / height);
            setProgress(Math.max(0, Math.min(getMax(), progress)));
        }
        return true;
    }
}
