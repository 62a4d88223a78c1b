/*
 * Lays a row and its menu side by side and shows the menu by scrolling the whole view sideways
 * with scrollTo. Measuring sums the visible menu widths into menuWidth, which bounds the scroll
 * and sets the open/close threshold. On each down, dispatchTouchEvent closes any other open row.
 * onInterceptTouchEvent takes the gesture from the children once a horizontal drag starts, and
 * onTouchEvent scrolls, then snaps open or closed with a 200 ms animation. The static openedView
 * links all instances, so a new touch on any row can close the open one.
 */
package com.taltator.ibpct.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.taltator.ibpct.R;

/**
 * A list row with a hidden menu. The first child is the row; the other children are the menu
 * buttons, laid out beside it (right of it when leftSwipe, the default, else left of it). A
 * sideways drag slides the menu in; let go past half the menu it opens, else it closes. Only one
 * row is open at a time: touching another row closes it, and in ios mode that touch does nothing
 * else. swipeEnable turns the sliding off.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Shared by every instance. smoothOpen sets it; smoothClose or closeNow clears it, but only
     * while it still points at that row.
     */
    private static SwipeMenuLayout openedView;

    private final boolean ios;
    private final boolean leftSwipe;
    private boolean swipeEnable;
    private final int touchSlop;

    private int menuWidth;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    /**
     * Set on a down that closed another row in ios mode; it swallows every event of that gesture
     * until the next down.
     */
    private boolean blocked;
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout);
        ios = typedArray.getBoolean(R.styleable.SwipeMenuLayout_ios, true);
        leftSwipe = typedArray.getBoolean(R.styleable.SwipeMenuLayout_leftSwipe, true);
        swipeEnable = typedArray.getBoolean(R.styleable.SwipeMenuLayout_swipeEnable, true);
        typedArray.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Turning the sliding off also closes the menu.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            closeNow();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            return;
        }
        View content = getChildAt(0);
        // The row is measured first to learn its natural size, then measured again below at
        // exactly the resolved size minus padding, so it fills the layout.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        menuWidth = 0;
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            // Menu buttons take their layout width (wrap content gets an unspecified spec) and the
            // row's height. Example: buttons 80 and 60 wide give menuWidth 140; GONE buttons add
            // nothing.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        int top = getPaddingTop();
        View content = getChildAt(0);
        int left = getPaddingLeft();
        content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        int right = left + content.getMeasuredWidth();
        // The menu sits outside the view's bounds and is seen only when scrolled. With no padding
        // and a 300-wide row, it spans 300 to 440 for leftSwipe, else -140 to 0.
        int menuLeft = leftSwipe ? right : left - menuWidth;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            menu.layout(menuLeft, top, menuLeft + menu.getMeasuredWidth(), top + menu.getMeasuredHeight());
            menuLeft += menu.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            blocked = false;
            dragging = false;
            downX = ev.getRawX();
            downY = ev.getRawY();
            lastX = downX;
            // Each down elsewhere closes the open row. In ios mode the rest of this gesture is
            // then consumed here and never reaches the children.
            if (openedView != null && openedView != this) {
                openedView.smoothClose();
                blocked = ios;
            }
        }
        if (blocked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // A drag starts only past the touch slop and only when the move is more sideways
                // than vertical, so vertical list scrolling passes through.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // From here on, returning true takes the gesture from the children, and later
                // events go to onTouchEvent.
                return dragging;
            case MotionEvent.ACTION_UP:
                // A tap on the row while the menu is open only closes the menu.
                if (getScrollX() != 0 && isOnContent(ev.getX())) {
                    smoothClose();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isOnContent(float x) {
        View content = getChildAt(0);
        // Adds the scroll offset to turn the touch point into layout coordinates, where the row
        // spans its left to its right edge.
        float contentX = x + getScrollX();
        return contentX >= content.getLeft() && contentX <= content.getRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down makes later events of the gesture come here when no child took
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getRawX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // A finger moving left raises scrollX, revealing a right-hand menu. Example:
                    // with menuWidth 140 and scrollX 100, a finger moving 60 to the left gives
                    // 160, clamped to 140.
                    scrollTo(clampScroll(getScrollX() + (int) (lastX - event.getRawX())), 0);
                }
                lastX = event.getRawX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Integer halving: with menuWidth 140, the menu opens once more than 70 is
                    // shown. An up without a drag changes nothing.
                    if (Math.abs(getScrollX()) > menuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private int clampScroll(int scrollX) {
        // The scroll range is 0..menuWidth for leftSwipe and -menuWidth..0 otherwise.
        return leftSwipe ? Math.max(0, Math.min(menuWidth, scrollX)) : Math.min(0, Math.max(-menuWidth, scrollX));
    }

    private void smoothOpen() {
        openedView = this;
        smoothScrollTo(leftSwipe ? menuWidth : -menuWidth);
    }

    private void smoothClose() {
        if (openedView == this) {
            openedView = null;
        }
        smoothScrollTo(0);
    }

    private void closeNow() {
        if (animator != null) {
            animator.cancel();
        }
        if (openedView == this) {
            openedView = null;
        }
        scrollTo(0, 0);
    }

    private void smoothScrollTo(int target) {
        // Cancelling first keeps an older animation from scrolling against the new one.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> scrollTo((int) animation.getAnimatedValue(), 0));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets the scroll and clears the static reference, so a detached row is neither held as
        // open nor shown half-open when attached again.
        closeNow();
        super.onDetachedFromWindow();
    }
}
