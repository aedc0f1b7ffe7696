package com.drarerex.frame.provider.utils;

import android.widget.EditText;

import androidx.annotation.DrawableRes;

import com.drarerex.frame.provider.widget.FrameTextInputEditText;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Checks the text of an input layout and shows the result on it: the valid icon, or the error
 * text with the error icon.
 */
public final class InputLayoutErrorChecker {

    private InputLayoutErrorChecker() {
    }

    /**
     * Checks with the field's own validator ({@link FrameTextInputEditText}), or for any text when
     * the field has none, and reports the change to the callback.
     */
    public static boolean check(TextInputLayout textInputLayout, String errorMessage, @DrawableRes int validIcon,
                                @DrawableRes int errorIcon, ValidateInputsCallback callback) {
        if (textInputLayout == null) {
            return false;
        }
        EditText editText = textInputLayout.getEditText();
        boolean valid = editText instanceof FrameTextInputEditText
                ? ((FrameTextInputEditText) editText).isValid()
                : editText != null && TextUtilsFrame.isNotEmpty(editText.getText());
        show(textInputLayout, valid, errorMessage, validIcon, errorIcon);
        if (callback != null) {
            if (valid) {
                callback.onInputErrorRemoved(textInputLayout);
            } else {
                callback.onInputErrorAdded(textInputLayout);
            }
        }
        return valid;
    }

    /**
     * Checks the layout's text with the given validator.
     */
    public static boolean check(TextInputLayout textInputLayout, String errorMessage, @DrawableRes int validIcon,
                                @DrawableRes int errorIcon, OnAsyncGetter<Boolean, String> validator) {
        if (textInputLayout == null || textInputLayout.getEditText() == null) {
            return false;
        }
        Boolean result = validator.onGet(textInputLayout.getEditText().getText().toString());
        boolean valid = result != null && result;
        show(textInputLayout, valid, errorMessage, validIcon, errorIcon);
        return valid;
    }

    private static void show(TextInputLayout textInputLayout, boolean valid, String errorMessage,
                             @DrawableRes int validIcon, @DrawableRes int errorIcon) {
        textInputLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        textInputLayout.setEndIconDrawable(valid ? validIcon : errorIcon);
        textInputLayout.setError(valid ? null : errorMessage);
    }

    public abstract static class ValidateInputsCallback {

        public abstract void onInputErrorAdded(TextInputLayout textInputLayout);

        public abstract void onInputErrorRemoved(TextInputLayout textInputLayout);
    }
}
