/*
 * Shows conversations in a list under a toolbar and opens a message screen when one is tapped. Its
 * presenter is injected from a chat sub-component built on home's controller component. The list
 * is loaded when the view is created and again on return to this screen. Results come back through
 * fillConversationList, which swaps the adapter's items and picks the empty or content state. Each
 * conversation's name is built from the names of its other members.
 */
package com.zalviren.carbon.view.home.pages.chatkit.conversation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.HomeControllerComponent;
import com.zalviren.carbon.dagger.controller.home.chat.ChatModule;
import com.zalviren.carbon.dagger.controller.home.chat.ChatSubComponent;
import com.zalviren.carbon.model.chatkit.ChatUser;
import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListToolbarFragment;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ConversationListToolbarFragment extends BaseToolbarFragment<ConversationListView, ConversationListPresenter>
        implements ConversationListView {

    /**
     * Holds the cached chat sub-component and the home component it was built from. Each call
     * compares that home component with the current one to detect a replacement.
     */
    private static ChatSubComponent chatSubComponent;
    private static HomeControllerComponent chatHomeControllerComponent;

    @Inject
    protected ConversationListPresenter presenter;

    private MultiStateFrameLayout multiStateFrameLayout;

    /**
     * Made with the fragment; tapping a row calls openConversation.
     */
    private final ConversationAdapter adapter = new ConversationAdapter(this::openConversation);

    /**
     * Made again when home's component is made again, so it never outlives the app's component.
     */
    public static synchronized ChatSubComponent getChatSubComponent() {
        // Going through getHomeControllerComponent refreshes home's component first, so a changed
        // app component rebuilds both components in one call.
        HomeControllerComponent homeControllerComponent = HomeActivity.getHomeControllerComponent();
        if (chatSubComponent == null || chatHomeControllerComponent != homeControllerComponent) {
            chatHomeControllerComponent = homeControllerComponent;
            chatSubComponent = homeControllerComponent.createChatSubComponent(new ChatModule());
        }
        return chatSubComponent;
    }

    @Override
    protected void initDagger() {
        super.initDagger();
        // presenter stays null until this injection runs, and initPresenter returns that field.
        getChatSubComponent().inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_conversation_list;
    }

    @Override
    protected View onBindView(View rootView) {
        // The layout is stored before the call is handed to the base class, and
        // initMultiStateLayout returns this field.
        multiStateFrameLayout = rootView.findViewById(R.id.multiStateFrameLayout_conversation_list);
        return super.onBindView(rootView);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected ConversationListPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected ConversationListView initBaseView() {
        return this;
    }

    @Override
    protected String initToolbarTitle() {
        return ResourceHelper.getString(R.string.conversation_list_title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_conversation_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Loading starts only after the adapter is attached, so the results always have a list to
        // fill.
        presenter.executeConversationList();
    }

    @Override
    public void onResumeOnReturn() {
        super.onResumeOnReturn();
        // Reloads when this screen is returned to, so the list reflects any changes made in the
        // meantime.
        presenter.executeConversationList();
    }

    @Override
    public void fillConversationList(List<Conversation> conversations) {
        // The adapter gets its own copy of the list. An empty result shows the no-data message;
        // anything else shows the content.
        adapter.swapItems(new ArrayList<>(conversations));
        if (conversations.isEmpty()) {
            onNoDataState(ResourceHelper.getString(R.string.conversation_list_empty));
        } else {
            onContentState();
        }
    }

    private void openConversation(Conversation conversation) {
        // The message screen is added to the same parent container this list lives in, and it
        // receives that container id so it can open further screens there.
        addFragmentToParent(parentBaseContainerId, new MessageListToolbarFragment.Builder()
                .parentBaseContainerId(parentBaseContainerId)
                .conversationId(conversation.getId())
                .build());
    }

    public static String getConversationName(Conversation conversation) {
        // Members are compared by primary id with the current user's id, and every other member's
        // name is joined with a comma. For example, members with ids 1 (me), 2 named X and 3 named
        // Y give "X, Y"; a conversation that holds only me gives an empty string.
        long myId = SessionManager.getCurrentUser().getId();
        StringBuilder name = new StringBuilder();
        for (ChatUser member : conversation.getMembers()) {
            if (member.getPrimaryId() != myId) {
                // The separator is left out before the first name.
                name.append(name.length() == 0 ? "" : ", ").append(member.getName());
            }
        }
        return name.toString();
    }

    static class ConversationAdapter extends BaseRecyclerAdapter<Conversation, ConversationAdapter.ConversationViewHolder> {

        private final ItemClickListener<Conversation> itemClickListener;

        ConversationAdapter(ItemClickListener<Conversation> itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        protected ConversationViewHolder initViewHolder(ViewGroup parent, int viewType) {
            return new ConversationViewHolder(inflateHolderView(parent, R.layout.item_conversation));
        }

        @Override
        public void onBindViewHolder(@NonNull ConversationViewHolder holder, int position) {
            Conversation conversation = itemList.get(position);
            holder.textName.setText(getConversationName(conversation));
            // A conversation without a last message shows blank text.
            holder.textLastMessage.setText(conversation.getLastMessage() == null ? "" : conversation.getLastMessage().getText());
            // The listener is set on every bind, so a recycled row opens the conversation it
            // currently shows.
            holder.itemView.setOnClickListener(v -> itemClickListener.onItemClicked(conversation));
        }

        static class ConversationViewHolder extends BaseRecyclerViewHolder {
            final TextView textName;
            final TextView textLastMessage;

            ConversationViewHolder(View itemView) {
                super(itemView);
                textName = itemView.findViewById(R.id.text_name);
                // The last message's text goes into the row's description view.
                textLastMessage = itemView.findViewById(R.id.text_description);
            }
        }
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, ConversationListToolbarFragment> {

        @Override
        protected Class<ConversationListToolbarFragment> initClass() {
            return ConversationListToolbarFragment.class;
        }
    }
}
