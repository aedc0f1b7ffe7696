/*
 * Presenter for a paginated attendee list that turns taps and event-bus updates into view calls
 * and network requests. It opens a default Realm in attachView and closes it in detachView, so
 * executeAttendeeList, the connection handlers and removeConnection only work between those two
 * calls. Attendee and connection updates posted on the event bus are routed through a 500 ms
 * main-thread timer or a Realm helper before reaching the view. Connection changes and contact
 * messages go through the injected interactors, with observers bound to the view and registered
 * via addDisposable.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist.base;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.AttendeeItem;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.event.OpenMePageWithEditEvent;
import com.zalviren.carbon.model.event.UpdateAttendeeEvent;
import com.zalviren.carbon.model.event.UpdateConnectionEvent;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.ComponentHelper;
import com.zalviren.carbon.provider.helper.ConnectionHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentPresenterImpl;
import com.zalviren.carbon.view.home.HomeActivity;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;

import java.util.concurrent.TimeUnit;

public class BaseAttendeeListPresenterImpl<AttendeeType extends AttendeeItem, AttendeeListViewType extends BaseAttendeeListView<AttendeeType>>
        extends BasePaginatedListFragmentPresenterImpl<AttendeeType, AttendeeListViewType>
        implements BaseAttendeeListPresenter<AttendeeType, AttendeeListViewType> {

    protected final EventInteractor eventInteractor;
    protected final AttendeeInteractor attendeeInteractor;
    protected final ConnectionInteractor connectionInteractor;

    /**
     * Opened in attachView and closed in detachView; every Realm lookup in this class reads
     * through it.
     */
    protected Realm realm;
    /**
     * Kept so refresh can reload the same component without the caller passing the id again.
     */
    protected long componentId;

    protected Component component;

    public BaseAttendeeListPresenterImpl(EventInteractor eventInteractor, AttendeeInteractor attendeeInteractor, ConnectionInteractor connectionInteractor) {
        this.eventInteractor = eventInteractor;
        this.attendeeInteractor = attendeeInteractor;
        this.connectionInteractor = connectionInteractor;
    }
    @Override
    public void attachView(AttendeeListViewType view, CompositeDisposable subscriptions) {
        this.realm = Realm.getDefaultInstance();
        // The Realm is opened before the superclass attach runs, so anything that attach triggers
        // can already query it.
        super.attachView(view, subscriptions);
    }

    @Override
    public void detachView(boolean retainInstance) {
        RealmInteractorImpl.closeRealmInstance(realm);
        super.detachView(retainInstance);
    }

    @Override
    public void executeAttendeeList(long componentId) {
        Logger.debug(TAG, "executeAttendeeList() called with: componentId = [" + componentId + "]");
        view.onContentState();
        this.componentId = componentId;
        // Loaded from Realm, so this needs attachView to have run first.
        component = ComponentHelper.getComponent(realm, componentId);
    }

    @Override
    public void findConnectionForDetail(AttendeeType item) {
        Logger.debug(TAG, "findConnectionForDetail() called with: item = [" + item + "]");

        Connection connection = item.getUser().getConnection();
        // A missing connection and a connection without an id are both treated as having no id.
        Long connectionId = connection != null ? connection.getId() : null;
        if (connectionId == null) {
            view.showSnackbarError(R.string.please_try_again);
            return;
        }

        view.openConnectionDetail(connectionId);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Reloads with the component id stored by the last executeAttendeeList call.
        executeAttendeeList(componentId);
    }

    @Override
    public void openMeWithEdit() {
        // Inside the home screen the event is posted at once; from any other activity the home
        // screen is opened first.
        if (view.getBaseActivity() instanceof HomeActivity) {
            BasePresenterImpl.eventBusManager.post(new OpenMePageWithEditEvent());
        } else {
            // concatWith starts each step only after the previous one completes: goToHome, then a
            // 750 ms main-thread timer, then the post.
            Completable.create(emitter -> {
                            view.goToHome();
                            emitter.onComplete();
                        }
                )
                    .concatWith(Completable.timer(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
                    .concatWith(Completable.create(emitter -> {
                                BasePresenterImpl.eventBusManager.post(new OpenMePageWithEditEvent());
                                emitter.onComplete();
                            }
                    )).subscribe(new WorkerDisposableCompletableObserver(view, true));
        }
    }

    @Override
    public void findItemForAction(AttendeeItem item, long eventId, boolean openUserDialog) {
        Logger.debug(TAG, "findItemForAction() called with: item = [" + item + "], eventId = [" + eventId + "], userDialog = [" + openUserDialog + "]");

        // An Attendee already carries its own attendee id; any other item is matched to this
        // event's attendee by its user id.
        if (item instanceof Attendee) {
            continueWithAttendeeItem(item, item.getId(), openUserDialog);
        } else {
            final Attendee attendee = AttendeeHelper.getEventAttendee(eventId, item.getUser().getId());
            if (attendee != null) {
                // The found Attendee replaces the original item, so the view gets the
                // event-specific record and its id.
                continueWithAttendeeItem(attendee, attendee.getId(), openUserDialog);
            } else {
                // -1 marks that no event attendee was found for this user
                continueWithAttendeeItem(item, -1, openUserDialog);
            }
        }
    }

    private synchronized void continueWithAttendeeItem(AttendeeItem item, long attendeeId, boolean openUserDialog) {
        // The flag picks between the user dialog, which also gets the attendee id, and the view's
        // action check.
        if (openUserDialog) {
            view.openUserDialog(item, attendeeId);
        } else {
            view.checkAction(item);
        }
    }

    @SuppressWarnings({"unused", "uncheck"})
    @Subscribe
    protected synchronized void handleUpdateAttendeeEvent(UpdateAttendeeEvent updateAttendeeEvent) {
        Logger.debug(TAG, "handleUpdateAttendeeEvent() called with: updateAttendeeEvent = [" + updateAttendeeEvent + "]");

        // The event payload is cast without a type check, so it must be an AttendeeItem or null;
        // null events are ignored.
        final AttendeeItem attendeeItem = (AttendeeItem) updateAttendeeEvent.getObject();
        if (attendeeItem != null) {
            long itemId = attendeeItem.getId();

            // repeated updates for the same item are debounced, the pending one is dropped
            if (itemId != lastUpdatedItemId) {
                lastUpdatedItemId = itemId;

                createNextUpdateItemDisposable();
            } else {
                clearUpdateItemDisposable();
            }

            // The view is only updated when this 500 ms main-thread timer completes, using the
            // removed flag of the event that started it.
            addUpdateItemDisposable(Completable
                    .timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribeWith(new FrameCompletableObserver() {
                        @Override
                        public void onComplete() {
                            super.onComplete();

                            BaseAttendeeListPresenterImpl.this.updateAttendee(attendeeItem, updateAttendeeEvent.isRemoved());
                        }
                    }));
        }
    }

    protected synchronized void updateAttendee(final AttendeeItem attendeeItem, boolean removeEvent) {
        if (attendeeItem != null) {
            try {
                // The item is treated as removed when the event says so or when the attendee is
                // banned, e.g. a banned attendee with removeEvent false is still passed as
                // removed. Exceptions from the view are logged and not rethrown.
                view.updateAttendee(attendeeItem, removeEvent || attendeeItem.isBanned());
            } catch (Exception e) {
                Logger.error(TAG, "updateAttendee: ", e);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    protected synchronized void handleUpdateConnectionEvent(UpdateConnectionEvent updateConnectionEvent) {
        Logger.debug(TAG, "handleUpdateConnectionEvent() called with: updateConnectionEvent = [" + updateConnectionEvent + "]");

        final Connection connection = updateConnectionEvent.getObject();
        if (connection != null) {
            long userId = connection.getUser().getId();

            // Only the user id from the updated connection is used; the Realm helper does the
            // actual update.
            AttendeeHelper.updateConnectionInteract(realm, eventBusManager, userId);
        }
    }

    @Override
    public void addConnection(final long userId) {
        Logger.debug(TAG, "addConnection() called with: userId = [" + userId + "]");

        // The observer is tied to the view, and the disposable is registered with the presenter's
        // tracked subscriptions.
        addDisposable(connectionInteractor
                .addConnection(userId)
                .subscribeWith(new WorkerDisposableSingleObserver<>(view, true))
        );
    }

    @Override
    public void removeConnection(final long userId) {
        Logger.debug(TAG, "removeConnection() called with: userId = [" + userId + "]");

        // A locally stored connection for the user decides whether the server must be asked to
        // remove it.
        final boolean ownerExists = ConnectionHelper.getConnectionByUserId(realm, userId) != null;

        // Stays true on the server path, so only the local helper result can trigger the error
        // snackbar below.
        boolean success = true;

        if (ownerExists) {
            addDisposable(connectionInteractor
                    .removeConnection(userId)
                    .subscribeWith(new WorkerDisposableCompletableObserver(view, true)));
        } else {
            // Without a stored connection only the local attendee data is updated, and its boolean
            // result is the outcome.
            success = AttendeeHelper.updateConnectionInteract(realm, eventBusManager, userId);
        }

        if (!success) {
            view.showSnackbarError(R.string.please_try_again);
        }
    }

    @Override
    public void contactAttendee(long eventId, long userId, String message) {
        addDisposable(attendeeInteractor
                .contact(eventId, userId, message)
                .subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
                    @Override
                    public void onComplete() {
                        // The base completion handling runs before the success snackbar is shown.
                        super.onComplete();

                        BaseAttendeeListPresenterImpl.this.view.showSnackbar(R.string.contact_success_message);
                    }
                }));
    }
}
