/*
 * Shows a fixed list of chat attendees supplied through the nested Builder. When one is tapped, it
 * pushes a connection detail screen for that attendee into the same parent container. Data flows
 * one way: Builder.build copies the list and the timezone into the fragment, and onViewCreated
 * hands that list to a ParticipantAdapter once; nothing reloads it afterwards. There is no
 * presenter, so the fragment serves as its own view.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message.detail.members;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.chat.ChatSubComponent;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist.list.adapter.ParticipantAdapter;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.BaseFragmentPresenter;
import com.drarerex.frame.view.fragment.BaseFragmentView;

import java.util.ArrayList;

public class MemberListFragment extends BaseFragment<BaseFragmentView, BaseFragmentPresenter<BaseFragmentView>> {

    private ChatSubComponent chatSubComponent;
    /**
     * Starts empty, but Builder.build always assigns the builder's value here, so this is null
     * when attendeeList() was never called on the builder.
     */
    private ArrayList<Connection> attendeeList = new ArrayList<>();
    /**
     * Only forwarded to the detail screen, which falls back to the device's default zone when this
     * string is not valid.
     */
    private String timezone;

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_member_list;
    }

    @Override
    protected BaseFragmentPresenter<BaseFragmentView> initPresenter() {
        return null;
    }

    @Override
    protected BaseFragmentView initBaseView() {
        return this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_member_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each tap builds a new detail fragment keyed by the attendee's user id and reuses this
        // fragment's parentBaseContainerId, so the detail screen stacks in the same container.
        ParticipantAdapter adapter = new ParticipantAdapter(connection -> addFragmentToParent(parentBaseContainerId,
                new ConnectionDetailToolbarFragment.Builder()
                        .connectionId(connection.getUser().getId())
                        .timezone(timezone)
                        .parentBaseContainerId(parentBaseContainerId)
                        .build()), null);
        recyclerView.setAdapter(adapter);
        // The adapter receives the same list object that was handed to the builder.
        adapter.swapItems(attendeeList);
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, MemberListFragment> {

        private ChatSubComponent chatSubComponent;
        private ArrayList<Connection> attendeeList;
        private String timezone;

        public Builder chatSubComponent(ChatSubComponent chatSubComponent) {
            this.chatSubComponent = chatSubComponent;
            return this;
        }

        public Builder attendeeList(ArrayList<Connection> attendeeList) {
            this.attendeeList = attendeeList;
            return this;
        }

        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        @Override
        protected Class<MemberListFragment> initClass() {
            return MemberListFragment.class;
        }

        @Override
        public MemberListFragment build() {
            MemberListFragment fragment = super.build();
            fragment.chatSubComponent = chatSubComponent;
            fragment.attendeeList = attendeeList;
            fragment.timezone = timezone;
            return fragment;
        }
    }
}
