/*
 * Shows one conversation's messages in a bottom-anchored list with a text input, and passes user
 * actions to the injected MessageListPresenter, which calls back into the view methods here. The
 * Builder puts the conversation id and the creation-time cutoff on the fragment, and onViewCreated
 * hands both to the presenter. Reaching the top of the list asks for an older page keyed on the
 * first item's timestamp. Long-pressing the user's own messages selects them for the toolbar
 * delete action.
 */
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
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class MessageListToolbarFragment extends BaseToolbarFragment<MessageListView, MessageListPresenter> implements MessageListView {

    @Inject
    protected MessageListPresenter presenter;

    private String conversationId;

    private long minCreatedAt;
    private MultiStateFrameLayout multiStateFrameLayout;
    private final MessageAdapter adapter = new MessageAdapter(this);
    /**
     * Item count at the time of the last older-page request; a new request needs the list to have
     * grown past it.
     */
    private int loadMoreRequestedAt;
    private int page;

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
        // Captured here because initMultiStateLayout only returns this field, which stays null
        // until this line runs.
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
            // Opens the detail screen in the parent container, using the same chat subcomponent
            // that injected this fragment.
            addFragmentToParent(parentBaseContainerId, new ConversationDetailFragment.Builder()
                    .chatSubComponent(ConversationListToolbarFragment.getChatSubComponent())
                    .conversationId(conversationId)
                    .build());
            return true;
        }
        if (item.getItemId() == R.id.action_delete) {
            // getSelectedMessages builds a new list, so clearing the selection right after does
            // not empty what the presenter received.
            presenter.deleteMessages(adapter.getSelectedMessages());
            adapter.unselectAllItems();
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Anchors content to the bottom, so the last item sits at the bottom of the view and a
        // short list fills upward from there.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(-1) turns false once the top is reached. The count check
                // allows one request each time the list grows, and it keeps onLoadMore off an
                // empty adapter, where get(0) would fail. With 50 items the first request sets the
                // mark to 50, and an older page that adds nothing stops further requests until the
                // list grows.
                if (!recyclerView.canScrollVertically(-1) && adapter.getItemCount() > loadMoreRequestedAt) {
                    loadMoreRequestedAt = adapter.getItemCount();
                    onLoadMore(++page, loadMoreRequestedAt);
                }
            }
        });
        MessageInput messageInput = view.findViewById(R.id.message_input);
        messageInput.setTypingListener(this);
        messageInput.setInputListener(input -> {
            presenter.sendTextMessage(input.toString());
            return true;
        });
        // Called after the adapter is attached, so the first fillMessageList has a list to fill.
        presenter.executeMessageList(conversationId, minCreatedAt);
    }

    @Override
    public void setConversation(Conversation conversation) {
        setToolbarTitle(ConversationListToolbarFragment.getConversationName(conversation));
    }

    @Override
    public void fillMessageList(List<Message> messages) {
        // Copied before reversing so the presenter's list is not reordered. After reversing, index
        // 0 holds the message whose time onLoadMore uses as the upper bound for the next older
        // page.
        ArrayList<Message> ordered = new ArrayList<>(messages);
        Collections.reverse(ordered);
        adapter.swapItems(ordered);
        onContentState();
    }

    @Override
    public void addOlderMessageList(List<Message> messages) {
        ArrayList<Message> ordered = new ArrayList<>(messages);
        Collections.reverse(ordered);
        // Prepended without changing the view state. An empty list adds nothing, so the item count
        // stays the same.
        adapter.addItemsToStart(ordered);
    }

    @Override
    public void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged(int count) {
        // Called by the adapter on every selection change; delete is visible only while something
        // is selected.
        toolbar.getMenu().findItem(R.id.action_delete).setVisible(count > 0);
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // The older page is keyed on the creation time of the first item, which the count check in
        // the scroll listener guarantees exists.
        presenter.loadMoreMessages(adapter.getItemList().get(0).getCreatedAtLong());
    }

    @Override
    public void onStartTyping() {
        presenter.updateTypingStatus(true);
    }

    @Override
    public void onStopTyping() {
        presenter.updateTypingStatus(false);
    }

    @Override
    public String format(Date date) {
        return DateHelper.formatDate(date, "d MMMM yyyy");
    }

    /**
     * A long press selects or unselects one of my messages; while some are selected, a tap does.
     */
    static class MessageAdapter extends BaseRecyclerAdapter<Message, MessageAdapter.MessageViewHolder> {

        /**
         * Gets the selected count after every change; the fragment uses it to show or hide delete.
         */
        private final MessagesListAdapter.SelectionListener selectionListener;
        /**
         * Keyed by message id rather than position, so a selection survives the list being swapped
         * or prepended to.
         */
        private final Set<String> selectedIds = new LinkedHashSet<>();

        MessageAdapter(MessagesListAdapter.SelectionListener selectionListener) {
            this.selectionListener = selectionListener;
        }

        /**
         * Walks itemList rather than the set, so the result follows display order and skips ids
         * whose messages are no longer listed.
         */
        ArrayList<Message> getSelectedMessages() {
            ArrayList<Message> selected = new ArrayList<>();
            for (Message message : itemList) {
                if (selectedIds.contains(message.getId())) {
                    selected.add(message);
                }
            }
            return selected;
        }

        void unselectAllItems() {
            selectedIds.clear();
            notifyDataSetChanged();
            selectionListener.onSelectionChanged(0);
        }

        private boolean toggleSelection(Message message) {
            // Set.remove returns false when the id was absent, which makes this a toggle.
            // Returning true lets the long-click listener consume the press.
            if (!selectedIds.remove(message.getId())) {
                selectedIds.add(message.getId());
            }
            notifyDataSetChanged();
            selectionListener.onSelectionChanged(selectedIds.size());
            return true;
        }

        @Override
        protected MessageViewHolder initViewHolder(ViewGroup parent, int viewType) {
            return new MessageViewHolder(inflateHolderView(parent, R.layout.item_message));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            Message message = itemList.get(position);
            // This check also decides alignment: the current user's messages go to the end side.
            boolean own = message.getSenderId() == SessionManager.getCurrentUser().getId();
            holder.textMessage.setText(message.getText());
            holder.textMessage.setGravity(own ? android.view.Gravity.END : android.view.Gravity.START);
            // Colour 0 is transparent, which clears any highlight left over in a recycled holder.
            holder.itemView.setBackgroundColor(selectedIds.contains(message.getId()) ? ResourceHelper.getColor(R.color.message_selected) : 0);
            // Listeners are set again on every bind because holders are reused for other messages.
            // For someone else's message the && stops before toggling and yields false, so the
            // long press is not consumed.
            holder.itemView.setOnLongClickListener(v -> own && toggleSelection(message));
            holder.itemView.setOnClickListener(v -> {
                if (own && !selectedIds.isEmpty()) {
                    toggleSelection(message);
                }
            });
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
            // Copied onto the built instance; onViewCreated reads both.
            fragment.conversationId = conversationId;
            fragment.minCreatedAt = minCreatedAt;
            return fragment;
        }
    }
}
