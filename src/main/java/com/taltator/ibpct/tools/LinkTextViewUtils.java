package com.taltator.ibpct.tools;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Map;

/**
 * Joins text parts into one TextView, styling the parts named by index.
 */
public class LinkTextViewUtils {

    /**
     * Shows the parts one after another; the part at each key index gets the mapped colour.
     */
    public static void colorText(TextView textView, String[] parts, Map<Integer, Integer> colorByIndex) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            int start = builder.length();
            builder.append(parts[i] == null ? "" : parts[i]);
            Integer color = colorByIndex == null ? null : colorByIndex.get(i);
            if (color != null) {
                builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
    }

    /**
     * Shows the parts one after another; the part at each key index becomes a clickable link.
     */
    public static void linkText(TextView textView, String[] parts, Map<Integer, ClickableSpan> clickByIndex) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            int start = builder.length();
            builder.append(parts[i] == null ? "" : parts[i]);
            ClickableSpan span = clickByIndex == null ? null : clickByIndex.get(i);
            if (span != null) {
                builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
