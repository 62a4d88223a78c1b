/*
 * Base screen that builds its own view tree in onCreate: a root frame holding a vertical column,
 * made of a zero-height strip, the title bar and a content frame that takes the rest, with a
 * centred progress bar on top. A subclass's setContentView goes into the content frame, so every
 * page keeps the shared title bar, whose back arrow finishes the screen. Subclasses must call
 * super.onCreate before setContentView or getCustomTitleView, because contentView and
 * customTitleView are null until then. Loading and message calls are posted to the main thread, so
 * they may be made from any thread.
 */
package com.taltator.ibpct.page.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.taltator.ibpct.view.CustomTitleView;

/**
 * Activities of the app: a title bar above the page's own layout, a loading mark and short messages.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so posted loading and message work always runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no colour was chosen. onCreate changes the bar colours only when setStatusColor has
     * replaced it.
     */
    private int statusBarColor = -1;
    private int navigationBarColor = -1;
    private FrameLayout baseRootView;
    private View baseStatusView;
    private FrameLayout contentView;
    private CustomTitleView customTitleView;
    private ProgressBar loadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared CustomTitleView takes the place of the theme's action bar, so that bar is
        // hidden.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Only the status colour is checked; the navigation colour is applied with it even if it
        // is still -1.
        if (statusBarColor != -1) {
            getWindow().setStatusBarColor(statusBarColor);
            getWindow().setNavigationBarColor(navigationBarColor);
        }
        baseRootView = new FrameLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        baseStatusView = new View(this);
        // Zero height, so the strip takes no space unless a page resizes it through
        // getBaseStatusView.
        column.addView(baseStatusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        customTitleView = new CustomTitleView(this);
        customTitleView.setLeftBackClickListener(v -> finish());
        contentView = new FrameLayout(this);
        column.addView(customTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the content frame fill whatever height the strip and the
        // title bar leave.
        column.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        baseRootView.addView(column);
        loadingView = new ProgressBar(this);
        loadingView.setVisibility(View.GONE);
        // Added to the root after the column, so it draws above the page while it is visible.
        baseRootView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Calls the framework version directly. This class's own setContentView would try to add
        // the root into its own content frame.
        super.setContentView(baseRootView);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clears the frame first, so a second call replaces the page instead of stacking two
        // layouts.
        contentView.removeAllViews();
        // Attaching to the content frame gives the inflated root that frame's layout params and
        // makes it a child immediately.
        LayoutInflater.from(this).inflate(layoutResID, contentView, true);
    }

    @Override
    public void setContentView(View view) {
        contentView.removeAllViews();
        contentView.addView(view);
    }

    /**
     * Colours of the status bar and the navigation bar; called before super.onCreate.
     */
    public void setStatusColor(int statusBarColor, int navigationBarColor) {
        this.statusBarColor = statusBarColor;
        this.navigationBarColor = navigationBarColor;
    }

    public int getColorIntByRes(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    public View getBaseRootView() {
        return baseRootView;
    }

    /**
     * The strip above the title bar; it carries no height of its own.
     */
    public View getBaseStatusView() {
        return baseStatusView;
    }

    /**
     * Whether the page content may be pulled past its ends.
     */
    public void setSupportSpringScroll(boolean supportSpringScroll) {
        // Set on the content frame itself; the scrolling views inside the page keep their own
        // over-scroll setting.
        contentView.setOverScrollMode(supportSpringScroll ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    /**
     * Full screen: status and navigation bars hidden until swiped in.
     */
    public void hideSystemUI() {
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly, and they hide again without
        // the flags being cleared.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void showSystemUI() {
        // Clears every flag hideSystemUI set, so both bars return and stay.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Fades a view in; a null view is ignored.
     */
    public void animationShowView(View view) {
        if (view == null) {
            return;
        }
        // Stops any fade still running on this view, so two fades never move the same alpha at
        // once.
        view.animate().cancel();
        // Starting from 0 makes the fade run in full even if the view was partly visible.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // setListener(null) clears the hide listener that an earlier fade-out left on this view's
        // animator. Without it, that listener would set the view to GONE when this fade-in ends.
        view.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
    }

    /**
     * Fades a view out and hides it; a null view is ignored.
     */
    public void animationDismissView(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        // Fades from the current alpha. A view that is only half shown still takes the full short
        // duration to reach 0.
        view.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // GONE is set only when the fade ends, so the view keeps its layout space
                        // until then.
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The page's scroll view; this base lays pages out in a plain frame, so there is none (null).
     */
    public NestedScrollView getNestedScrollView() {
        return null;
    }

    public CustomTitleView getCustomTitleView() {
        return customTitleView;
    }

    /**
     * The id of a resource found by its name, e.g. getResId("input_code_1", "id"); 0 when there is
     * none.
     */
    public int getResId(String name, String type) {
        // Looks only in this app's package, so a framework resource name gives 0.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * Returns the activity itself, so helpers written against fragment calls also work on an
     * activity.
     */
    public Activity requireActivity() {
        return this;
    }

    public Context requireContext() {
        return this;
    }

    public void showLoading() {
        // Posted, so the change happens on the main thread after any UI work already queued.
        mainHandler.post(() -> {
            loadingView.setVisibility(View.VISIBLE);
            // Moves the progress bar to the end of the root's children, so it draws above any view
            // added to the root since onCreate.
            loadingView.bringToFront();
        });
    }

    public void dismissLoading() {
        // Posted through the same handler as showLoading, so a show and then a dismiss take effect
        // in that order.
        mainHandler.post(() -> loadingView.setVisibility(View.GONE));
    }

    public void showMessage(int resId) {
        // The text is resolved on the calling thread before the message is posted.
        showMessage(getString(resId));
    }

    public void showMessage(String message) {
        // The toast is posted, so callers on a worker thread can use this method; the message text
        // is captured when the method is called.
        mainHandler.post(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }
}
