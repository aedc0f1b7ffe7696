package com.drarerex.frame.provider.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A text field that checks its text as the user types, marks a valid text with an icon at the
 * end of its layout, and lends its check to {@link com.drarerex.frame.provider.utils.InputLayoutErrorChecker}.
 */
public class FrameTextInputEditText extends TextInputEditText {

    private OnAsyncGetter<Boolean, String> validator;

    public FrameTextInputEditText(Context context) {
        super(context);
    }

    public FrameTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * After every edit the validator gets the text; a true answer puts the valid icon at the end of
     * the layout.
     */
    @SuppressWarnings("unchecked")
    public <T> void addValidator(OnAsyncGetter<Boolean, T> validator, @DrawableRes int validIcon, TextInputLayout textInputLayout) {
        this.validator = (OnAsyncGetter<Boolean, String>) validator;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isValid() && textInputLayout != null) {
                    textInputLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
                    textInputLayout.setEndIconDrawable(validIcon);
                } else if (textInputLayout != null) {
                    textInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
                }
            }
        });
    }

    /**
     * @return the validator's answer for the current text; true when there is no validator.
     */
    public boolean isValid() {
        if (validator == null) {
            return true;
        }
        Boolean valid = validator.onGet(getText() == null ? "" : getText().toString());
        return valid != null && valid;
    }
}
