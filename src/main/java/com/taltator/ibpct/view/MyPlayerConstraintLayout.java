package com.taltator.ibpct.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * One screen of the player grid. A tap chooses the screen, a double tap reports itself; the
 * height follows the screen aspect ratio; on attach it asks for the player state of its screen.
 */
public class MyPlayerConstraintLayout extends ConstraintLayout {

    private PlayerStatusListener playerStatusListener;
    private PlayerScreenStatusListener listener;
    private float screenAspectRatio = 0;
    private int screenSize = 1;
    private int position;
    private String playType;
    private final GestureDetector gestureDetector;

    public interface PlayerStatusListener {
        void toCheckPlayStatus(android.view.View v);
    }

    public interface PlayerScreenStatusListener {
        void onPlayScreenChoose(int currentPosition);

        void onPlayScreenDoubleTap();
    }

    public MyPlayerConstraintLayout(Context context) {
        this(context, null);
    }

    public MyPlayerConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onPlayScreenChoose(position);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onPlayScreenChoose(position);
                    listener.onPlayScreenDoubleTap();
                }
                return true;
            }
        });
    }

    public void setPlayerStatusListener(PlayerStatusListener playerStatusListener) {
        this.playerStatusListener = playerStatusListener;
    }

    public void setListener(PlayerScreenStatusListener listener) {
        this.listener = listener;
    }

    /**
     * position is the screen's place on its page; rows follow from the screen count.
     */
    public void setScreenAspectRatio(float screenAspectRatio, int screenSize, int position) {
        this.screenAspectRatio = screenAspectRatio;
        this.screenSize = screenSize;
        requestLayout();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playerStatusListener != null) {
            playerStatusListener.toCheckPlayStatus(this);
        }
    }

    /**
     * With an aspect ratio the screen is as high as the grid's width per column allows: the grid
     * keeps the whole view's ratio, so each screen keeps it too.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (screenAspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / screenAspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
