/*
 * Collects dialog settings through chained setters, several of which only forward to another
 * setter, and show turns them into an AlertDialog. A resource id of 0 means unset, so the text is
 * skipped or a platform default is used. When the input is visible, show puts an EditText and the
 * optional extra view in a padded container. The positive button's handler is attached once the
 * dialog is shown. It checks a required input and can keep the dialog open, and only then
 * dismisses it and calls the input listener and the positive listener, in that order.
 */
package com.drarerex.frame.provider.builder;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.drarerex.frame.R;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.dialog.ActionItem;

/**
 * Describes an alert dialog, optionally with a text input, for
 * {@link com.drarerex.frame.provider.manager.DialogManager#showDialog(AlertDialogBuilder)}.
 */
public class AlertDialogBuilder {

    /**
     * Resource ids in these fields are 0 until set; show tests for 0 before using them.
     */
    @StringRes
    private int titleRes;
    @StringRes
    private int messageRes;
    /**
     * When set, it is used instead of messageRes.
     */
    private String messageText;
    @StringRes
    private int positiveTextRes;
    @StringRes
    private int negativeTextRes;
    @StringRes
    private int inputConfirmTextRes;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    private DialogInterface.OnClickListener cancelListener;
    /**
     * Defaults to true; with false, going back does not close the dialog or reach the cancel
     * listener.
     */
    private boolean cancelable = true;
    private boolean editTextVisible;
    private boolean editTextRequired;
    private boolean passwordInput;
    private boolean showKeyboard;
    /**
     * -1 leaves the EditText's own input type; passwordInput takes precedence over this value.
     */
    private int inputType = -1;
    private String hint;
    private String text;
    private View view;
    /**
     * Receives the input text after a positive click passes the required check.
     */
    private ActionItem.OnEditTextInputPostListener inputPostListener;

    // region [Texts]

    public AlertDialogBuilder setTitle(@StringRes int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public AlertDialogBuilder setMessage(@StringRes int messageRes) {
        this.messageRes = messageRes;
        return this;
    }

    public AlertDialogBuilder setMessageText(String messageText) {
        this.messageText = messageText;
        return this;
    }

    public AlertDialogBuilder setPositiveText(@StringRes int positiveTextRes) {
        this.positiveTextRes = positiveTextRes;
        return this;
    }

    public AlertDialogBuilder setNegativeText(@StringRes int negativeTextRes) {
        this.negativeTextRes = negativeTextRes;
        return this;
    }

    /**
     * The confirm button's text when the dialog has an input.
     */
    public AlertDialogBuilder setInputConfirmText(@StringRes int inputConfirmTextRes) {
        this.inputConfirmTextRes = inputConfirmTextRes;
        return this;
    }

    // endregion

    // region [Buttons]

    public AlertDialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public AlertDialogBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * A cancel button beside the others.
     */
    public AlertDialogBuilder setNeutralListener(DialogInterface.OnClickListener neutralListener) {
        this.neutralListener = neutralListener;
        return this;
    }

    /**
     * Told when the dialog is cancelled, by its cancel button or by going back.
     */
    public AlertDialogBuilder setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnClickListener cancelListener) {
        return setCancelListener(cancelListener);
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    // endregion

    // region [Input]

    public AlertDialogBuilder setEditTextVisible(boolean editTextVisible) {
        this.editTextVisible = editTextVisible;
        return this;
    }

    /**
     * Forwards to setEditTextVisible, as setInputEnabled does.
     */
    public AlertDialogBuilder setHasEditText(boolean hasEditText) {
        return setEditTextVisible(hasEditText);
    }

    public AlertDialogBuilder setInputEnabled(boolean inputEnabled) {
        return setEditTextVisible(inputEnabled);
    }

    /**
     * An empty input is not accepted.
     */
    public AlertDialogBuilder setEditTextRequired(boolean editTextRequired) {
        this.editTextRequired = editTextRequired;
        return this;
    }

    /**
     * @param inputType an {@link InputType} value, or -1 for plain text
     */
    public AlertDialogBuilder setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * Takes precedence over setInputType when both are set.
     */
    public AlertDialogBuilder setPasswordInput(boolean passwordInput) {
        this.passwordInput = passwordInput;
        return this;
    }

    /**
     * Focuses the input and asks for the soft keyboard when the dialog opens.
     */
    public AlertDialogBuilder setAutoShowKeyboard(boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
        return this;
    }

    public AlertDialogBuilder setShowKeyboard(boolean showKeyboard) {
        return setAutoShowKeyboard(showKeyboard);
    }

    public AlertDialogBuilder setEditTextHint(String hint) {
        this.hint = hint;
        return this;
    }

    public AlertDialogBuilder setHint(String hint) {
        return setEditTextHint(hint);
    }

    public AlertDialogBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * A view shown under the text input.
     */
    public AlertDialogBuilder setView(View view) {
        // Shown only when the input is visible, because show adds it inside the input's container.
        this.view = view;
        return this;
    }

    public AlertDialogBuilder setEditTextInputPostListener(ActionItem.OnEditTextInputPostListener inputPostListener) {
        this.inputPostListener = inputPostListener;
        return this;
    }

    public AlertDialogBuilder setOnEditTextInputPostListener(ActionItem.OnEditTextInputPostListener inputPostListener) {
        return setEditTextInputPostListener(inputPostListener);
    }

    public AlertDialogBuilder setOnInputListener(ActionItem.OnEditTextInputPostListener inputPostListener) {
        return setEditTextInputPostListener(inputPostListener);
    }

    // endregion

    /**
     * Builds and shows the dialog on the activity.
     */
    public AlertDialog show(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(cancelable);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        // Message text wins over the resource id; with neither set, the dialog has no message.
        if (messageText != null) {
            builder.setMessage(messageText);
        } else if (messageRes != 0) {
            builder.setMessage(messageRes);
        }

        EditText editText = null;
        if (editTextVisible) {
            editText = new EditText(activity);
            editText.setHint(hint);
            editText.setText(text);
            // The password type replaces any type given to setInputType.
            if (passwordInput) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if (inputType != -1) {
                editText.setInputType(inputType);
            }
            LinearLayout container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.VERTICAL);
            // Only side padding is applied, from the frame_state_padding dimension; the extra view
            // sits below the input in the same column.
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.frame_state_padding);
            container.setPadding(padding, 0, padding, 0);
            container.addView(editText);
            if (view != null) {
                container.addView(view);
            }
            builder.setView(container);
        }

