package com.taltator.ibpct.page.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.PackageManager;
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

import com.taltator.ibpct.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragments of the app: loading mark and messages through the host activity, fades, and level-list labels.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * View tag key under which the fade helpers stamp the time of their last start.
     */
    public static final int ANIM_TAG = R.id.anim_tag;
    private static final int PERMISSION_REQUEST_CODE = 0x100;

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
        view.setTag(ANIM_TAG, System.currentTimeMillis());
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
    }

    /**
     * Fades a view out and hides it; a null view is ignored.
     */
    public void animationDismissView(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setTag(ANIM_TAG, System.currentTimeMillis());
        view.animate().alpha(0f).setDuration(view.getResources().getInteger(android.R.integer.config_shortAnimTime))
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

    /**
     * Asks for a runtime permission (with the rationale text); hasPermissionCanToDo runs once it is held.
     */
    public void requestPermissionsIml(String permission, String rationale) {
        if (EasyPermissions.hasPermissions(requireContext(), permission)) {
            hasPermissionCanToDo();
        } else {
            EasyPermissions.requestPermissions(this, rationale, PERMISSION_REQUEST_CODE, permission);
        }
    }

    public void hasPermissionCanToDo() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasPermissionCanToDo();
        }
    }

    /**
     * The host's back press; true when the page used it.
     */
    public boolean onBackPressed() {
        return false;
    }
}
