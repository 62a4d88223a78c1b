/*
 * Builds a title bar from a layout resource and exposes its back image, title text and right-hand
 * text for callers to change. The constructor inflates the layout into this FrameLayout, looks up
 * the four views, and fills the title and right text from XML attributes. The setters and the
 * back-click listener then act on those same views.
 */
package com.taltator.ibpct.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.ibpct.R;

/**
 * The title bar: a back image on the left, the title, and a text action on the right.
 */
public class CustomTitleView extends FrameLayout {

    private final View rootView;
    private final ImageView leftBackView;
    private final TextView titleContentTextView;
    private final TextView titleRightContentTextView;

    public CustomTitleView(Context context) {
        this(context, null);
    }

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // which is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.custom_title_view, this, true);
        rootView = findViewById(R.id.custom_title_root);
        leftBackView = findViewById(R.id.custom_title_left_back);
        titleContentTextView = findViewById(R.id.custom_title_content);
        titleRightContentTextView = findViewById(R.id.custom_title_right_content);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleView);
        // When the title attribute is absent, getString gives null and the title is left empty.
        titleContentTextView.setText(typedArray.getString(R.styleable.CustomTitleView_title));
        // The right text goes through setTitleRightContent only when the attribute exists, so only
        // then is it made visible; otherwise it keeps the visibility the layout gives it.
        if (typedArray.hasValue(R.styleable.CustomTitleView_rightContent)) {
            setTitleRightContent(typedArray.getString(R.styleable.CustomTitleView_rightContent));
        }
        typedArray.recycle();
    }

    /**
     * The bar's own background view (not the window's root).
     */
    @Override
    public View getRootView() {
        return rootView;
    }

    public ImageView getLeftBackView() {
        return leftBackView;
    }

    public TextView getTitleContentTextView() {
        return titleContentTextView;
    }

    public TextView getTitleRightContentTextView() {
        return titleRightContentTextView;
    }

    public void setTitleContent(int resId) {
        titleContentTextView.setText(resId);
    }

    public void setTitleContent(String title) {
        titleContentTextView.setText(title);
    }

    public void setTitleRightContent(String content) {
        titleRightContentTextView.setText(content);
        titleRightContentTextView.setVisibility(VISIBLE);
    }

    public void setLeftBackClickListener(OnClickListener listener) {
        leftBackView.setOnClickListener(listener);
    }
}
