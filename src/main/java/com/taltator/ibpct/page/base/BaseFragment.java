package com.taltator.ibpct.page.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Fragments of the app: loading mark and messages through the host activity, fades, and level-list labels.
 */
public abstract class BaseFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    public void showMessage(int resId) {
        if (isAdded()) {
            showMessage(getString(resId));
        }
    }

    public void showMessage(String message) {
        mainHandler.post(() -> {
            if (getContext() != null) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public int getColorIntByRes(int colorRes) {
        return ContextCompat.getColor(requireContext(), colorRes);
    }

    /**
     * Fades a view in; a null view is ignored.
     */
    public void animationShowView(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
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
        view.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Sets the level of the label's level-list drawables (the state its icon shows).
     */
    public void setImageLevel(TextView imageTextView, int level) {
        if (imageTextView == null) {
            return;
        }
        for (Drawable drawable : imageTextView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setLevel(level);
            }
        }
    }
}
