/*
 * executeSessionList stores its arguments, loads the component's sessions on an io thread, keeps
 * joined ones when asked, groups them under headers and fills the view on the main thread. refresh
 * and the bus handler repeat that load with the stored arguments. toggleJoin sends the opposite
 * join state, lets SessionHelper act on the exchange, then posts the session re-read from Realm.
 */
package com.zalviren.carbon.view.home.pages.events.agenda.all;

import com.google.common.eventbus.Subscribe;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SessionExchange;
import com.zalviren.carbon.model.event.UpdateSessionEvent;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.provider.network.interactor.session.SessionInteractor;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The component's sessions (or the joined ones only) under their time headers. A swipe joins or
 * leaves a session: the backend answers with the session exchange, which is stored on the session
 * in Realm, sets or drops its reminder and is told to every open screen.
 */
public class AgendaListPresenterImpl extends BaseListFragmentPresenterImpl<Session, AgendaListView> implements AgendaListPresenter {
    private final EventInteractor eventInteractor;
    private final SessionInteractor sessionInteractor;
    /**
     * Saved by executeSessionList; toggleJoin uses eventId and refresh needs all three, so they
     * stay 0 and false until a first load.
     */
    private long eventId;
    private long componentId;
    private boolean joinedOnly;

    public AgendaListPresenterImpl(EventInteractor eventInteractor, SessionInteractor sessionInteractor) {
        this.eventInteractor = eventInteractor;
        this.sessionInteractor = sessionInteractor;
    }

    @Override
    public void executeSessionList(long eventId, long componentId, boolean joinedOnly) {
        this.eventId = eventId;
        this.componentId = componentId;
        this.joinedOnly = joinedOnly;
        addDisposable(eventInteractor.getComponentSessionsCopy(componentId)
                .flatMap(sessions -> {
                    final ArrayList<Session> list = new ArrayList<>();
                    for (Session session : SessionHelper.updateSessionListFromRealm(sessions)) {
                        // joinedOnly false keeps every session; true keeps only those isJoined
                        // accepts.
                        if (!joinedOnly || SessionHelper.isJoined(session)) {
                            list.add(session);
                        }
                    }
                    // Returns a Single, so the header step joins the same chain and its list is
                    // what onSuccess receives.
                    return SessionHelper.getSessionListAsStarterHeader(list);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<ArrayList<Session>>(view, true) {
                    @Override
                    public void onSuccess(ArrayList<Session> sessions) {
                        super.onSuccess(sessions);
                        view.fillItemList(sessions);
                    }
                }));
    }

    @Override
    public void refresh() {
        // Reloads with the arguments of the last executeSessionList call.
        executeSessionList(eventId, componentId, joinedOnly);
    }

    @Override
    public void toggleJoin(Session session) {
        // The request asks for the opposite of the current state: a joined session is left, any
        // other is joined.
        final boolean join = !SessionHelper.isJoined(session);
        // The session's own componentId is sent, paired with the eventId of the last load.
        addDisposable(sessionInteractor.joinSession(eventId, session.getComponentId(), session.getId(), join)
                .flatMapCompletable((SessionExchange exchange) -> SessionHelper.handleSessionReminder(session, exchange))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The session is read again by id after the exchange was handled, so
                        // listeners get it as stored after that step.
                        eventBusManager.post(new UpdateSessionEvent(SessionHelper.updateSessionFromRealm(SessionHelper.getSession(session.getId()))));
                    }
                }));
    }

    @Subscribe
    public void handleUpdateSessionEvent(UpdateSessionEvent event) {
        final Session session = event.getObject();
        // Null sessions and sessions of other components are ignored; a match reloads the list,
        // including after this presenter's own toggleJoin if it is registered on the bus.
        if (session != null && session.getComponentId() == componentId) {
            refresh();
        }
    }
}
