/*
 * Root layout of a page that hands each touch event to every registered watcher before normal
 * dispatch, and lets one callback take gestures away from the children. Watchers only observe:
 * their calls return nothing, and the event then goes to super.dispatchTouchEvent unchanged. When
 * the intercept callback returns true, the layout intercepts, so the child that held the gesture
 * gets a cancel and later events of it go to this layout itself.
 */
package com.taltator.ibpct.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A page's root layout that lets the page watch every touch before the children get it (to show
 * or hide menus) and block touches from the children while it says so.
 */
public class CustomDispatchMotionEventConstraintLayout extends ConstraintLayout {

    /**
     * Called for every event reaching the layout, including ones a child will consume; it cannot
     * stop the event.
     */
    public interface CustomDispatchMotionEventListener {
        void dispatchTouchEvent(MotionEvent ev);
    }

    /**
     * Return true to take the current gesture from the children.
     */
    public interface CustomInterceptTouchEventListener {
        boolean interceptTouchEvent(MotionEvent event);
    }

    // Listeners may remove themselves while a touch is handed round.
    private final List<CustomDispatchMotionEventListener> listeners = new CopyOnWriteArrayList<>();
    private CustomInterceptTouchEventListener customInterceptTouchEventListener;

    public CustomDispatchMotionEventConstraintLayout(Context context) {
        super(context);
    }

    public CustomDispatchMotionEventConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDispatchMotionEventConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addListener(CustomDispatchMotionEventListener listener) {
        // Adding the same listener twice would call it twice per event, so duplicates are skipped.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CustomDispatchMotionEventListener listener) {
        listeners.remove(listener);
    }

    public void setCustomInterceptTouchEventListener(CustomInterceptTouchEventListener customInterceptTouchEventListener) {
        this.customInterceptTouchEventListener = customInterceptTouchEventListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watchers run before any child sees the event, in the order they were added.
        for (CustomDispatchMotionEventListener listener : listeners) {
            listener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a callback, or when it returns false, ConstraintLayout's own rule decides.
        if (customInterceptTouchEventListener != null && customInterceptTouchEventListener.interceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
