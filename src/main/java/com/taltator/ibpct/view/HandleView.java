/*
 * Draws a joystick and turns touches on it into direction reports. Sizes come from the view:
 * onSizeChanged puts the centre and knob in the middle, the base radius is half the shorter side
 * and the knob radius a third of that. onTouchEvent moves the knob with moveKnob, classifies the
 * push with orientationOf using the knob radius as the dead zone, and tells the listener. onDraw
 * paints the base and knob at the current knob position, using the XML drawables when given and
 * plain circles otherwise.
 */
package com.taltator.ibpct.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taltator.ibpct.R;

/**
 * The PTZ joystick: a knob on a round base. Pushing the knob away from the centre reports a
 * direction (1 up, 2 right, 3 down, 4 left) each time it changes; letting go brings the knob back
 * and reports the touch up. A tap on the knob without pushing it is a centre click.
 */
public class HandleView extends View {

    public interface OnHandleOrientationListener {
        void onOrientation(int orientation);

        void centerClick();

        void onTouchUp();
    }

    private final Drawable baseBackground;
    private final Drawable centerBackground;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnHandleOrientationListener onHandleOrientationListener;

    private float centerX;
    private float centerY;
    private float knobX;
    private float knobY;
    private int orientation;
    private boolean downOnCenter;

    public HandleView(Context context) {
        this(context, null);
    }

    public HandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HandleView);
        baseBackground = typedArray.getDrawable(R.styleable.HandleView_baseBackground);
        centerBackground = typedArray.getDrawable(R.styleable.HandleView_centerBackground);
        typedArray.recycle();
    }

    public void setOnHandleOrientationListener(OnHandleOrientationListener onHandleOrientationListener) {
        this.onHandleOrientationListener = onHandleOrientationListener;
    }

    /**
     * For a 300 by 200 view this is 100, so the knob radius is about 33.3 and the knob centre can
     * travel about 66.7 from the middle.
     */
    private float baseRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float knobRadius() {
        return baseRadius() / 3f;
    }

    /**
     * The direction of a push by (dx, dy) from the centre (y grows downwards), or 0 while the
     * push is shorter than the dead zone.
     */
    static int orientationOf(float dx, float dy, float deadZone) {
        if (Math.hypot(dx, dy) < deadZone) {
            return 0;
        }
        // Ties go to the vertical branch: a push of (50, -50) gives 1 (up), not 2.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? 2 : 4;
        }
        return dy > 0 ? 3 : 1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        knobX = centerX;
        knobY = centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseRadius = baseRadius();
        float knobRadius = knobRadius();
        if (baseBackground != null) {
            baseBackground.setBounds((int) (centerX - baseRadius), (int) (centerY - baseRadius), (int) (centerX + baseRadius), (int) (centerY + baseRadius));
            baseBackground.draw(canvas);
        } else {
            // Without drawables the base and knob are plain filled circles, fainter or grey when
            // the view is disabled.
            paint.setColor(isEnabled() ? 0x33000000 : 0x11000000);
            canvas.drawCircle(centerX, centerY, baseRadius, paint);
        }
        if (centerBackground != null) {
            centerBackground.setBounds((int) (knobX - knobRadius), (int) (knobY - knobRadius), (int) (knobX + knobRadius), (int) (knobY + knobRadius));
            centerBackground.draw(canvas);
        } else {
            paint.setColor(isEnabled() ? 0xFF516696 : 0xFFAAAAAA);
            canvas.drawCircle(knobX, knobY, knobRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture once the finger moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A down inside the knob radius can become a centre click; a down anywhere else
                // never does.
                downOnCenter = Math.hypot(dx, dy) <= knobRadius();
                orientation = 0;
                moveKnob(dx, dy);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveKnob(dx, dy);
                int newOrientation = orientationOf(dx, dy, knobRadius());
                // Only a change is reported. A push back into the dead zone gives 0 and leaves
                // orientation as it was, so returning to the same direction is not reported again.
                if (newOrientation != 0 && newOrientation != orientation) {
                    orientation = newOrientation;
                    if (onHandleOrientationListener != null) {
                        onHandleOrientationListener.onOrientation(orientation);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = centerX;
                knobY = centerY;
                invalidate();
                if (onHandleOrientationListener != null) {
                    // A centre click needs an ACTION_UP (not a cancel), a down on the knob and no
                    // direction reported during the gesture, so small moves inside the dead zone
                    // still count as a tap. onTouchUp follows on every up or cancel.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && downOnCenter && orientation == 0) {
                        onHandleOrientationListener.centerClick();
                    }
                    onHandleOrientationListener.onTouchUp();
                }
                orientation = 0;
                return true;
            default:
                return true;
        }
    }

    /**
     * The knob follows the finger but stays inside the base.
     */
    private void moveKnob(float dx, float dy) {
        float max = baseRadius() - knobRadius();
        double distance = Math.hypot(dx, dy);
        // Example: with a 66.7 limit, a finger at (100, 0) is scaled to (66.7, 0), keeping the
        // direction. The distance > 0 check stops the division from running at distance zero,
        // which could happen only when the limit is zero or less.
        if (distance > max && distance > 0) {
            dx = (float) (dx * max / distance);
            dy = (float) (dy * max / distance);
        }
        knobX = centerX + dx;
        knobY = centerY + dy;
        invalidate();
    }
}
