/*
 * A DialogFragment built from a Builder kept in memory: build() hands the builder to a new
 * fragment, and onCreateDialog turns its title, message, cancelable flag and action items into an
 * AlertDialog with a vertical column of text buttons. A click dismisses the dialog and then runs
 * the item's listener. The builder lives only in a field, so a fragment the system recreates has
 * none and closes itself at once.
 */
package com.drarerex.frame.provider.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.drarerex.frame.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title, a message and a column of buttons; each button closes it.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Set only by Builder.build; null after the system recreates the fragment.
     */
    private Builder builder;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (builder == null) {
            // Recreated without its builder (the listeners cannot be saved): nothing to show.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            // onCreateDialog must return a dialog, so the default one is returned, though with
            // setShowsDialog(false) it is not shown.
            return super.onCreateDialog(savedInstanceState);
        }
        setCancelable(builder.cancelable);
        // This one padding value goes on all four sides of each button and on three sides of a
        // custom title.
        int padding = getResources().getDimensionPixelSize(R.dimen.frame_state_padding);
        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.VERTICAL);
        for (ActionItem item : builder.items) {
            TextView button = new TextView(requireContext());
            button.setText(item.textRes);
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            // 0 means no colour was set, since the field starts at 0; the TextView then keeps its
            // theme colour.
            if (item.textColorRes != 0) {
                button.setTextColor(ContextCompat.getColor(requireContext(), item.textColorRes));
            }
            button.setOnClickListener(v -> {
                // Dismissing before the listener runs closes the dialog even if the listener
                // throws.
                dismiss();
                if (item.onClickListener != null) {
                    item.onClickListener.onClick(v);
                }
            });
            buttons.addView(button);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireContext()).setMessage(builder.message).setView(buttons);
        // A title colour replaces the standard title with a TextView; without one, setTitle keeps
        // the theme's title style.
        if (builder.titleColorRes != 0) {
            TextView title = new TextView(requireContext());
            title.setText(builder.title);
            title.setPadding(padding, padding, padding, 0);
            title.setTextColor(ContextCompat.getColor(requireContext(), builder.titleColorRes));
            dialog.setCustomTitle(title);
        } else {
            dialog.setTitle(builder.title);
        }
        return dialog.create();
    }

    public static class Builder {

        private String title;
        @ColorRes
        private int titleColorRes;
        private String message;
        private boolean cancelable = true;
        private final List<ActionItem> items = new ArrayList<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColor(@ColorRes int colorRes) {
            this.titleColorRes = colorRes;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ActionItem.Builder addAction(@StringRes int textRes) {
            return new ActionItem.Builder(this, new ActionItem(textRes));
        }

        public ActionItem.Builder newButton(@StringRes int textRes) {
            return addAction(textRes);
        }

        Builder add(ActionItem item) {
            items.add(item);
            return this;
        }

        public AlertDialogFragment build() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.builder = this;
            return fragment;
        }
    }
}
