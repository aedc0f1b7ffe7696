/*
 * Loads an event, shows its detail and overview text, and shows the join button only while the
 * user is not yet attending it. The event comes from the caller or, if null, from EventHelper by
 * id. A Realm opened in attachView is used to query the user's events. The first result set gets a
 * change listener, so attendance is checked again whenever those events change. detachView removes
 * the listener and then closes the Realm. Joining resolves the event, calls the interactor with an
 * invite code, then closes this screen and posts an event so the home activity opens the event
 * landing.
 */
package com.zalviren.carbon.view.home.pages.events.overview;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Description;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.event.OpenEventLandingInHomeActivityEvent;
import com.zalviren.carbon.model.event.OpenMePageWithEditEvent;
import com.zalviren.carbon.model.event.RemoveChangeListenerEvent;
import com.zalviren.carbon.model.realm.RealmMyEvents;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.exception.OnPurposeException;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * Implements the {@link EventOverviewPresenter}
 */

public class EventOverviewPresenterImpl extends
        BaseToolbarFragmentPresenterImpl<EventOverviewView> implements EventOverviewPresenter {

    /**
     * Back end for every data call here: event overview, the user's events, joining, and
     * contacting the planner.
     */
    private EventInteractor eventInteractor;

    /**
     * Result set that currently carries the change listener. Null means no listener is registered,
     * and addChangeListener only registers when it is null.
     */
    private RealmResults<RealmMyEvents> realmMyEventsRealmResults;

    /**
     * Opened in attachView and closed in detachView. getMyEvents queries through it, so
     * checkEventIsAttended has to run between those two calls.
     */
    private Realm realm;

    /**
     * Constructor.
     *
     * @param eventInteractor the interactor that works with event
     */
    public EventOverviewPresenterImpl(EventInteractor eventInteractor) {
        this.eventInteractor = eventInteractor;
    }

    /**
     * Registers only on the first call. While the field is non-null, later result sets are
     * ignored. On each change it runs the attendance check again against the fresh results and
     * updates the join button. It is synchronized with removeChangeListener and the bus handler so
     * registering and removing don't interleave.
     */
    private synchronized void addChangeListener(Event event, RealmResults<RealmMyEvents>
            realmMyEventsRealmResults) {
        if (this.realmMyEventsRealmResults == null) {
            this.realmMyEventsRealmResults = realmMyEventsRealmResults;

            this.realmMyEventsRealmResults.addChangeListener(
                    new RealmChangeListener<RealmResults<RealmMyEvents>>() {
                        @Override
                        public void onChange(@NonNull RealmResults<RealmMyEvents> realmMyEventses) {
                            addDisposable(EventHelper.checkEventIsAttended(event, realmMyEventses)
                                    .subscribeWith(new EventIsAttendedObserver()));
                        }
                    });
        }
    }

    /**
     * Closes this screen before posting, so the home activity then opens the landing page for
     * eventId.
     */
    private void closeEventOverviewScreen(long eventId) {
        view.closeEventOverviewScreen();
        eventBusManager.post(new OpenEventLandingInHomeActivityEvent(eventId));
    }

    /**
     * Resolves the event, then joins it with the given invite code. Both joinEvent variants and
     * checkEventJoin come through here, the first two passing an empty code.
     */
    private Single<User> executeJoinEvent(Event event, long eventId, String inviteCode) {
        return fetchEvent(event, eventId).flatMap(fetchedEvent -> eventInteractor.joinEvent(fetchedEvent, inviteCode));
    }

    /**
     * Nothing runs until subscription. The given event wins if non-null. Otherwise it looks up
     * eventId through EventHelper. If both are null, the error goes to the subscriber's onError
     * instead of emitting null.
     */
    private Single<Event> fetchEvent(Event event, long eventId) {
        return Single.create(emitter -> {
            if (event != null) {
                emitter.onSuccess(event);
                return;
            }

            Event fetchedEvent = EventHelper.getEvent(eventId);
            if (fetchedEvent != null) {
                emitter.onSuccess(fetchedEvent);
                return;
            }

            emitter.onError(new NullPointerException("Couldn't fetch event with id: " + eventId));
        });
    }

    /**
     * Clears the field after removing listeners, so a later addChangeListener can register again.
     */
    private synchronized void removeChangeListener() {
        RealmInteractorImpl.removeAllChangeListeners(realmMyEventsRealmResults);
        realmMyEventsRealmResults = null;
    }

    @Override
    public void checkEventIsAttended(Event event, long eventId) {
        // Pushes the event detail to the view, queries the user's events, attaches the listener
        // and emits whether the event is attended. A failure anywhere in the chain also triggers
        // onNavigationClick, so an event that can't be resolved takes the user off the screen.
        addDisposable(
                fetchEvent(event, eventId)
                        .flatMap(ev -> {
                            view.updateEventDetail(ev);
                            return eventInteractor.getMyEvents(realm)
                                    .flatMap(realmMyEventsRealmResults -> {
                                        addChangeListener(ev, realmMyEventsRealmResults);
                                        return EventHelper.checkEventIsAttended(ev, realmMyEventsRealmResults);
                                    });
                        })
                        .subscribeWith(new EventIsAttendedObserver() {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                                // Runs in addition to the shared observer's handling, which hides
                                // the join button.
                                EventOverviewPresenterImpl.this.view.onNavigationClick();
                            }
                        }));
    }

    @Override
    public void checkEventJoin(Event event, long eventId) {
        // Tries to join with an empty invite code and closes the screen on success. On failure, an
        // OnPurposeException with code "2418" shows its own message. Any other OnPurposeException
        // opens the invite-only dialog, told whether the event has a community. Any other error
        // shows a generic retry message.
        addDisposable(
                executeJoinEvent(event, eventId, "")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new WorkerDisposableSingleObserver<User>(view, true, false) {
                            @Override
                            public void onSuccess(User user) {
                                super.onSuccess(user);

                                closeEventOverviewScreen(eventId);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                                //Need to check whether it is invite only or not
                                if (e instanceof OnPurposeException) {
                                    OnPurposeException onPurposeException = (OnPurposeException) e;
                                    if ("2418".equals(onPurposeException.getCode())) {
                                        EventOverviewPresenterImpl.this.view.showSnackbarError(onPurposeException.getMessage());
                                    } else {
                                        boolean hasCommunity = EventHelper.isEventCommunity(event);
                                        EventOverviewPresenterImpl.this.view.showInviteOnlyDialog(hasCommunity);
                                    }
                                } else {
                                    EventOverviewPresenterImpl.this.view.showSnackbarError(R.string.please_try_again);
                                }
                            }
                        }));
    }

    @Override
    public void contactPlanner(long eventId, String message) {
        // Sends the message to the planner. On completion it shows the access-request success text
        // through the snackbar overload that takes isSuccess = true.
        addDisposable(
                eventInteractor
                        .contactPlanner(eventId, message)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
                            @Override
                            public void onComplete() {
                                super.onComplete();

                                EventOverviewPresenterImpl.this.view.showSnackbarError(ResourceHelper.getString(R
                                        .string.request_access_successful_message), true);
                            }
                        }));
    }

    @Override
    public void detachView(boolean persistCurrentState) {
        // The listener is removed before the Realm is closed, because the result set belongs to
        // that Realm instance.
        removeChangeListener();

        RealmInteractorImpl.closeRealmInstance(realm);

        super.detachView(persistCurrentState);
    }

    @Override
    public void fetchEventOverview(Event event) {
        // Requests the overview text and passes it to the view. On failure it shows the error
        // text, or its community variant when EventHelper reports the event has a community.
        addDisposable(
                eventInteractor
                        .getEventOverview(event)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new WorkerDisposableSingleObserver<Description>(view, true, false) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);

                                int resourceRes = R.string.event_overview_error_text;
                                if (EventHelper.isEventCommunity(event)) {
                                    resourceRes = R.string.event_overview_error_text_with_community;
                                }
                                EventOverviewPresenterImpl.this.view.showSnackbarError(resourceRes);
                            }

                            @Override
                            public void onSuccess(Description description) {
                                super.onSuccess(description);

                                EventOverviewPresenterImpl.this.view.updateEventOverview(description);
                            }
                        }));
    }

    @Subscribe
    protected synchronized void handleRemoveChangeListenerEvent(RemoveChangeListenerEvent
            removeChangeListenerEvent) {
        Logger.log(TAG, "handleRemoveChangeListenerEvent() called with: " +
                "removeChangeListenerEvent = [" + removeChangeListenerEvent + "]");

        // Removes listeners but leaves the field set. Until removeChangeListener runs,
        // addChangeListener will not register a new listener.
        RealmInteractorImpl.removeAllChangeListeners(realmMyEventsRealmResults);
    }

    @Override
    public void joinEvent(Event event, long eventId) {
        // Joining without a code uses an empty invite code.
        joinEvent(event, eventId, "");
    }

    @Override
    public void openMeInEditMode() {
        // Closes this screen first, then asks for the Me page in edit mode.
        view.closeEventOverviewScreen();
        eventBusManager.post(new OpenMePageWithEditEvent());
    }

    @Override
    public void attachView(EventOverviewView view, CompositeDisposable compositeDisposable) {
        // Opened before super.attachView, so the Realm exists before any work the base attach may
        // start.
        realm = Realm.getDefaultInstance();

        super.attachView(view, compositeDisposable);
    }

    @Override
    public void joinEvent(Event event, long eventId, String inviteCode) {
        // Unlike checkEventJoin, errors get only the base observer's handling. On success the
        // screen closes and the landing opens.
        addDisposable(
                executeJoinEvent(event, eventId, inviteCode)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new WorkerDisposableSingleObserver<User>(view, true) {
                            @Override
                            public void onSuccess(User user) {
                                super.onSuccess(user);

                                closeEventOverviewScreen(eventId);
                            }
                        }));
    }

    /**
     * Observer shared by the first attendance check and the change listener. The join button is
     * shown only when the event is not attended, and is hidden when the check fails.
     */
    private class EventIsAttendedObserver extends WorkerDisposableSingleObserver<Boolean> {
        public EventIsAttendedObserver() {
            super(EventOverviewPresenterImpl.this.view, true, false);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);

            EventOverviewPresenterImpl.this.view.updateButtonJoinVisibility(false);
        }

        @Override
        public void onSuccess(Boolean isEventAttended) {
            super.onSuccess(isEventAttended);

            EventOverviewPresenterImpl.this.view.updateButtonJoinVisibility(!isEventAttended);
        }
    }
}
