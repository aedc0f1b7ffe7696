/*
 * Loads the accepted, incoming or outgoing connection list for its view, and reloads that same
 * list whenever an UpdateConnectionListEvent arrives. The type from the last executeConnectionList
 * call is kept in a field so the event handler can repeat the query. Results are observed on the
 * Android main thread and handed to the view.
 */
package com.zalviren.carbon.view.home.pages.connections;

import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.event.UpdateConnectionListEvent;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class ConnectionListPresenterImpl extends BaseToolbarFragmentPresenterImpl<ConnectionListView> implements ConnectionListPresenter {

    private final ConnectionInteractor connectionInteractor;
    private int type;

    public ConnectionListPresenterImpl(ConnectionInteractor connectionInteractor) {
        this.connectionInteractor = connectionInteractor;
    }

    @Override
    public void executeConnectionList(int type) {
        this.type = type;
        // Type 1 selects incoming and type 2 selects outgoing; any other value, including 0, falls
        // through to the accepted list.
        Single<List<Connection>> task = type == ConnectionListToolbarFragment.TYPE_INCOMING
                ? connectionInteractor.getWholeIncomingConnectionList()
                : type == ConnectionListToolbarFragment.TYPE_OUTGOING
                ? connectionInteractor.getWholeOutgoingConnectionList()
                : connectionInteractor.getWholeAcceptedConnectionList();
        view.onLoadState();
        addDisposable(task.observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<List<Connection>>(view, false) {
                    @Override
                    public void onSuccess(List<Connection> connections) {
                        view.fillConnectionList(connections);
                    }
                }));
    }

    @Subscribe
    public void handleUpdateConnectionListEvent(UpdateConnectionListEvent updateConnectionListEvent) {
        // Guava EventBus delivers events on the posting thread, so the reload is sent to the main
        // thread, where executeConnectionList touches the view.
        view.runOnMainThread(() -> executeConnectionList(type));
    }
}
