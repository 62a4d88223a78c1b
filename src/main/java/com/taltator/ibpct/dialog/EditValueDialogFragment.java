/*
 * Builds the input from fields set before show: onViewCreated applies the title, input filters,
 * hint and starting text, then places the cursor at the end. setDefaultEditName and
 * setEditTextHint also write into the field while its view exists, so a dialog already on screen
 * can be updated. buildFilters turns the length and emoji settings into the field's InputFilter
 * chain: ByteLengthFilter or the standard length limit first, then EmojiFilter.
 */
package com.taltator.ibpct.dialog;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taltator.ibpct.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for one line of text. Sure hands the trimmed text to the listener and closes only when
 * the listener accepts it (returns true). The page may park an object on the dialog (what is
 * being renamed) and read it back in the listener.
 */
public class EditValueDialogFragment extends BaseDialogFragment {

    public interface EditValueListener {
        boolean onEditValue(String value);
    }

    private String title;
    private String defaultEditName;
    private String editTextHint;
    private int maxInputLength;
    private boolean lengthByByte;
    private boolean inputFilter = true;
    private Object tmpValue;
    private EditValueListener listener;

    private EditText editText;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * When on (the default), characters outside the basic plane (emoji) cannot be typed.
     */
    public void setInputFilter(boolean inputFilter) {
        this.inputFilter = inputFilter;
    }

    public void setMaxInputLength(int maxInputLength) {
        this.maxInputLength = maxInputLength;
    }

    /**
     * Counts the max input length in UTF-8 bytes instead of characters.
     */
    public void setLengthByByte(boolean lengthByByte) {
        this.lengthByByte = lengthByByte;
    }

    public void setTmpValue(Object tmpValue) {
        this.tmpValue = tmpValue;
    }

    public Object getTmpValue() {
        return tmpValue;
    }

    public void setDefaultEditName(String defaultEditName) {
        this.defaultEditName = defaultEditName;
        if (editText != null) {
            editText.setText(defaultEditName);
        }
    }

    public void setEditTextHint(String editTextHint) {
        this.editTextHint = editTextHint;
        if (editText != null) {
            editText.setHint(editTextHint);
        }
    }

    public void setListener(EditValueListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_value_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleTextView = view.findViewById(R.id.dialog_title);
        titleTextView.setText(title);
        // An empty or null title hides the title row.
        titleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        editText = view.findViewById(R.id.dialog_edit);
        editText.setFilters(buildFilters(maxInputLength, lengthByByte, inputFilter));
        editText.setHint(editTextHint);
        editText.setText(defaultEditName);
        // Puts the cursor after the starting text so typing appends to it.
        editText.setSelection(editText.getText().length());
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dialog_sure).setOnClickListener(v -> {
            String value = editText.getText().toString().trim();
            // With no listener, Sure simply closes; a listener that returns false keeps the dialog
            // open with the text as typed.
            if (listener == null || listener.onEditValue(value)) {
                dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        editText = null;
    }

    static InputFilter[] buildFilters(int maxInputLength, boolean lengthByByte, boolean inputFilter) {
        List<InputFilter> filters = new ArrayList<>();
        // A limit of 0 or less adds no length filter, and the length filter always comes first in
        // the chain.
        if (maxInputLength > 0) {
            filters.add(lengthByByte ? new ByteLengthFilter(maxInputLength) : new InputFilter.LengthFilter(maxInputLength));
        }
        if (inputFilter) {
            filters.add(new EmojiFilter());
        }
        return filters.toArray(new InputFilter[0]);
    }

    /**
     * Keeps the text within a number of UTF-8 bytes, cutting the typed text at a whole
     * character.
     */
    static class ByteLengthFilter implements InputFilter {
        private final int maxBytes;

        ByteLengthFilter(int maxBytes) {
            this.maxBytes = maxBytes;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Bytes still free once the text around the replaced range is counted; the replaced
            // range itself is not counted. The result is negative when the field is already over
            // the limit.
            int keep = maxBytes - byteLength(dest.subSequence(0, dstart)) - byteLength(dest.subSequence(dend, dest.length()));
            if (keep >= byteLength(source.subSequence(start, end))) {
                // Returning null tells the field to take the typed text unchanged.
                return null;
            }
            int i = start;
            while (i < end) {
                // Steps by code point so a surrogate pair is kept or dropped whole. E.g. with 2
                // bytes free, typing a, b and then a three-byte character keeps ab and drops the
                // rest.
                int next = Character.offsetByCodePoints(source, i, 1);
                int size = byteLength(source.subSequence(i, next));
                if (size > keep) {
                    break;
                }
                keep -= size;
                i = next;
            }
            // With no bytes free this returns an empty sequence, so the typing is refused.
            return source.subSequence(start, i);
        }

        private static int byteLength(CharSequence text) {
            // Counts the UTF-8 encoding of a String copy, e.g. 1 byte for each ASCII letter and 3
            // for most CJK characters.
            return text.toString().getBytes(StandardCharsets.UTF_8).length;
        }
    }

    static class EmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // Both halves of a pair are surrogates, so every character above U+FFFF is
                // dropped, e.g. a, an emoji, b becomes ab.
                if (Character.isSurrogate(c)) {
                    changed = true;
                } else {
                    kept.append(c);
                }
            }
            // Returning null when nothing was dropped keeps the source and its spans; otherwise
            // the plain builder replaces it.
            return changed ? kept : null;
        }
    }
}
