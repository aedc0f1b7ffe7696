/*
 * Builds the card stack for an event's what's-up list and handles the actions taken from its
 * cards. executeWhatsUp first loads the event from the presenter's Realm, retrying once after a
 * delay. It then runs executeCardStack, which passes one ArrayList through a chain of generator
 * Singles: the nearest sessions, a random friend suggestion, the newest announcement and a random
 * sponsor are appended, the list is shuffled, and then a refer card and, if the list is still
 * empty, a welcome card are added. Each generator merges two interactor reads, one with isUseCache
 * false and one with true. attachView opens the Realm that the lookups and connection calls use
 * and that detachView closes, and the event field set by the existence check is later read by the
 * session and welcome steps.
 */
package com.zalviren.carbon.view.home.pages.events.whatsup;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.base.ReferItem;
import com.zalviren.carbon.model.base.WelcomeItem;
import com.zalviren.carbon.model.base.WhatsUpItem;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.AttendeeItem;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventLocation;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.event.OpenMePageWithEditEvent;
import com.zalviren.carbon.model.event.UpdateAttendeeEvent;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.ConnectionHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.HomeActivity;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.base.BasePresenterImpl;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

public class WhatsUpPresenterImpl extends BaseListFragmentPresenterImpl<WhatsUpItem, WhatsUpView>
        implements WhatsUpPresenter {

    /**
     * Attendees per refer unit. For example, 61 eligible attendees give ceil(61 / 30) = 3, so a
     * ReferItem(3) is added; 30 or fewer give 1, and no refer card is added.
     */
    private static final int REFER_DIVIDER = 30;
    /**
     * Caps the attendee rows the friend-suggestion query returns, before the friend and pending
     * filter runs.
     */
    private static final int FRIEND_SUGGESTION_LIMIT = 2000;
    /**
     * checkEventExistence retries while its retryCount is below this value, so with 1 the lookup
     * runs at most twice.
     */
    private static final int RETRY_COUNT = 1;
    /**
     * Seconds waited on the main thread before the retried lookup.
     */
    private static final int RETRY_DELAY = 7;

    private final EventInteractor eventInteractor;
    private final ConnectionInteractor connectionInteractor;
    private final AttendeeInteractor attendeeInteractor;
    /**
     * Picks the index of the friend suggestion and of the sponsor card.
     */
    private final Random random = new SecureRandom();

    /**
     * Opened in attachView and closed in detachView; used by the event lookup, the announcement
     * page and connection removal.
     */
    private Realm realm;
    /**
     * Copy stored by checkEventExistence; it is null until that succeeds, and generateSession and
     * checkStackForWelcomeItem read it.
     */
    private Event event;

    public WhatsUpPresenterImpl(EventInteractor eventInteractor,
                                ConnectionInteractor connectionInteractor,
                                AttendeeInteractor attendeeInteractor) {
        this.eventInteractor = eventInteractor;
        this.connectionInteractor = connectionInteractor;
        this.attendeeInteractor = attendeeInteractor;
    }

    /**
     * Each attempt stores its lookup result in the event field. On failure it waits RETRY_DELAY
     * seconds and calls itself with retryCount + 1: starting from 0, a second miss sends the view
     * home and passes the error on.
     */
    private Completable checkEventExistence(long eventId, long retryCount) {
        return Completable.create(emitter -> {
            event = RealmInteractorImpl.getAndCopyFromRealmById(realm, Event.class, eventId);
            if (event != null) {
                emitter.onComplete();
            } else {
                emitter.onError(new RuntimeException("executeWhatsUp: Unable to fetch event by eventId: " + eventId));
            }
        }).onErrorResumeNext(throwable -> {
            if (retryCount < RETRY_COUNT) {
                return Completable
                        .timer(RETRY_DELAY, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .andThen(checkEventExistence(eventId, retryCount + 1));
            } else {
                // Runs before the error is returned, so the page is left even though the observer
                // also receives the failure.
                view.goToHome();
                return Completable.error(throwable);
            }
        });
    }

    /**
     * Adds a WelcomeItem named after the event only when no other card was generated. It depends
     * on event having been set by checkEventExistence.
     */
    private Single<ArrayList<WhatsUpItem>> checkStackForWelcomeItem(ArrayList<WhatsUpItem> stackList) {
        if (ListUtils.isEmpty(stackList)) {
            stackList.add(new WelcomeItem(event.getName()));
        }
        return Single.just(stackList);
    }

    /**
     * Counts the attendees that pass filterForRefer through the query itself, without loading
     * them.
     */
    private Single<Long> countForRefer(Realm realm, long eventId, User user, boolean isUseCache) {
        return eventInteractor
                .getEventAttendeesQuery(realm, eventId, isUseCache)
                .flatMap(query -> {
                    long count = filterForRefer(query, user).count();
                    return Single.just(count);
                });
    }

    /**
     * Order matters. Sessions come first, then the friend suggestion, announcement and sponsor.
     * The stack passes through ListUtils.shuffle before the refer and welcome cards are appended, so
     * those two cards are not part of that step.
     */
    private void executeCardStack(long eventId) {
        // Each flatMap hands the same list to the next generator, so the cards appear in the order
        // the steps run.
        addDisposable(generateSession(eventId, new ArrayList<>())
                .flatMap(stack -> generateFriendSuggestion(eventId, stack))
                .flatMap(stack -> generateAnnouncement(eventId, stack))
                .flatMap(stack -> generateSponsor(eventId, stack))
                .flatMap(stack -> {
                    ListUtils.shuffle(stack);
                    return Single.just(stack);
                })
                .flatMap(stack -> generateRefer(eventId, stack))
                .flatMap(this::checkStackForWelcomeItem)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<ArrayList<WhatsUpItem>>(view, true) {
                    @Override
                    public void onSuccess(ArrayList<WhatsUpItem> arrayList) {
                        super.onSuccess(arrayList);
                        WhatsUpPresenterImpl.this.view.fillItemList(arrayList);
                        // Scheduled only after the list is filled, so position 1 exists when the
                        // scroll fires.
                        executeScrollToSecondWhatsUpItem();
                    }
                }));
    }

    /**
     * Waits three seconds on the main thread, then moves to position 1 unless the user has already
     * scrolled, so the second card comes into view.
     */
    private void executeScrollToSecondWhatsUpItem() {
        addDisposable(Completable.timer(3L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        Logger.debug(TAG, "onComplete() called");
                        if (!view.isScrolled()) {
                            view.goToSelectedPosition(1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onError: ", e);
                    }
                }));
    }

    /**
     * Keeps attendees that have a user who is not the given user and is not a ghost. Both the
     * refer count and the friend suggestion use this filter, so they count the same people; user
     * must be non-null because getId is called on it.
     */
    private RealmQuery<Attendee> filterForRefer(RealmQuery<Attendee> query, User user) {
        return query
                .isNotNull("user")
                .notEqualTo("user.id", user.getId())
                .equalTo("user.isGhost", false);
    }

    /**
     * Concatenates the non-cached and cached announcement lists, sorts them by postTime, newest
     * first, and adds only the first one. For example, post times 100 and 250 put the 250
     * announcement on the stack.
     */
    private Single<ArrayList<WhatsUpItem>> generateAnnouncement(long eventId, ArrayList<WhatsUpItem> stackList) {
        return RealmInteractorImpl.getRealmInstance()
                .flatMap(realm ->
                        getEventAnnouncementList(realm, eventId, false)
                                .flatMap(list1 ->
                                        getEventAnnouncementList(realm, eventId, true)
                                                .map(list2 -> {
                                                    list1.addAll(list2);
                                                    return list1;
                                                }))
                                .flatMap(result -> {
                                    if (ListUtils.isNotEmpty(result)) {
                                        Collections.sort(result, (o1, o2) -> Integer.compare(o2.getPostTime(), o1.getPostTime()));
                                        stackList.add(result.get(0));
                                    }
                                    return Single.just(stackList);
                                }));
    }

    /**
     * Re-reads the event in this Realm only to check that it exists; if it is missing, the stack
     * is returned unchanged. The two attendee lists are joined without removing duplicates, so an
     * attendee found in both reads is twice as likely to be picked.
     */
    private Single<ArrayList<WhatsUpItem>> generateFriendSuggestion(long eventId, ArrayList<WhatsUpItem> stackList) {
        return RealmInteractorImpl.getRealmInstance()
                .flatMap(realm -> {
                    final Event event = RealmInteractorImpl.getAndCopyFromRealmById(realm, Event.class, eventId);
                    if (event != null) {
                        final User currentUser = SessionManager.getCurrentUser();
                        return getFriendSuggestionList(realm, eventId, currentUser, false)
                                .flatMap(firstList -> getFriendSuggestionList(realm, eventId, currentUser, true)
                                        .flatMap(secondList -> {
                                            firstList.addAll(secondList);
                                            return Single.just(firstList);
                                        }))
                                .flatMap(firstList -> {
                                    if (ListUtils.isNotEmpty(firstList)) {
                                        int listSize = firstList.size();
                                        // nextInt(listSize) returns an index in [0, listSize); the
                                        // emptiness check above prevents nextInt(0).
                                        stackList.add(firstList.get(random.nextInt(listSize)));
                                    }
                                    return Single.just(stackList);
                                });
                    }
                    return Single.just(stackList);
                });
    }

    /**
     * Skips the refer card when the stack is empty, so an empty stack gets only the welcome card.
     * Otherwise it requires the event to exist with refer enabled, and sums the attendee counts
     * from both reads.
     */
    private Single<ArrayList<WhatsUpItem>> generateRefer(long eventId, ArrayList<WhatsUpItem> stackList) {
        return RealmInteractorImpl.getRealmInstance()
                .flatMap(realm -> {
                    if (ListUtils.isNotEmpty(stackList)) {
                        final Event event = RealmInteractorImpl.getAndCopyFromRealmById(realm, Event.class, eventId);
                        if (event != null && event.isReferEnabled()) {
                            final User currentUser = SessionManager.getCurrentUser();
                            return countForRefer(realm, eventId, currentUser, false)
                                    .flatMap(firstCount -> countForRefer(realm, eventId, currentUser, true)
                                            .map(secondCount -> firstCount + secondCount))
                                    .flatMap(totalCount -> {
                                        if (totalCount > 0) {
                                            // Divides as a float before taking the ceiling: 45
                                            // attendees give 1.5, which rounds up to 2, while
                                            // integer division would give 1. A card is added only
                                            // when the result exceeds 1, that is, for more than 30
                                            // attendees.
                                            double referCount = Math.ceil((float) totalCount / REFER_DIVIDER);
                                            if (referCount > 1) {
                                                stackList.add(new ReferItem((int) referCount));
                                            }
                                        }
                                        return Single.just(stackList);
                                    });
                        }
                    }
                    return Single.just(stackList);
                });
    }

    /**
     * Uses the event field from checkEventExistence for the timezone rather than re-reading the
     * event, and sorts the merged sessions by startTime, earliest first.
     */
    private Single<ArrayList<WhatsUpItem>> generateSession(long eventId, ArrayList<WhatsUpItem> stackList) {
        return RealmInteractorImpl.getRealmInstance()
                .flatMap(realm ->
                        getEventSessionList(realm, eventId, false)
                                .flatMap(list1 -> getEventSessionList(realm, eventId, true)
                                        .map(list2 -> {
                                            list1.addAll(list2);
                                            return list1;
                                        }))
                                .flatMap(result -> {
                                    if (ListUtils.isNotEmpty(result) && event != null) {
                                        Collections.sort(result, (o1, o2) -> Integer.compare(o1.getStartTime(), o2.getStartTime()));

                                        EventLocation eventLocation = event.getEventLocation();
                                        if (eventLocation != null) {
                                            String timezone = eventLocation.getTimezone();
                                            // The current time is taken in the event location's
                                            // timezone, the same timezone used to convert each
                                            // session's start.
                                            BaseDateTime currentDateTime = DateHelper.toDateTime(DateHelper.nowInTimezone(timezone));

                                            // collects the upcoming sessions of the next 24 hours that share the earliest start time
                                            List<Session> sessionList = new ArrayList<>();
                                            // Because the list is sorted, the first session that
                                            // qualifies fixes the start time, and the loop stops
                                            // at the first later session with a different start.
                                            // For example, with the time now at 10:00 and sessions
                                            // at 9:00, 11:00, 11:00 and 13:00, the 9:00 session is
                                            // skipped, both 11:00 sessions are added, and the loop
                                            // breaks at 13:00.
                                            for (int i = 0, size = result.size(); i < size; i++) {
                                                Session session = result.get(i);
                                                DateTime sessionDateTime = DateHelper.getDateTime(session.getStartTime(), timezone);
                                                if (sessionDateTime.isAfter(currentDateTime)) {
                                                    // The start must be strictly less than 24 hours
                                                    // ahead; sessions further out are skipped without
                                                    // ending the loop.
                                                    if (sessionDateTime.getMillis() - currentDateTime.getMillis() < TimeUnit.DAYS.toMillis(1)) {
                                                        if (ListUtils.isNotEmpty(sessionList)) {
                                                            Session firstSession = sessionList.get(0);
                                                            if (firstSession != null && firstSession.getStartTime() != session.getStartTime()) {
                                                                break;
                                                            }
                                                        }
                                                        sessionList.add(session);
                                                    }
                                                }
                                            }
                                            if (ListUtils.isNotEmpty(sessionList)) {
                                                stackList.addAll(sessionList);
                                            }
                                        }
                                    }
                                    return Single.just(stackList);
                                }));
    }

    /**
     * Adds one randomly chosen sponsor item from the non-cached and cached lists joined together;
     * an empty result leaves the stack as it is.
     */
    private Single<ArrayList<WhatsUpItem>> generateSponsor(long eventId, ArrayList<WhatsUpItem> stackList) {
        return RealmInteractorImpl.getRealmInstance()
                .flatMap(realm ->
                        getEventSponsorItemList(realm, eventId, false)
                                .flatMap(list1 -> getEventSponsorItemList(realm, eventId, true)
                                        .map(list2 -> {
                                            list1.addAll(list2);
                                            return list1;
                                        }))
                                .flatMap(result -> {
                                    if (ListUtils.isNotEmpty(result)) {
                                        int listSize = result.size();
                                        stackList.add(result.get(random.nextInt(listSize)));
                                    }
                                    return Single.just(stackList);
                                }));
    }

    /**
     * Each list helper wraps one interactor read, passing isUseCache through, and returns the
     * result as copied by RealmInteractorImpl.copyArrayListProperties with the same Realm.
     */
    private Single<List<Announcement>> getEventAnnouncementList(Realm realm, long eventId, boolean isUseCache) {
        return eventInteractor.getEventAnnouncements(realm, eventId, isUseCache)
                .flatMap(result -> {
                    List<Announcement> list = RealmInteractorImpl.copyArrayListProperties(realm, result);
                    return Single.just(list);
                });
    }

    private Single<List<Session>> getEventSessionList(Realm realm, long eventId, boolean isUseCache) {
        return eventInteractor.getEventSessions(realm, eventId, isUseCache)
                .flatMap(result -> {
                    List<Session> list = RealmInteractorImpl.copyArrayListProperties(realm, result);
                    return Single.just(list);
                });
    }

    private Single<List<Item>> getEventSponsorItemList(Realm realm, long eventId, boolean isUseCache) {
        // 8 is the item type of sponsors
        return eventInteractor.getEventItems(realm, eventId, 8, isUseCache)
                .flatMap(result -> {
                    List<Item> list = RealmInteractorImpl.copyArrayListProperties(realm, result);
                    return Single.just(list);
                });
    }

    /**
     * The query is filtered, capped at FRIEND_SUGGESTION_LIMIT rows, sorted by descending id and
     * loaded. Attendees without a user, or that are already friends or pending, are then dropped,
     * so fewer rows than the cap can remain.
     */
    private Single<List<Attendee>> getFriendSuggestionList(Realm realm, long eventId, User user, boolean isUseCache) {
        return eventInteractor
                .getEventAttendeesQuery(realm, eventId, isUseCache)
                .flatMap(query ->
                        Single.just(filterForRefer(query, user)
                                .limit(FRIEND_SUGGESTION_LIMIT)
                                .sort("id", Sort.DESCENDING)
                                .findAll()))
                .map(ArrayList::new)
                .toObservable()
                .flatMapIterable(list -> list)
                .filter(attendee -> !(attendee.getUser() == null ||
                        attendee.isFriend() || attendee.isPending()))
                .toList()
                .flatMap(list -> {
                    List<Attendee> resultList = RealmInteractorImpl.copyArrayListProperties(realm, list);
                    return Single.just(resultList);
                });
    }

    /**
     * Any outcome is left to the WorkerDisposableSingleObserver bound to the view.
     */
    @Override
    public void addConnection(long attendeeUserId) {
        Logger.debug(TAG, "addConnection() called with: userId = [" + attendeeUserId + "]");
        addDisposable(connectionInteractor
                .addConnection(attendeeUserId)
                .subscribeWith(new WorkerDisposableSingleObserver<>(view, true)));
    }

    /**
     * Shows the success snackbar only after the contact Completable completes.
     */
    @Override
    public void contactAttendee(long eventId, long userId, String contact) {
        addDisposable(attendeeInteractor
                .contact(eventId, userId, contact)
                .subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        WhatsUpPresenterImpl.this.view.showSnackbar(R.string.contact_success_message);
                    }
                }));
    }

    /**
     * The Realm is closed before the base detach runs.
     */
    @Override
    public void detachView(boolean isFinishing) {
        RealmInteractorImpl.closeRealmInstance(realm);
        super.detachView(isFinishing);
    }

    /**
     * The Completable has no scheduler, so it runs on the calling thread. The page opens only when
     * the announcement, its component, that component's event and its location are all non-null;
     * any gap is reported to the observer as an error.
     */
    @Override
    public void executeAnnouncementPage(Announcement announcement) {
        Logger.debug(TAG, "executeAnnouncementPage() called with: announcement = [" + announcement + "]");
        addDisposable(Completable.create(emitter -> {
            Component component = announcement.getComponent(realm);
            if (component != null) {
                Event event = component.getEvent(realm);
                if (event != null) {
                    EventLocation el = event.getEventLocation();
                    if (el != null) {
                        view.openAnnouncementPage(component.getId(), el.getTimezone());
                        emitter.onComplete();
                        return;
                    }
                }
            }
            emitter.onError(new RuntimeException("could not fetch announcement detail"));
        }).subscribeWith(new WorkerDisposableCompletableObserver(view, true)));
    }

    @Override
    public void executeWhatsUp(long eventId) {
        Logger.debug(TAG, "executeWhatsUp() called with: eventId = [" + eventId + "]");
        // Starts at retry 0, which allows one retry.
        addDisposable(checkEventExistence(eventId, 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // The card stack is built only after the event field is set, because the
                        // session and welcome steps read it.
                        executeCardStack(eventId);
                    }
                }));
    }

    /**
     * Receives UpdateAttendeeEvent through the Guava event bus. It updates a card only when the
     * object is a WhatsUpItem, and marks it removed when the event says so or the object is
     * banned.
     */
    @Subscribe
    protected synchronized void handleUpdateAttendeeEvent(UpdateAttendeeEvent event) {
        Logger.debug(TAG, "handleUpdateAttendeeEvent() called with: updateAttendeeEvent = [" + event + "]");
        AttendeeItem object = event.getObject();
        if (object instanceof WhatsUpItem) {
            view.updateItem(((WhatsUpItem) object), event.isRemoved() || object.isBanned());
        }
    }

    /**
     * Inside HomeActivity the event is posted at once. Elsewhere the view goes home, waits 750 ms
     * on the main thread and then posts, so the switch to home happens before the event arrives.
     */
    @Override
    public void openMeWithEdit() {
        if (view.getBaseActivity() instanceof HomeActivity) {
            // open me directly
            BasePresenterImpl.eventBusManager.post(new OpenMePageWithEditEvent());
        } else {
            // switch to home then open me
            Completable.create(emitter -> {
                view.goToHome();
                emitter.onComplete();
            })
                    .concatWith(Completable
                            .timer(750L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
                    .concatWith(Completable.create(emitter -> {
                        BasePresenterImpl.eventBusManager.post(new OpenMePageWithEditEvent());
                        emitter.onComplete();
                    }))
                    .subscribe(new WorkerDisposableCompletableObserver(view, true));
        }
    }

    /**
     * With a stored connection, removal goes through connectionInteractor, and failures are left
     * to its observer while isSuccess stays true. Without one, AttendeeHelper updates the local
     * attendee state, and a false result shows the retry snackbar.
     */
    @Override
    public void removeConnection(long userId) {
        Logger.debug(TAG, "removeConnection() called with: userId = [" + userId + "]");
        Connection connection = ConnectionHelper.getConnectionByUserId(realm, userId);
        boolean isSuccess = true;

        if (connection != null) {
            addDisposable(connectionInteractor
                    .removeConnection(userId)
                    .subscribeWith(new WorkerDisposableCompletableObserver(view, true)));
        } else {
            isSuccess = AttendeeHelper.updateConnectionInteract(realm, BasePresenterImpl.eventBusManager, userId);
        }

        if (!isSuccess) {
            view.showSnackbarError(R.string.please_try_again);
        }
    }

    /**
     * The Realm is opened before super.attachView, so it is already set when the base attach runs.
     */
    @Override
    public void attachView(WhatsUpView view, CompositeDisposable disposables) {
        realm = Realm.getDefaultInstance();
        super.attachView(view, disposables);
    }
}
