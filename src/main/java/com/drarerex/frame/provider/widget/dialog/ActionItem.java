package com.drarerex.frame.provider.widget.dialog;

import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

/**
 * One button of an {@link AlertDialogFragment}.
 */
public class ActionItem {

    /**
     * Gets the text typed into a dialog's input when it is confirmed.
     */
    public interface OnEditTextInputPostListener {
        void OnEditTextInputPost(String inputText);
    }

    @StringRes
    final int textRes;
    @ColorRes
    int textColorRes;
    View.OnClickListener onClickListener;

    ActionItem(@StringRes int textRes) {
        this.textRes = textRes;
    }

    /**
     * Describes a button and then goes back to the dialog's builder.
     */
    public static class Builder {

        private final AlertDialogFragment.Builder parent;
        private final ActionItem item;

        Builder(AlertDialogFragment.Builder parent, ActionItem item) {
            this.parent = parent;
            this.item = item;
        }

        public Builder setTextColor(@ColorRes int colorRes) {
            item.textColorRes = colorRes;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            item.onClickListener = onClickListener;
            return this;
        }

        public AlertDialogFragment.Builder build() {
            return parent.add(item);
        }

        public AlertDialogFragment.Builder add() {
            return build();
        }
    }
}
