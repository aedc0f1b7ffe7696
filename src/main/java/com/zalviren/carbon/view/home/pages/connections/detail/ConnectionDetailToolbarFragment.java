package com.zalviren.carbon.view.home.pages.connections.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsModule;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsSubComponent;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Meeting;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.connections.detail.meeting.list.adapter.MeetingAdapter;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ConnectionDetailToolbarFragment extends BaseToolbarFragment<ConnectionDetailView, ConnectionDetailPresenter>
        implements ConnectionDetailView {

    @Inject
    protected ConnectionDetailPresenter presenter;

    private long connectionId;
    private String timezone;
    private ConnectionsSubComponent connectionsSubComponent;
    private MultiStateFrameLayout multiStateFrameLayout;
    private final MeetingAdapter meetingAdapter = new MeetingAdapter(this::onMeetingClick);

    @Override
    protected void initDagger() {
        super.initDagger();
        if (connectionsSubComponent == null)
            connectionsSubComponent = HomeActivity.getHomeControllerComponent().createConnectionsSubComponent(new ConnectionsModule());
        connectionsSubComponent.inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_connection_detail;
    }

    @Override
    protected View onBindView(View rootView) {
        multiStateFrameLayout = rootView.findViewById(R.id.multiStateFrameLayout_connection_detail);
        return super.onBindView(rootView);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected ConnectionDetailPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected ConnectionDetailView initBaseView() {
        return this;
    }

    @Override
    protected int initNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    public void onNavigationClick() {
        super.onNavigationClick();
        activityBackPress();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_meeting_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(meetingAdapter);
        view.findViewById(R.id.text_connection_decline).setOnClickListener(v -> presenter.removeConnection());
        view.findViewById(R.id.text_request_meeting).setOnClickListener(v -> showMeetingDialog());
        presenter.executeConnectionDetail(connectionId);
    }

    @Override
    public void setConnection(Connection connection) {
        View view = getView();
        User user = connection.getUser();
        if (view == null || user == null) {
            return;
        }
        setToolbarTitle(user.getFullName());
        ((TextView) view.findViewById(R.id.text_full_name)).setText(user.getFullName());
        ((TextView) view.findViewById(R.id.text_title)).setText(user.getTitle());
        ((TextView) view.findViewById(R.id.text_company)).setText(user.getCompany());
        GlideProvider.loadImage(getBaseActivity(), user.getPictureUrl(), (ImageView) view.findViewById(R.id.image_avatar));
        boolean incoming = connection.isPending() && connection.getSourceId() == user.getId();
        TextView action = view.findViewById(R.id.text_connection_action);
        action.setVisibility(connection.isFriend() ? View.GONE : View.VISIBLE);
        action.setText(incoming ? R.string.connection_accept : R.string.connection_connect);
        action.setEnabled(!connection.isPending() || incoming);
        action.setOnClickListener(v -> presenter.acceptConnection());
        TextView decline = view.findViewById(R.id.text_connection_decline);
        decline.setVisibility(connection.isFriend() || incoming ? View.VISIBLE : View.GONE);
        decline.setText(incoming ? R.string.connection_decline : R.string.connection_remove);
    }

    @Override
    public void fillMeetingList(List<Meeting> meetings) {
        meetingAdapter.swapItems(new ArrayList<>(meetings));
    }

    private void showMeetingDialog() {
        dialogManager.showDialog(new AlertDialogBuilder()
                .setTitle(R.string.connection_request_meeting)
                .setEditTextVisible(true)
                .setEditTextHint(ResourceHelper.getString(R.string.connection_meeting_name_hint))
                .setInputConfirmText(R.string.confirm)
                .setEditTextInputPostListener(name -> presenter.requestMeeting(name, timezone)));
    }

    private void onMeetingClick(Meeting meeting) {
        dialogManager.showDialog(new AlertDialogBuilder()
                .setTitle(R.string.connection_meeting_respond)
                .setMessageText(meeting.getName())
                .setPositiveText(R.string.connection_accept)
                .setPositiveListener((dialog, which) -> presenter.respondMeeting(meeting.getId(), true))
                .setNegativeText(R.string.connection_decline)
                .setNegativeListener((dialog, which) -> presenter.respondMeeting(meeting.getId(), false)));
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, ConnectionDetailToolbarFragment> {

        private long connectionId;
        private String timezone;
        private ConnectionsSubComponent connectionsSubComponent;

        public Builder connectionId(long connectionId) {
            this.connectionId = connectionId;
            return this;
        }

        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public Builder connectionsSubComponent(ConnectionsSubComponent connectionsSubComponent) {
            this.connectionsSubComponent = connectionsSubComponent;
            return this;
        }

        @Override
        protected Class<ConnectionDetailToolbarFragment> initClass() {
            return ConnectionDetailToolbarFragment.class;
        }

        @Override
        public ConnectionDetailToolbarFragment build() {
            ConnectionDetailToolbarFragment fragment = super.build();
            fragment.connectionId = connectionId;
            fragment.timezone = timezone;
            fragment.connectionsSubComponent = connectionsSubComponent;
            return fragment;
        }
    }
}
