/*
 * Holds a title, the item labels, the preselected index and two listeners. show passes them to
 * AlertDialog.Builder as a single-choice list with OK and Cancel buttons. builder.show both
 * creates and shows the dialog.
 */
package com.drarerex.frame.provider.builder;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * Describes a dialog for choosing one item of a list.
 */
public class SpinnerAlertDialogBuilder {

    @StringRes
    private int titleRes;
    private String[] items = new String[0];
    /**
     * -1 means no item starts checked.
     */
    private int selectedPosition = -1;
    /**
     * Called with the tapped index on each choice; a single-choice list does not close the dialog
     * on a tap.
     */
    private DialogInterface.OnClickListener itemClickListener;
    /**
     * Called on OK with the button id as its which argument, not the chosen index.
     */
    private DialogInterface.OnClickListener positiveListener;

    public SpinnerAlertDialogBuilder setTitle(@StringRes int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public SpinnerAlertDialogBuilder setItems(String[] items) {
        this.items = items;
        return this;
    }

    public SpinnerAlertDialogBuilder setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        return this;
    }

    public SpinnerAlertDialogBuilder setItemClickListener(DialogInterface.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public SpinnerAlertDialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public AlertDialog show(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, selectedPosition, itemClickListener)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, null);
        // A title id of 0 leaves the dialog without a title.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        return builder.show();
    }
}
