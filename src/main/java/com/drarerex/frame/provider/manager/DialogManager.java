/*
 * Wraps one FragmentActivity and shows dialogs, bottom sheets, snackbars and toasts on it. Before
 * most of these it checks that the activity is present and not finishing, so callers can call it
 * late without crashing. The builders build the dialogs; this class decides whether showing is
 * still allowed and, for the report dialog, turns the entered text into an e-mail intent.
 */
package com.drarerex.frame.provider.manager;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.drarerex.frame.R;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.builder.BottomSheetBuilder;
import com.drarerex.frame.provider.builder.SpinnerAlertDialogBuilder;
import com.drarerex.frame.provider.helper.SnackbarHelper;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.provider.widget.dialog.AlertDialogFragment;

/**
 * Shows the dialogs, snackbars and toasts of one activity.
 */
public class DialogManager {

    private final FragmentActivity activity;

    public DialogManager(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * False for a null activity or for one that is finishing. The show methods that call it skip
     * their work in that case.
     */
    private boolean isShowable() {
        return activity != null && !activity.isFinishing();
    }

    public void showDialog(AlertDialogBuilder builder) {
        if (isShowable()) {
            builder.show(activity);
        }
    }

    public void showSpinnerDialog(SpinnerAlertDialogBuilder builder) {
        if (isShowable()) {
            builder.show(activity);
        }
    }

    public void showBottomSheetDialog(BottomSheetBuilder builder) {
        if (isShowable()) {
            builder.show(activity);
        }
    }

    public void showDialogFragment(AlertDialogFragment.Builder builder) {
        // Committing a fragment after the activity has saved its state throws
        // IllegalStateException, so the dialog is skipped then. The class's simple name serves as
        // the fragment tag.
        if (isShowable() && !activity.getSupportFragmentManager().isStateSaved()) {
            builder.build().show(activity.getSupportFragmentManager(), AlertDialogFragment.class.getSimpleName());
        }
    }

    /**
     * A dialog with an OK button; the listener, if any, gets the button when it is pressed.
     */
    public void showMessageDialog(String title, String message, OnAsyncSetter<Integer> listener) {
        if (!isShowable()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onIntegerResult(which);
                    }
                });
        // With a listener, the dialog can't be dismissed by back or by a tap outside, so the user
        // can't leave it in a way that skips the listener. The listener receives which, which is
        // DialogInterface.BUTTON_POSITIVE here.
        builder.setCancelable(listener == null);
        builder.show();
    }

    /**
     * Asks for a report in a text field and hands it to an e-mail app.
     */
    public void showReportDialog() {
        showDialog(new AlertDialogBuilder()
                .setTitle(R.string.frame_report_title)
                .setMessage(R.string.frame_report_message)
                .setEditTextVisible(true)
                .setEditTextRequired(true)
                .setPositiveText(R.string.frame_report_send)
                .setCancelListener((dialog, which) -> {
                })
                .setEditTextInputPostListener(text -> {
                    // ACTION_SENDTO with a mailto: URI limits the choice to e-mail apps. The
                    // subject comes from the report title and the body is the entered text.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.frame_report_email)))
                            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.frame_report_title))
                            .putExtra(Intent.EXTRA_TEXT, text);
                    // resolveActivity returns null when no installed app can take the intent.
                    // Starting it anyway would throw ActivityNotFoundException, so an error
                    // snackbar is shown instead.
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        showSnackbarError(activity.getString(R.string.frame_no_app_found));
                    }
                }));
    }

    public void showSnackbar(String message) {
        if (isShowable()) {
            SnackbarHelper.show(activity, message, false);
        }
    }

    public void showSnackbarError(String message) {
        if (isShowable()) {
            SnackbarHelper.show(activity, message, true);
        }
    }

    public void showToast(String message) {
        // Unlike the other show methods, this one still shows the toast for a finishing activity;
        // only a null activity is skipped.
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
