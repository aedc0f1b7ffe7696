package com.zalviren.carbon.view.home.pages.chatkit.message;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.chatkit.Message;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.home.pages.chatkit.conversation.ConversationListToolbarFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.detail.ConversationDetailFragment;
import com.stfalcon.chatkit.messages.MessageInput;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class MessageListToolbarFragment extends BaseToolbarFragment<MessageListView, MessageListPresenter> implements MessageListView {

    @Inject
    protected MessageListPresenter presenter;

    private String conversationId;

    private long minCreatedAt;
    private MultiStateFrameLayout multiStateFrameLayout;
    private final MessageAdapter adapter = new MessageAdapter();

    @Override
    protected void initDagger() {
        super.initDagger();
        ConversationListToolbarFragment.getChatSubComponent().inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_message_list;
    }

    @Override
    protected View onBindView(View rootView) {
        multiStateFrameLayout = rootView.findViewById(R.id.multiStateFrameLayout_message_list);
        return super.onBindView(rootView);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected MessageListPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected MessageListView initBaseView() {
        return this;
    }

    @Override
    protected int initNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected int initToolbarMenuResId() {
        return R.menu.menu_message_list;
    }

    @Override
    public void onNavigationClick() {
        super.onNavigationClick();
        activityBackPress();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_details) {
            addFragmentToParent(parentBaseContainerId, new ConversationDetailFragment.Builder()
                    .chatSubComponent(ConversationListToolbarFragment.getChatSubComponent())
                    .conversationId(conversationId)
                    .build());
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_message_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        MessageInput messageInput = view.findViewById(R.id.message_input);
        messageInput.setTypingListener(this);
        messageInput.setInputListener(input -> {
            presenter.sendTextMessage(input.toString());
            return true;
        });
        presenter.executeMessageList(conversationId, minCreatedAt);
    }

    @Override
    public void setConversation(Conversation conversation) {
        setToolbarTitle(ConversationListToolbarFragment.getConversationName(conversation));
    }

    @Override
    public void fillMessageList(List<Message> messages) {
        ArrayList<Message> ordered = new ArrayList<>(messages);
        Collections.reverse(ordered);
        adapter.swapItems(ordered);
        onContentState();
    }

    @Override
    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged(int count) {
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
    }

    @Override
    public void onStartTyping() {
    }

    @Override
    public void onStopTyping() {
    }

    @Override
    public String format(Date date) {
        return DateHelper.formatDate(date, "d MMMM yyyy");
    }

    static class MessageAdapter extends BaseRecyclerAdapter<Message, MessageAdapter.MessageViewHolder> {

        @Override
        protected MessageViewHolder initViewHolder(ViewGroup parent, int viewType) {
            return new MessageViewHolder(inflateHolderView(parent, R.layout.item_message));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            Message message = itemList.get(position);
            boolean own = message.getSenderId() == SessionManager.getCurrentUser().getId();
            holder.textMessage.setText(message.getText());
            holder.textMessage.setGravity(own ? android.view.Gravity.END : android.view.Gravity.START);
        }

        static class MessageViewHolder extends BaseRecyclerViewHolder {
            final TextView textMessage;

            MessageViewHolder(View itemView) {
                super(itemView);
                textMessage = itemView.findViewById(R.id.text_message);
            }
        }
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, MessageListToolbarFragment> {

        private String conversationId;
        private long minCreatedAt;

        public Builder conversationId(String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public Builder minCreatedAt(long minCreatedAt) {
            this.minCreatedAt = minCreatedAt;
            return this;
        }

        @Override
        protected Class<MessageListToolbarFragment> initClass() {
            return MessageListToolbarFragment.class;
        }

        @Override
        public MessageListToolbarFragment build() {
            MessageListToolbarFragment fragment = super.build();
            fragment.conversationId = conversationId;
            fragment.minCreatedAt = minCreatedAt;
            return fragment;
        }
    }
}
