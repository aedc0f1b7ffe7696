/*
 * Toolbar screen that lists the user's connections of one kind, picked by the type code the
 * Builder sets, and opens a detail screen for a tapped connection. It injects its presenter
 * through a fresh connections subcomponent. It asks the presenter to load the list when the view
 * is created and again each time the user returns to it. The result comes back through
 * fillConnectionList, which switches the multi-state layout between content and an empty message.
 * The same subcomponent is handed to every detail screen it opens.
 */
package com.zalviren.carbon.view.home.pages.connections;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsModule;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsSubComponent;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist.list.adapter.ParticipantAdapter;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ConnectionListToolbarFragment extends BaseToolbarFragment<ConnectionListView, ConnectionListPresenter>
        implements ConnectionListView {

    /**
     * These codes double as indexes into the connection_list_titles array, so their order must
     * match that array.
     */
    public static final int TYPE_ACCEPTED = 0;
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;

    @Inject
    protected ConnectionListPresenter presenter;

    /**
     * Defaults to 0, the accepted list, when the Builder's type() is not called.
     */
    private int type;
    private ConnectionsSubComponent connectionsSubComponent;
    private MultiStateFrameLayout multiStateFrameLayout;
    private ParticipantAdapter adapter;

    @Override
    protected void initDagger() {
        super.initDagger();
        // Kept in a field so openConnection can pass it on, which lets the detail screen inject
        // from the same subcomponent.
        connectionsSubComponent = HomeActivity.getHomeControllerComponent().createConnectionsSubComponent(new ConnectionsModule());
        connectionsSubComponent.inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_connection_list;
    }

    @Override
    protected View onBindView(View rootView) {
        // Looked up before delegating to super.onBindView, so initMultiStateLayout has the layout
        // to return.
        multiStateFrameLayout = rootView.findViewById(R.id.multiStateFrameLayout_connection_list);
        return super.onBindView(rootView);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected ConnectionListPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected ConnectionListView initBaseView() {
        return this;
    }

    @Override
    protected String initToolbarTitle() {
        // Throws ArrayIndexOutOfBoundsException if type falls outside the array's range.
        return ResourceHelper.getStringArray(R.array.connection_list_titles)[type];
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_connection_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ParticipantAdapter(this::openConnection, null);
        recyclerView.setAdapter(adapter);
        presenter.executeConnectionList(type);
    }

    @Override
    public void onResumeOnReturn() {
        super.onResumeOnReturn();
        // Reloads so that changes made on a screen pushed above, such as removing a connection,
        // show up on return.
        presenter.executeConnectionList(type);
    }

    private void openConnection(Connection connection) {
        addFragmentToParent(parentBaseContainerId, new ConnectionDetailToolbarFragment.Builder()
                .connectionId(connection.getUser().getId())
                .connectionsSubComponent(connectionsSubComponent)
                .parentBaseContainerId(parentBaseContainerId)
                .build());
    }

    @Override
    public void fillConnectionList(List<Connection> connections) {
        // The adapter gets its own copy of the list, while the emptiness check reads the
        // presenter's list.
        adapter.swapItems(new ArrayList<>(connections));
        if (connections.isEmpty()) {
            onNoDataState(ResourceHelper.getString(R.string.connection_list_empty));
        } else {
            onContentState();
        }
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, ConnectionListToolbarFragment> {

        private int type;

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        @Override
        protected Class<ConnectionListToolbarFragment> initClass() {
            return ConnectionListToolbarFragment.class;
        }

        @Override
        public ConnectionListToolbarFragment build() {
            ConnectionListToolbarFragment fragment = super.build();
            fragment.type = type;
            return fragment;
        }
    }
}
