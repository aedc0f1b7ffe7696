/*
 * Shows the details of one chat conversation. Given a conversation id through its Builder, it asks
 * the presenter to load that conversation and expects the conversation, its mute state and its
 * participants back through the ConversationDetailView callbacks. The toolbar add action opens
 * SelectMembersActivity with the current member ids, and the picked ids come back in
 * onActivityResult and go to the presenter to be added. The notification switch drives mute
 * updates, and the report link logs telemetry and opens a report dialog. conversationId is
 * registered for saving so that it survives recreation.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.chat.ChatSubComponent;
import com.zalviren.carbon.model.chatkit.ChatUser;
import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.view.home.pages.chatkit.conversation.ConversationListToolbarFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist.SelectMembersActivity;
import com.zalviren.carbon.view.home.pages.chatkit.message.detail.members.MemberListFragment;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.KeyboardUtils;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class ConversationDetailFragment extends BaseToolbarFragment<ConversationDetailView, ConversationDetailPresenter> implements ConversationDetailView {

    /**
     * Request code for the member picker; onActivityResult matches it before reading the result.
     */
    public static final int ADD_PARTICIPANT_RESULT_CODE = 2002;
    /**
     * Set only by the Builder or by the restore setter in willSaveVariables; onViewCreated leaves
     * the screen when it is empty.
     */
    private String conversationId;
    /**
     * Null until setConversation is called, so the add action checks it and the report action may
     * pass null to telemetry.
     */
    private Conversation conversation;
    private ChatSubComponent chatSubComponent;

    @BindView(R.id.multiStateFrameLayout_conversation_detail)
    protected MultiStateFrameLayout multiStateFrameLayout;
    @BindView(R.id.switch_chat_notification)
    protected Switch switchChatNotification;

    @Inject
    protected ConversationDetailPresenter presenter;
    @Inject
    protected CarbonTelemetryListener telemetry;

    @Override
    protected ConversationDetailPresenter initPresenter() {
        return presenter;
    }

    @Override
    public int initBackStackCountLimitOnBackPress() {
        return 1;
    }

    // region Dagger injection

    private ChatSubComponent getChatSubComponent() {
        // Uses the component given by the Builder when there is one, otherwise falls back once to
        // the one exposed statically by ConversationListToolbarFragment and caches it.
        if (chatSubComponent == null)
            chatSubComponent = ConversationListToolbarFragment.getChatSubComponent();
        return chatSubComponent;
    }

    @Override
    protected void initDagger() {
        super.initDagger();
        // Fills the @Inject fields; initPresenter only returns the presenter field, so it is null
        // until this injection has run.
        getChatSubComponent().inject(this);
    }

    // endregion

    @Override
    protected ConversationDetailView initBaseView() {
        return this;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_conversation_detail;
    }

    @Override
    protected int initNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected String initToolbarTitle() {
        return ResourceHelper.getString(R.string.details);
    }

    @Override
    protected int initToolbarMenuResId() {
        return R.menu.menu_conversation_detail;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Logger.debug(TAG, "onMenuItemClick: action_add has been clicked");
            KeyboardUtils.hideKeyboard(getBaseActivity());
            // Without a loaded conversation there is no member list to send, so the fragment logs
            // the problem and removes itself instead of opening the picker.
            if (conversation == null) {
                Logger.error(TAG, "onMenuItemClick: ", new NullPointerException("Conversation is null"));
                removeSelf();
            } else {
                // Collects the id of every current member, so members A and B give ["A", "B"],
                // which is passed as addedParticipantIds.
                ArrayList<String> participants = new ArrayList<>();
                for (ChatUser member : conversation.getMembers()) {
                    participants.add(member.getId());
                }
                startActivityForResult(new SelectMembersActivity.Builder()
                        .mode(2)
                        .addedParticipantIds(participants)
                        .getStarterIntent(getBaseActivity()), ADD_PARTICIPANT_RESULT_CODE);
            }
            // Consumes only the add action; any other item goes to the base class.
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no id there is nothing to load, so the screen leaves through activityBackPress.
        if (TextUtilsFrame.isNotEmpty(conversationId)) {
            presenter.executeConversationDetail(conversationId);
        } else {
            activityBackPress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // Acts only on the picker's own request code with a RESULT_OK outcome and a non-null
        // intent, so a cancelled picker changes nothing.
        if (requestCode == ADD_PARTICIPANT_RESULT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String[] participantIds = data.getStringArrayExtra("participantList");
            // A missing or empty participantList extra is ignored, so the presenter is called only
            // when ids were actually picked.
            if (ListUtils.isNotEmpty(participantIds)) {
                Logger.debug(TAG, "onActivityResult: participantIds: " + Arrays.toString(participantIds));
                presenter.addParticipantsToConversation(conversation, participantIds);
            }
        }
    }

    @Override
    public void onNavigationClick() {
        super.onNavigationClick();
        // The back arrow leaves the screen after the base handling has run.
        activityBackPress();
    }

    @OnClick(R.id.text_report_action)
    protected void onReportClick() {
        Logger.debug(TAG, "onReportClick() called");
        telemetry.trackConversationReportClick(conversation);
        dialogManager.showReportDialog();
    }

    @Override
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    public void updateConversationMute(boolean muted) {
        Logger.debug(TAG, "updateConversationMute() called with: muted = [" + muted + "]");
        // The switch becomes usable only once a mute state has been applied.
        switchChatNotification.setEnabled(true);
        // The listener is detached before setChecked so that applying the given value does not
        // fire onCheckedChanged and send a mute update straight back.
        switchChatNotification.setOnCheckedChangeListener(null);
        // The switch shows notifications as on, so it is the inverse of muted: muted true leaves
        // it unchecked.
        switchChatNotification.setChecked(!muted);
        switchChatNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.debug(TAG, "onCheckedChanged() called with: buttonView = [" + buttonView + "], isChecked = [" + isChecked + "]");
                // Turns the checked state back into a mute flag: checking the switch sends muted
                // false, and unchecking it sends true.
                presenter.updateMuteStatus(conversationId, !isChecked);
            }
        });
    }

    @Override
    public void fillParticipantList(ArrayList<Connection> connectionList) {
        Logger.debug(TAG, "fillParticipantList() called with: connectionList = [" + connectionList + "]");

        // The member list is placed in the inner frame but is given the outer frame as its parent
        // container. It receives its own list copy, so later additions or removals in the caller's
        // list do not reach it.
        MemberListFragment fragment = new MemberListFragment.Builder()
                .parentBaseContainerId(R.id.frame_conversation_detail_outer)
                .isInsider(true)
                .isAnimationActive(false)
                .chatSubComponent(chatSubComponent)
                .attendeeList(new ArrayList<>(connectionList))
                .timezone("")
                .build();

        // Replacing rather than adding means each call swaps out the previous member list.
        replaceFragment(R.id.frame_conversation_detail_inner, fragment);
    }

    @Override
    protected List<VariableHolder> willSaveVariables() {
        List<VariableHolder> holders = super.willSaveVariables();
        // Registers conversationId with a setter that writes the restored value back, because an
        // id given only through the Builder would otherwise be lost on recreation.
        holders.add(new VariableHolder(conversationId, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object object) {
                conversationId = (String) object;
            }
        }));
        return holders;
    }

    /**
     * Fluent builder that carries the conversation id and the chat component into a new fragment.
     */
    public static class Builder extends BaseFragment.CoreBuilder<Builder, ConversationDetailFragment> {

        private String conversationId;
        private ChatSubComponent chatSubComponent;

        public Builder chatSubComponent(ChatSubComponent chatSubComponent) {
            this.chatSubComponent = chatSubComponent;
            return this;
        }

        public Builder conversationId(String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        @Override
        protected Class<ConversationDetailFragment> initClass() {
            return ConversationDetailFragment.class;
        }

        @Override
        public ConversationDetailFragment build() {
            ConversationDetailFragment fragment = super.build();
            // These two fields are written straight onto the instance that the base builder
            // returns.
            fragment.chatSubComponent = chatSubComponent;
            fragment.conversationId = conversationId;
            return fragment;
        }
    }
}
