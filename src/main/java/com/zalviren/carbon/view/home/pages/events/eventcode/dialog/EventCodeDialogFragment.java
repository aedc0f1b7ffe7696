/*
 * Dialog that asks for an event code and hands the entered text to a listener. The Builder sets
 * isCommunity and the listener on the fragment in build, and show opens it over the current
 * activity. onViewCreated uses isCommunity to pick between two description texts and wires the two
 * buttons. The dialog runs without a presenter.
 */
package com.zalviren.carbon.view.home.pages.events.eventcode.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zalviren.carbon.R;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.FrameActivityManager;
import com.drarerex.frame.provider.utils.KeyboardUtils;
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragment;
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragmentPresenter;
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragmentView;

/**
 * Asks for the code of an event (or community) with a "many" or "single" pass before joining.
 */
public class EventCodeDialogFragment extends
        BaseDialogFragment<BaseDialogFragmentView, BaseDialogFragmentPresenter<BaseDialogFragmentView>>
        implements BaseDialogFragmentView {

    /**
     * Receives the code once join is pressed; by then the dialog has already been dismissed.
     */
    public interface JoinButtonListener {
        void onJoinClicked(String input);
    }

    private boolean isCommunity;
    private JoinButtonListener joinButtonListener;

    @Override
    protected int initDialogStyle() {
        return R.style.CarbonDialogFragmentStyle;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_dialog_event_code;
    }

    @Override
    protected BaseDialogFragmentPresenter<BaseDialogFragmentView> initPresenter() {
        // No presenter is created, so all of the dialog's logic lives in this view.
        return null;
    }

    @Override
    protected BaseDialogFragmentView initBaseView() {
        return this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field is captured here and read only when join is pressed.
        final EditText editEventCode = view.findViewById(R.id.edit_event_code);
        ((TextView) view.findViewById(R.id.text_description)).setText(ResourceHelper.getString(isCommunity
                ? R.string.event_code_description_with_community : R.string.event_code_description));
        view.findViewById(R.id.button_cancel).setOnClickListener(v -> dismiss());
        ((Button) view.findViewById(R.id.button_join)).setOnClickListener(v -> {
            // The keyboard is hidden and the dialog dismissed before the listener runs.
            KeyboardUtils.hideKeyboard(getBaseActivity());
            dismiss();
            // Without a listener, join only closes the dialog.
            if (joinButtonListener != null) {
                // Surrounding spaces are dropped, so "  AB12 " becomes "AB12"; an empty field
                // gives an empty string.
                joinButtonListener.onJoinClicked(editEventCode.getText().toString().trim());
            }
        });
    }

    public static class Builder extends BaseDialogFragment.CoreBuilder<Builder, EventCodeDialogFragment> {
        private boolean isCommunity;
        private JoinButtonListener joinButtonListener;

        public Builder isCommunity(boolean isCommunity) {
            this.isCommunity = isCommunity;
            return this;
        }

        public Builder joinButtonListener(JoinButtonListener joinButtonListener) {
            this.joinButtonListener = joinButtonListener;
            return this;
        }

        @Override
        public EventCodeDialogFragment build() {
            EventCodeDialogFragment fragment = super.build();
            fragment.isCommunity = isCommunity;
            fragment.joinButtonListener = joinButtonListener;
            return fragment;
        }

        /**
         * Shows the dialog over the activity in the foreground.
         */
        public EventCodeDialogFragment show() {
            // The current activity must be a FragmentActivity, or the cast throws.
            return show(((FragmentActivity) new FrameActivityManager().getCurrentActivity()).getSupportFragmentManager());
        }

        @Override
        protected Class<EventCodeDialogFragment> initClass() {
            return EventCodeDialogFragment.class;
        }
    }
}
