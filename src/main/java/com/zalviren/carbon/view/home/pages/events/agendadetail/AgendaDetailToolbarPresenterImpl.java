/*
 * Loads a session from Realm into the view, sends join, leave and rating requests through
 * SessionInteractor, and keeps the view current from UpdateSessionEvent. executeSession stores the
 * id that the event handler filters on, so updates reach the view only after it has been called. A
 * finished join or leave posts the refreshed session on the event bus instead of updating the view
 * directly.
 */
package com.zalviren.carbon.view.home.pages.events.agendadetail;

import androidx.annotation.Nullable;

import com.google.common.eventbus.Subscribe;
import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.RatingDetailItem;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.event.UpdateSessionEvent;
import com.zalviren.carbon.provider.enums.ReminderOption;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.network.interactor.session.SessionInteractor;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A session's detail: join or leave it, and send the user's rating of it.
 */
public class AgendaDetailToolbarPresenterImpl extends BaseToolbarFragmentPresenterImpl<AgendaDetailToolbarView> implements AgendaDetailToolbarPresenter {
    private final SessionInteractor sessionInteractor;
    /**
     * Identifies which session's update events this presenter passes to the view.
     */
    private long sessionId;

    public AgendaDetailToolbarPresenterImpl(SessionInteractor sessionInteractor) {
        this.sessionInteractor = sessionInteractor;
    }

    @Override
    public void executeSession(long sessionId) {
        this.sessionId = sessionId;
        // SessionHelper may return null, in which case the view is left unchanged.
        final Session session = SessionHelper.updateSessionFromRealm(SessionHelper.getSession(sessionId));
        if (session != null) {
            view.setSession(session);
        }
    }

    @Override
    public void toggleJoin(long eventId, Session session, @Nullable ReminderOption reminderOption) {
        // The request direction is the inverse of the join state of the session as the caller
        // passed it.
        final boolean join = !SessionHelper.isJoined(session);
        // Only completion matters, so the response element is dropped with ignoreElement; a
        // missing reminder option is sent as null.
        addDisposable(sessionInteractor.updateJoinStatusJsonApi(eventId, session.getComponentId(), session.getId(), join,
                reminderOption != null ? reminderOption.getValue() : null).ignoreElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The session is read again from Realm by id, so listeners receive the
                        // state after the request.
                        eventBusManager.post(new UpdateSessionEvent(SessionHelper.updateSessionFromRealm(SessionHelper.getSession(session.getId()))));
                    }
                }));
    }

    @Override
    public void rateSession(long eventId, Session session, RatingDetailItem ratingDetailItem) {
        addDisposable(sessionInteractor.rateSession(eventId, session.getComponentId(), session.getId(), ratingDetailItem.getUserRating(),
                ratingDetailItem.getUserReview(), ratingDetailItem.isRateAnonymously())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        view.showSnackbar(R.string.rate_success);
                    }
                }));
    }

    @Subscribe
    public void handleUpdateSessionEvent(UpdateSessionEvent event) {
        final Session session = SessionHelper.updateSessionFromRealm(event.getObject());
        // Events for other sessions are dropped, and the view update is handed to the main thread
        // through runOnMainThread.
        if (session != null && session.getId() == sessionId) {
            view.runOnMainThread(() -> view.setSession(session));
        }
    }
}