        // The confirm text applies only with an input. Input visible and confirm id set gives the
        // confirm text; otherwise the positive id, or the platform OK when that is 0.
        int positiveText = editTextVisible && inputConfirmTextRes != 0 ? inputConfirmTextRes
                : positiveTextRes != 0 ? positiveTextRes : android.R.string.ok;
        // The listener is null here because AlertDialog dismisses on a button click; the real
        // handler is set in the show listener so a failed check can keep the dialog open.
        builder.setPositiveButton(positiveText, null);
        // A negative button appears when a listener or a text is set, labelled with that text or
        // the platform Cancel. Without either, a cancel listener alone adds a Cancel button that
        // calls it.
        if (negativeListener != null || negativeTextRes != 0) {
            builder.setNegativeButton(negativeTextRes != 0 ? negativeTextRes : android.R.string.cancel, negativeListener);
        } else if (cancelListener != null) {
            builder.setNegativeButton(android.R.string.cancel, cancelListener);
        }
        if (neutralListener != null) {
            // The neutral button is also labelled with the platform Cancel text.
            builder.setNeutralButton(android.R.string.cancel, neutralListener);
        }
        if (cancelListener != null) {
            // A cancel by going back reaches cancelListener as a negative click, so one handler
            // covers the button and the back key.
            builder.setOnCancelListener(dialog -> cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
        }

        AlertDialog dialog = builder.create();
        // A copy the lambdas can capture, because editText is assigned after its declaration.
        EditText input = editText;
        // Dialog buttons exist only after show, so the positive handler is replaced here.
        dialog.setOnShowListener(shown -> {
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setOnClickListener(v -> {
                String inputText = input == null ? null : input.getText().toString();
                // When TextUtilsFrame.isValid rejects a required input, the field shows the
                // required-field error and the dialog stays open.
                if (input != null && editTextRequired && !TextUtilsFrame.isValid(inputText)) {
                    input.setError(activity.getString(R.string.frame_required_field));
                    return;
                }
                // The dialog is dismissed before the listeners run. The input listener is called
                // only when there is an input.
                dialog.dismiss();
                if (input != null && inputPostListener != null) {
                    inputPostListener.OnEditTextInputPost(inputText);
                }
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            if (input != null && showKeyboard) {
                input.requestFocus();
            }
        });
        // The soft input mode is set before show so the keyboard opens with the dialog;
        // requestFocus in the show listener puts it on the input.
        if (editText != null && showKeyboard && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
        return dialog;
    }
}
