/*
 * Collects Item entries, and show builds one padded TextView row per item in a vertical layout
 * inside a BottomSheetDialog. An Item from addItem joins the list only when its add is called,
 * which returns the builder for further chaining. Calling add twice lists the item twice. A tap
 * dismisses the sheet first and then runs the item's action, if it has one. A text color id of 0
 * keeps the default text color.
 */
package com.drarerex.frame.provider.builder;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.drarerex.frame.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a bottom sheet of choices; a tap runs the choice and closes the sheet.
 */
public class BottomSheetBuilder {

    private final List<Item> items = new ArrayList<>();

    public Item addItem(@StringRes int textRes) {
        return new Item(textRes);
    }

    public BottomSheetDialog show(Activity activity) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.frame_state_padding);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Rows appear in the order in which add was called.
        for (Item item : items) {
            TextView row = new TextView(activity);
            row.setText(item.textRes);
            row.setPadding(padding, padding, padding, padding);
            if (item.textColorRes != 0) {
                row.setTextColor(ContextCompat.getColor(activity, item.textColorRes));
            }
            row.setOnClickListener(v -> {
                dialog.dismiss();
                if (item.onClick != null) {
                    item.onClick.run();
                }
            });
            layout.addView(row);
        }
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    public class Item {

        @StringRes
        private final int textRes;
        @ColorRes
        private int textColorRes;
        private Runnable onClick;

        Item(@StringRes int textRes) {
            this.textRes = textRes;
        }

        public Item setOnClick(Runnable onClick) {
            this.onClick = onClick;
            return this;
        }

        public Item setTextColor(@ColorRes int textColorRes) {
            this.textColorRes = textColorRes;
            return this;
        }

        public BottomSheetBuilder add() {
            items.add(this);
            return BottomSheetBuilder.this;
        }
    }
}
