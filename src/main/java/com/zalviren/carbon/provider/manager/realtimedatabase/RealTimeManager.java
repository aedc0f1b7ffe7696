/*
 * Keeps entity data in step with a Firebase Realtime Database by attaching child listeners under
 * "set/all" and "set/single_item" for one entity class. Each listener only sees children whose
 * last_updated_at is newer than a per-user board timestamp, which is read from Realm or, failing
 * that, from the remote "board/<userId>" node. Each child snapshot is parsed with Gson into a
 * RealTime object, and its work is wrapped in an UpdateHolder and passed to a QueueManager chosen
 * by entity class. That work runs the caller's getters, deletes or re-reads Realm rows, posts bus
 * events and then advances the stored board timestamp. Listeners are kept in a static map so they
 * can be removed all at once, by event id or by URL containment. Only instances built with
 * isOnPresenter true create the queue managers and subscribe to bus events; until one has been
 * built, queue lookups return null.
 */
package com.zalviren.carbon.provider.manager.realtimedatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.entity.Account;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.Meeting;
import com.zalviren.carbon.model.entity.Poll;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.Question;
import com.zalviren.carbon.model.entity.QuestionAndAnswer;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.VideoRoom;
import com.zalviren.carbon.model.entity.realtime.PostComment;
import com.zalviren.carbon.model.entity.realtime.PostLike;
import com.zalviren.carbon.model.entity.realtime.RealTime;
import com.zalviren.carbon.model.entity.realtime.SessionJoin;
import com.zalviren.carbon.model.entity.realtime.SessionRating;
import com.zalviren.carbon.model.entity.realtime.UpdateHolder;
import com.zalviren.carbon.model.entity.realtime.UserBoard;
import com.zalviren.carbon.model.event.ClearSessionEvent;
import com.zalviren.carbon.model.event.RemoveChangeListenerEvent;
import com.zalviren.carbon.model.event.UpdateAnnouncementEvent;
import com.zalviren.carbon.model.event.UpdateAttendeeEvent;
import com.zalviren.carbon.model.event.UpdateCommentEvent;
import com.zalviren.carbon.model.event.UpdateComponentEvent;
import com.zalviren.carbon.model.event.UpdateConnectionEvent;
import com.zalviren.carbon.model.event.UpdateListItemEvent;
import com.zalviren.carbon.model.event.UpdateLiveStreamEvent;
import com.zalviren.carbon.model.event.UpdateMeetingEvent;
import com.zalviren.carbon.model.event.UpdatePollEvent;
import com.zalviren.carbon.model.event.UpdatePostItemEvent;
import com.zalviren.carbon.model.event.UpdateQuestionEvent;
import com.zalviren.carbon.model.event.UpdateSessionEvent;
import com.zalviren.carbon.model.event.UpdateVideoRoomEvent;
import com.zalviren.carbon.provider.helper.ComponentHelper;
import com.zalviren.carbon.provider.helper.ReminderHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.realtimedatabase.queue.QueueManager;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractorImpl;
import com.zalviren.carbon.provider.widget.CarbonChildEventListener;
import com.google.common.eventbus.Subscribe;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.drarerex.frame.provider.event.EventBusManager;
import com.drarerex.frame.provider.helper.BreadcrumbHelper;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.network.error.exception.NoContentException;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmModel;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Manager for realtime database methods
 */
public class RealTimeManager {

    /**
     * Bounds for the random start delay in getRandomTimerCompletable: the delay is
     * MIN_RANDOM_SEC_BOUND plus a random value below one of the two maxima, in milliseconds
     * despite the SEC in the names.
     */
    protected static final int MAX_RANDOM_SEC_BOUND_LOW = 100;
    protected static final int MAX_RANDOM_SEC_BOUND_HIGH = 300;
    protected static final int MIN_RANDOM_SEC_BOUND = 300;

    /**
     * Used as the timeout in seconds for the remote board read in getUserBoard; after 3 seconds
     * without an answer the timestamp falls back to 0.
     */
    protected static final int RETRY_DELAY = 3;
    /**
     * One static SecureRandom shared by every call to getRandomTimerCompletable.
     */
    protected static final Random random = new SecureRandom();

    protected static final String TAG = RealTimeManager.class.getSimpleName();
    /**
     * Root reference for this instance, built from the path in the realtime_database_ref string
     * resource.
     */
    private final DatabaseReference databaseRef;
    /**
     * Static registry of attached child listeners, keyed by the reference they were registered
     * under and shared by every instance. Each key holds one listener. Writes and removals go
     * through class-level synchronized methods, and the removal helpers iterate over a copy of the
     * key set.
     */
    private static final HashMap<DatabaseReference, CarbonChildEventListener>
            realTimeListenerHashMap = new HashMap<>();
    /**
     * Bus used for registration and unregistration of presenter-side instances; other code in this
     * class fetches the bus again through BasePresenterImpl when posting.
     */
    private static final EventBusManager EVENT_BUS_MANAGER = BasePresenterImpl.getEventBusManager();
    /**
     * Filled by initQueueManager with exactly six keys: Session, Post, User, Event, Question and
     * Poll. getQueueManager maps each entity class onto one of these keys.
     */
    private static final HashMap<Class<?>, QueueManager> QUEUE_MANAGER_MAP = new HashMap<>();

    /**
     * Plain instance: it gets the database reference but builds no queue managers and does not
     * join the event bus.
     */
    public RealTimeManager() {
        this(false);
    }

    public RealTimeManager(boolean isOnPresenter) {
        databaseRef = FirebaseDatabase.getInstance()
                .getReference(ResourceHelper.getString(R.string
                        .realtime_database_ref));
        if (isOnPresenter) {
            initQueueManager();
            EVENT_BUS_MANAGER.register(this);
        }
    }

    /**
     * Installs a fresh QueueManager under each of the six keys. Without this step getQueueManager
     * returns null, and addUpdateQueue then logs the error and completes without queueing the
     * work.
     */
    private synchronized void initQueueManager() {
        QUEUE_MANAGER_MAP.put(Session.class, new QueueManager(true, true));
        QUEUE_MANAGER_MAP.put(Post.class, new QueueManager(true, true));
        QUEUE_MANAGER_MAP.put(User.class, new QueueManager(true, true));
        QUEUE_MANAGER_MAP.put(Event.class, new QueueManager(true, true));
        QUEUE_MANAGER_MAP.put(Question.class, new QueueManager(true, true));
        QUEUE_MANAGER_MAP.put(Poll.class, new QueueManager(true, true));
    }

    public DatabaseReference getDatabaseReference() {
        return this.databaseRef;
    }

    /**
     * Returns true for NoContentException and NullPointerException. getObject and getValue signal
     * missing data with a NullPointerException, so those failures count as acceptable here.
     */
    public static synchronized boolean isAcceptableError(Throwable throwable) {
        Logger.debug(TAG, "isAcceptableError() called with: throwable = [" + throwable + "]");
        return throwable instanceof NoContentException || throwable instanceof NullPointerException;
    }

    /**
     * Convenience overload that uses RealTime.class as the parsed type and passes updateComponent
     * as true.
     */
    public static synchronized <T extends RealmModel>
    Completable addItemChangeListenersCompletable(DatabaseReference databaseRef, final Class<T> inputClass,
                                                  OnAsyncGetter<Completable, RealTime> allGetter,
                                                  OnAsyncGetter<Completable, RealTime> singleGetter,
                                                  User user, boolean notFireEventAtFirst) {
        return addItemChangeListenersCompletable(databaseRef, inputClass, RealTime.class,
                allGetter, singleGetter, user, true, notFireEventAtFirst);
    }

    /**
     * Overload with a custom RealTime subtype; it passes updateComponent as true.
     */
    public static synchronized <T extends RealmModel, RealTimeT extends RealTime>
    Completable addItemChangeListenersCompletable(DatabaseReference databaseRef, final Class<T> inputClass,
                                                  final Class<RealTimeT> realTimeClass,
                                                  OnAsyncGetter<Completable, RealTimeT> allGetter,
                                                  OnAsyncGetter<Completable, RealTimeT> singleGetter,
                                                  User user, boolean notFireEventAtFirst) {
        return addItemChangeListenersCompletable(databaseRef, inputClass, realTimeClass,
                allGetter, singleGetter, user, true, notFireEventAtFirst);
    }

    /**
     * Lists the nine entity classes that subscribe at once; every other class first waits for the
     * random timer in addItemChangeListenersCompletable.
     */
    private static <T> boolean isPrioritized(final Class<T> inputClass) {
        return inputClass == Session.class
                || inputClass == Post.class
                || inputClass == Announcement.class
                || inputClass == Event.class
                || inputClass == Component.class
                || inputClass == Connection.class
                || inputClass == Question.class
                || inputClass == QuestionAndAnswer.class
                || inputClass == Poll.class;
    }

    /**
     * Uses the long range, so the delay falls between 300 and 599 ms.
     */
    public static synchronized Completable getRandomTimerCompletable() {
        return getRandomTimerCompletable(true);
    }

    /**
     * Example: with isLongTimer false, nextInt(100) gives 0..99, so the delay is 300..399 ms; with
     * true, nextInt(300) gives 0..299, so the delay is 300..599 ms. The timer runs on the
     * computation scheduler.
     */
    public static synchronized Completable getRandomTimerCompletable(boolean isLongTimer) {
        return Completable.timer(MIN_RANDOM_SEC_BOUND + random.nextInt(
                        isLongTimer ? MAX_RANDOM_SEC_BOUND_HIGH
                                : MAX_RANDOM_SEC_BOUND_LOW),
                TimeUnit.MILLISECONDS, Schedulers.computation());
    }

    /**
     * Core entry point. It resolves the last board timestamp for the user and then attaches
     * listeners through prepareSubscription. The returned Completable finishes once attachment has
     * been scheduled, not when any data arrives. Listeners are attached only when the Completable
     * is subscribed. A null getter skips its branch entirely.
     */
    public static synchronized <T extends RealmModel, RealTimeT extends RealTime>
    Completable addItemChangeListenersCompletable(DatabaseReference databaseRef, final Class<T> inputClass,
                                                  final Class<RealTimeT> realTimeClass,
                                                  OnAsyncGetter<Completable, RealTimeT> allGetter,
                                                  OnAsyncGetter<Completable, RealTimeT> singleGetter, User user,
                                                  boolean updateComponent, boolean notFireEventAtFirst) {

        // user must not be null; its id selects the board record that bounds the subscription.
        final long userId = user.getId();

        // Both listener branches hang under this "set" node. getParentDatabaseReference later
        // climbs from a child back up to databaseRef, so this one-level nesting must match it.
        DatabaseReference setReference = databaseRef.child("set");

        // Prioritized classes start from Completable.complete(); all others start from
        // getRandomTimerCompletable(). The stored or fetched board timestamp is then handed to
        // prepareSubscription as lastMillis.
        return (isPrioritized(inputClass) ? Completable.complete() : getRandomTimerCompletable())
                .andThen(getUserBoardFromLocal(databaseRef, userId))
                .flatMapCompletable(lastMillis -> prepareSubscription(setReference, inputClass, realTimeClass, allGetter,
                        singleGetter, user, updateComponent, notFireEventAtFirst, lastMillis))
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation());
    }

    /**
     * Attaches up to two listeners from a single-thread executor and then completes the emitter
     * right away. Completion therefore does not mean the listeners are attached yet, and errors
     * during attachment are only logged. lastMillis is captured by every handler and is the lower
     * bound for both queries.
     */
    private static synchronized <T extends RealmModel, RealTimeT extends RealTime>
    Completable prepareSubscription(DatabaseReference setReference, final Class<T> inputClass,
                                    final Class<RealTimeT> realTimeClass,
                                    OnAsyncGetter<Completable, RealTimeT> allGetter,
                                    OnAsyncGetter<Completable, RealTimeT> singleGetter, User user,
                                    boolean updateComponent, boolean notFireEventAtFirst, long lastMillis) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(@NonNull CompletableEmitter emitter) throws Exception {
                Logger.debug(TAG, "prepareSubscription: lastMillis: " + lastMillis + " inputClass: " + inputClass + " realTimeClass: " + realTimeClass);

                // A pool of exactly one thread runs the submitted tasks in order, so the "all"
                // listener is registered and attached before the "single_item" one.
                ExecutorService executor = Executors.newFixedThreadPool(1);

                // Without an allGetter no "all" listener is attached; onChildSingle also checks
                // allGetter before building its "all" completable.
                if (allGetter != null) {
                    DatabaseReference setAllReference = setReference.child("all");

                    // onChildAdded and onChildChanged both route to onChildAll with identical
                    // arguments, so new and changed children are handled the same way.
                    final CarbonChildEventListener allEventListener = new CarbonChildEventListener(TAG) {

                        // cleared by the first child, which then fires no component event
                        private final boolean[] internalNotFireEventAtFirst = {notFireEventAtFirst};

                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                            super.onChildAdded(dataSnapshot, s);
                            executeRunnable(() -> onChildAll(dataSnapshot, s, inputClass, realTimeClass,
                                    allGetter, singleGetter, user, updateComponent, internalNotFireEventAtFirst, lastMillis));
                        }


                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                            super.onChildChanged(dataSnapshot, s);
                            executeRunnable(() -> onChildAll(dataSnapshot, s, inputClass, realTimeClass,
                                    allGetter, singleGetter, user, updateComponent, internalNotFireEventAtFirst, lastMillis));
                        }
                    };

                    executor.submit(() -> {
                        try {
                            // The listener is stored before it is attached, so a removal call that
                            // arrives in between can still find it in the map.
                            addChildEventReference(setAllReference, allEventListener);

                            // Asks for children ordered by last_updated_at, starting just above
                            // the stored timestamp. Example: lastMillis 1000 gives
                            // startAt(1001.0), so a child stamped 1000 is skipped and one stamped
                            // 1001 is delivered. With the fallback value 0, every child stamped 1
                            // or later is replayed.
                            setAllReference.orderByChild("last_updated_at")
                                    .startAt(lastMillis + 1d)
                                    .addChildEventListener(allEventListener);
                        } catch (Exception e) {
                            // Failures are logged and swallowed; the outer Completable still
                            // completes.
                            Logger.error(TAG, "prepareSubscription subscribe: executor submit all", e);
                        }
                    });
                }

                // The same pattern is used for the "single_item" node, which carries per-item
                // create, update and delete entries.
                if (singleGetter != null) {
                    DatabaseReference setSingleReference = setReference.child("single_item");

                    final CarbonChildEventListener singleEventListener = new CarbonChildEventListener(TAG) {
                        // Separate first-event flag for the single-item listener.
                        private final boolean[] internalNotFireEventAtFirst = {notFireEventAtFirst};

                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                            super.onChildAdded(dataSnapshot, s);
                            // Single-item children go through onChildSingle, which receives
                            // allGetter as well, so it can also queue the "all" refresh.
                            executeRunnable(() -> onChildSingle(dataSnapshot, s, inputClass, realTimeClass,
                                    allGetter, singleGetter, user, updateComponent, internalNotFireEventAtFirst, lastMillis));
                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                            super.onChildChanged(dataSnapshot, s);
                            executeRunnable(() -> onChildSingle(dataSnapshot, s, inputClass, realTimeClass,
                                    allGetter, singleGetter, user, updateComponent, internalNotFireEventAtFirst, lastMillis));
                        }
                    };


                    executor.submit(() -> {
                        try {
                            // Registered under the "single_item" reference, the same key the
                            // removal helpers match against.
                            addChildEventReference(setSingleReference, singleEventListener);

                            // Uses the same strictly-greater lower bound as the "all" query.
                            setSingleReference.orderByChild("last_updated_at")
                                    .startAt(lastMillis +
                                            1d)
                                    .addChildEventListener(singleEventListener);
                        } catch (Exception e) {
                            Logger.error(TAG, "prepareSubscription subscribe: executor submit all", e);
                        }
                    });
                }

                // shutdown stops new submissions but lets the one or two queued tasks still run.
                executor.shutdown();
                // Completes before the executor tasks have necessarily run.
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Handles one "all" snapshot. It parses the snapshot into realTimeClass and builds the refresh
     * plus board-save work. The work is queued on the class's QueueManager, and the resulting
     * disposable is tracked on that same manager. An empty or unparsable snapshot fails getObject
     * with a NullPointerException, which only reaches the logging onError.
     */
    private static synchronized <T extends RealmModel, RealTimeT extends RealTime> void onChildAll(@NonNull DataSnapshot
                                                                                                           dataSnapshot, String s, final Class<T> inputClass, final Class<RealTimeT> realTimeClass,
                                                                                                   OnAsyncGetter<Completable, RealTimeT> allGetter,
                                                                                                   OnAsyncGetter<Completable, RealTimeT> singleGetter,
                                                                                                   User user, boolean updateComponent,
                                                                                                   boolean[] internalNotFireEventAtFirst, long lastMillis) {
        Disposable disposable = getObject(dataSnapshot, realTimeClass)
                .flatMapCompletable(realTimeObject -> {
                    // the first child after subscribing fires no component event
                    synchronized (RealTimeManager.class) {
                        // The flag is read and cleared under the class lock, so exactly one child
                        // per listener sees true. Example: with notFireEventAtFirst true, the
                        // first child sends false for updateComponent and the second child sends
                        // updateComponent unchanged. The board timestamp is saved in both cases.
                        boolean notFireEventAtFirst = internalNotFireEventAtFirst[0];

                        if (notFireEventAtFirst) {
                            internalNotFireEventAtFirst[0] = false;
                        }

                        // The board save is concatenated after the getter, so the timestamp
                        // advances only if allGetter's Completable completes without error.
                        final Completable localAllCompletable = RealTimeManager.updateAll(realTimeObject, allGetter).concatWith(sendSuccessfulResultLocal(updateComponent && !notFireEventAtFirst, realTimeObject, dataSnapshot, user));
                        // Passes realTimeType 4, a null single completable and the "all"
                        // completable as the holder's contents.
                        return addUpdateQueue(inputClass, realTimeClass, realTimeObject, 4, null, localAllCompletable);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onChildChanged all onError: inputClass: " + inputClass + " realTimeClass: " + realTimeClass, e);
                    }
                });
        // Tracked on the same queue manager as the update, found through the same class mapping.
        addUpdateDisposable(disposable, inputClass, realTimeClass);
    }

    /**
     * Handles one "single_item" snapshot. It builds the item-level completable and, when allGetter
     * exists, the "all" completable as well. Both are handed together to the queue manager.
     */
    private static synchronized <T extends RealmModel, RealTimeT extends RealTime> void onChildSingle(@NonNull DataSnapshot
                                                                                                               dataSnapshot, String s, final Class<T> inputClass, final Class<RealTimeT> realTimeClass,
                                                                                                       OnAsyncGetter<Completable, RealTimeT> allGetter,
                                                                                                       OnAsyncGetter<Completable, RealTimeT> singleGetter,
                                                                                                       User user, boolean updateComponent,
                                                                                                       boolean[] internalNotFireEventAtFirst, long lastMillis) {
        final Disposable disposable = getObject(dataSnapshot, realTimeClass)
                .flatMapCompletable(realTimeObject -> {
                    // the first child after subscribing fires no component event
                    synchronized (RealTimeManager.class) {
                        boolean notFireEventAtFirst = internalNotFireEventAtFirst[0];

                        if (notFireEventAtFirst) {
                            internalNotFireEventAtFirst[0] = false;
                        }

                        // updateSingle chooses delete or update by the object's type. Its own
                        // board save runs afterwards and only on success.
                        final Completable localSingleCompletable = RealTimeManager.updateSingle(realTimeObject, inputClass, singleGetter).concatWith(sendSuccessfulResultLocal(updateComponent && !notFireEventAtFirst, realTimeObject, dataSnapshot, user));
                        // Each of the two completables carries its own sendSuccessfulResultLocal
                        // step with the same component flag; this one is null when no allGetter
                        // was given.
                        final Completable localAllCompletable = allGetter != null ? RealTimeManager.updateAll(realTimeObject, allGetter).concatWith(sendSuccessfulResultLocal(updateComponent && !notFireEventAtFirst, realTimeObject, dataSnapshot, user)) : null;

                        // Passes realTimeType 3 together with both completables in one
                        // UpdateHolder.
                        return addUpdateQueue(inputClass, realTimeClass, realTimeObject, 3, localSingleCompletable, localAllCompletable);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(TAG, "onChildChanged single onError: inputClass: " + inputClass + " realTimeClass: " + realTimeClass, e);
                    }
                });
        addUpdateDisposable(disposable, inputClass, realTimeClass);


    }


    /**
     * Records which listener is attached to a reference. A later put for the same reference
     * replaces the stored entry.
     */
    public static synchronized void addChildEventReference(DatabaseReference databaseReference,
                                                           CarbonChildEventListener childEventListener) {
        realTimeListenerHashMap.put(databaseReference, childEventListener);
    }

    /**
     * Iterates over a copy of the keys because removeChildEventReference removes entries from the
     * map during the loop.
     */
    public static synchronized void removeChildEventReferences() {
        for (DatabaseReference databaseReference : new HashSet<>(realTimeListenerHashMap.keySet())) {
            removeChildEventReference(databaseReference);
        }
    }


    /**
     * Removes every listener whose reference URL contains "event/<id>/" or
     * "event_dependent/<id>/". Example: for eventId 42, a reference ending in "event/42/set/all"
     * matches, while "event/421/set/all" does not, because of the trailing slash.
     */
    public static synchronized void removeChildEventReferences(long eventId) {
        final String containsEventUrl = "event/" + eventId + "/";
        final String containsEventDependentUrl = "event_dependent/" + eventId + "/";
        for (DatabaseReference databaseReference : new HashSet<>(realTimeListenerHashMap.keySet())) {
            final String databaseReferenceString = databaseReference.toString();
            if (databaseReferenceString.contains(containsEventUrl) || databaseReferenceString.contains(containsEventDependentUrl)) {
                removeChildEventReference(databaseReference);
            }
        }
    }

    /**
     * Narrower variant that matches only "event_dependent/<id>/" and leaves listeners under
     * "event/<id>/" in place.
     */
    public static synchronized void removeChildEventDependentReferences(long eventId) {
        final String containsEventDependentUrl = "event_dependent/" + eventId + "/";

        for (DatabaseReference databaseReference : new HashSet<>(realTimeListenerHashMap.keySet())) {
            final String databaseReferenceString = databaseReference.toString();
            if (databaseReferenceString.contains(containsEventDependentUrl)) {
                removeChildEventReference(databaseReference);
            }
        }
    }

    /**
     * Removes exactly the listener registered under this reference, with no dependents.
     */
    public static synchronized void removeChildEventReference(DatabaseReference databaseReference) {
        removeChildEventReference(databaseReference, false);
    }

    /**
     * With removeDependent, every registered reference whose URL string contains this reference's
     * URL is removed, including the reference itself when it is registered. Matching is plain
     * substring containment on toString. Without removeDependent, only the exact key is removed.
     */
    public static synchronized void removeChildEventReference(DatabaseReference databaseReference, boolean removeDependent) {
        if (removeDependent) {
            String databaseReferenceString = databaseReference.toString();
            for (DatabaseReference dependentDatabaseReference : new HashSet<>(realTimeListenerHashMap.keySet())) {
                final String dependentDatabaseReferenceString = dependentDatabaseReference.toString();
                if (dependentDatabaseReferenceString.contains(databaseReferenceString)) {
                    removeChildEventReference(dependentDatabaseReference);
                }
            }
        } else {
            CarbonChildEventListener carbonChildEventListener = realTimeListenerHashMap
                    .get(databaseReference);
            // An unregistered reference is a no-op. If removeEventListener throws, the entry stays
            // in the map and the error is only logged.
            if (carbonChildEventListener != null) {
                try {
                    databaseReference.removeEventListener(carbonChildEventListener);
                    realTimeListenerHashMap.remove(databaseReference);
                } catch (Exception e) {
                    Logger.error(TAG, "removeChildEventReference: ", e);
                }
            }
        }

    }


    /**
     * Hands an update subscription to the class's queue manager; without one, the disposable is
     * only logged as an error and not kept anywhere.
     */
    private static synchronized void addUpdateDisposable(Disposable disposable, Class<?> inputClass, Class<?> realTimeClass) {
        QueueManager queueManager = getQueueManager(inputClass, realTimeClass);
        if (queueManager != null) {
            queueManager.addUpdateDisposable(disposable);
        } else {
            Logger.error(TAG, "addUpdateDisposable: queueManager is null", new NullPointerException());
        }
    }

    @Nullable
    private static QueueManager getQueueManager(Class<?> inputClass, Class<?> realTimeClass) {
        synchronized (RealTimeManager.class) {
            if (realTimeClass == SessionJoin.class
                    || realTimeClass == SessionRating.class
                    || inputClass == Session.class) {
                return QUEUE_MANAGER_MAP.get(Session.class);
            } else if (realTimeClass == PostLike.class
                    || realTimeClass == PostComment.class
                    || inputClass == Post.class
                    || inputClass == Comment.class) {
                return QUEUE_MANAGER_MAP.get(Post.class);
            } else if (inputClass == Connection.class
                    || inputClass == Attendee.class
                    || inputClass == Meeting.class
                    || inputClass == Account.class
                    || inputClass == User.class) {
                return QUEUE_MANAGER_MAP.get(User.class);
            } else if (inputClass == Question.class || inputClass == QuestionAndAnswer.class) {
                return QUEUE_MANAGER_MAP.get(Question.class);
            } else if (inputClass == Poll.class) {
                return QUEUE_MANAGER_MAP.get(Poll.class);
            } else {
                return QUEUE_MANAGER_MAP.get(Event.class);
            }
        }
    }

    /**
     * Wraps the work in an UpdateHolder and returns the queue manager's Completable. Without a
     * manager it logs and returns an already-completed Completable, so the getters and board save
     * never run.
     */
    private static synchronized Completable addUpdateQueue(Class<?> inputClass, Class<?> realTimeClass,
                                                           RealTime realTimeObject, int realTimeType,
                                                           Completable singleCompletable,
                                                           Completable allCompletable) {
        QueueManager queueManager = getQueueManager(inputClass, realTimeClass);
        if (queueManager != null) {
            return queueManager.addUpdateQueue(new UpdateHolder(inputClass, realTimeObject, realTimeType, singleCompletable, allCompletable));
        } else {
            Logger.error(TAG, "addUpdateQueue: queueManager is null", new NullPointerException());
        }
        return Completable.complete();
    }

    private static Completable logRealtimeObject(RealTime realTime) {
        return Completable.complete();
    }

    /**
     * A null object completes at once. Otherwise allGetter must be non-null; both callers ensure
     * this before calling.
     */
    private static synchronized <RealTimeT extends RealTime> Completable updateAll(RealTimeT
                                                                                           realTimeObject, OnAsyncGetter<Completable, RealTimeT> allGetter) {
        if (realTimeObject != null) {
            return logRealtimeObject(realTimeObject)
                    .concatWith(allGetter.onGet(realTimeObject));
        }

        return Completable.complete();
    }


    /**
     * Type 2 marks a delete and goes to deleteActionTask. Any other type runs singleGetter and
     * re-reads the row through updateActionTask.
     */
    private static synchronized <T extends RealmModel, RealTimeT extends RealTime>
    Completable updateSingle(RealTimeT realTimeObject, final Class<T> inputClass,
                             OnAsyncGetter<Completable, RealTimeT> singleGetter) {
        if (realTimeObject != null) {
            if (realTimeObject.getType() == 2 /*delete*/) {
                return deleteActionTask(realTimeObject, inputClass);
            } else {
                return updateActionTask(realTimeObject, inputClass, singleGetter);
            }
        }
        return Completable.complete();
    }

    /**
     * A Component delete is delegated to EventInteractorImpl and posts no bus event here. Any
     * other class is deleted from Realm by id, and then the matching Update...Event is posted with
     * true as its second argument. Classes not listed are deleted without any event.
     */
    private static synchronized <T extends RealmModel, RealTimeT extends RealTime>
    Completable deleteActionTask(RealTimeT realTimeObject, final Class<T> inputClass) {
        return Single.fromCallable(() -> inputClass == Component.class)
                .flatMapCompletable(isComponent -> {
                    final long id = realTimeObject.getId();
                    final long componentId = realTimeObject.getComponentId();
                    EventBusManager eventBusManager = BasePresenterImpl.getEventBusManager();
                    // The lookup runs when flatMap runs. The deletion and posts inside
                    // Completable.create run only when that inner Completable is subscribed, after
                    // this Realm has been closed; only the already-read realmObject is carried
                    // over.
                    try (Realm realm = Realm.getDefaultInstance()) {
                        // The row is read before deletion, so the event can carry its last stored
                        // fields. When the row is missing, a bare instance built from the id is
                        // used; VideoRoom also gets componentId.
                        final RealmModel realmObject = RealmInteractorImpl.getAndCopyFromRealmById(realm, inputClass, id);
                        if (isComponent) {

                            return EventInteractorImpl.removeComponentWithItsMembersGlobal(id);
                        } else {

                            return Completable.create(e -> {

                                // Deletion happens before the post, so bus listeners that query
                                // Realm no longer find the item.
                                RealmInteractorImpl.deleteFromRealmById(inputClass, id);

                                if (inputClass == Post.class) {
                                    Post post = realmObject != null ? (Post) realmObject : new Post(id);

                                    eventBusManager.post(new UpdatePostItemEvent(post, true));
                                } else if (inputClass == Item.class) {
                                    Item item = realmObject != null ? (Item) realmObject : new Item(id);
                                    eventBusManager.post(new UpdateListItemEvent(item, true));
                                } else if (inputClass == Session.class) {
                                    Session session = realmObject != null ? (Session) realmObject : new Session(id);
                                    //cancel session reminder
                                    ReminderHelper.deleteReminder(session.getId(), null, null);
                                    eventBusManager.post(new UpdateSessionEvent(session, true));
                                } else if (inputClass == Announcement.class) {
                                    Announcement announcement = realmObject != null ? (Announcement) realmObject : new Announcement(id);
                                    eventBusManager.post(new UpdateAnnouncementEvent(announcement, true));
                                } else if (inputClass == Attendee.class) {
                                    Attendee attendee = realmObject != null ? (Attendee) realmObject : new Attendee(id);
                                    eventBusManager.post(new UpdateAttendeeEvent(attendee, true));
                                } else if (inputClass == Meeting.class) {
                                    Meeting meeting = realmObject != null ? (Meeting) realmObject : new Meeting(id);
                                    eventBusManager.post(new UpdateMeetingEvent(meeting, true));
                                } else if (inputClass == Connection.class) {
                                    // A Connection gets an event only when it was stored: its
                                    // pending and friend flags are cleared on the copy before
                                    // posting. A missing row posts nothing.
                                    if (realmObject != null) {
                                        Connection connection = (Connection) realmObject;
                                        connection.setPending(false);
                                        connection.setFriend(false);
                                        eventBusManager.post(new UpdateConnectionEvent(connection, true));
                                    }
                                } else if (inputClass == LiveStream.class) {
                                    LiveStream liveStream = realmObject != null ? (LiveStream) realmObject : new LiveStream(id);
                                    eventBusManager.post(new UpdateLiveStreamEvent(liveStream, true));
                                } else if (inputClass == Question.class) {
                                    Question question = realmObject != null ? (Question) realmObject : new Question(id);
                                    eventBusManager.post(new UpdateQuestionEvent(question, true));
                                } else if (inputClass == Poll.class) {
                                    Poll poll = realmObject != null ? (Poll) realmObject : new Poll(id);
                                    eventBusManager.post(new UpdatePollEvent(poll, true));
                                } else if (inputClass == VideoRoom.class) {
                                    VideoRoom videoRoom = realmObject != null ? (VideoRoom) realmObject : new VideoRoom(id, componentId);
                                    eventBusManager.post(new UpdateVideoRoomEvent(videoRoom, true));
                                } else if (inputClass == Comment.class) {
                                    Comment comment = realmObject != null ? (Comment) realmObject : new Comment(id);
                                    eventBusManager.post(new UpdateCommentEvent(comment, true));
                                }

                                // Completes after at most one event; no branch here signals an
                                // error.
                                e.onComplete();
                            });
                        }
                    }
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs the getter first, then reads the row by id and posts an update event. Events are posted
     * only for seven classes: Post, Item, Session, Announcement, Attendee, Meeting and LiveStream.
     * Any other class, or a row that is not found, completes with no event. An error from the
     * getter skips the read, the event and the later board save.
     */
    private static synchronized <T extends RealmModel, RealTimeT extends RealTime>
    Completable updateActionTask(RealTimeT realTimeObject, final Class<T> inputClass,
                                 OnAsyncGetter<Completable, RealTimeT> getter) {
        return logRealtimeObject(realTimeObject)
                .concatWith(getter.onGet(realTimeObject))
                .andThen(Completable.create(emitter -> {
                    final long id = realTimeObject.getId();
                    final boolean isNotifyUser = realTimeObject.isNotifyUser();
                    try (Realm realm = Realm.getDefaultInstance()) {
                        if (inputClass == Post.class) {
                            Post post = RealmInteractorImpl.getAndCopyFromRealmById(realm, Post.class, id);

                            if (post != null) {
                                BasePresenterImpl.getEventBusManager().post(new UpdatePostItemEvent(post));
                            }
                        } else if (inputClass == Item.class) {
                            Item item = RealmInteractorImpl.getAndCopyFromRealmById(realm, Item.class, id);
                            if (item != null) {
                                BasePresenterImpl.getEventBusManager().post(new UpdateListItemEvent(item));
                            }
                        } else if (inputClass == Session.class) {
                            Session session = RealmInteractorImpl.getAndCopyFromRealmById(realm, Session.class, id);
                            if (session != null) {
                                // Only the Session event passes the object's isNotifyUser flag
                                // along.
                                BasePresenterImpl.getEventBusManager().post(new UpdateSessionEvent(session, false, isNotifyUser));
                            }
                        } else if (inputClass == Announcement.class) {
                            Announcement announcement = RealmInteractorImpl.getAndCopyFromRealmById(realm, Announcement.class, id);
                            if (announcement != null) {
                                BasePresenterImpl.getEventBusManager().post(new UpdateAnnouncementEvent(announcement));
                            }
                        } else if (inputClass == Attendee.class) {
                            Attendee attendee = RealmInteractorImpl.getAndCopyFromRealmById(realm, Attendee.class, id);
                            if (attendee != null) {
                                BasePresenterImpl.getEventBusManager().post(new UpdateAttendeeEvent(attendee));
                            }
                        } else if (inputClass == Meeting.class) {
                            Meeting meeting = RealmInteractorImpl.getAndCopyFromRealmById(realm, Meeting.class, id);
                            if (meeting != null) {
                                BasePresenterImpl.getEventBusManager().post(new UpdateMeetingEvent(meeting));
                            }
                        } else if (inputClass == LiveStream.class) {
                            LiveStream liveStream = RealmInteractorImpl.getAndCopyFromRealmById(realm, LiveStream.class, id);
                            if (liveStream != null) {
                                BasePresenterImpl.getEventBusManager().post(new UpdateLiveStreamEvent(liveStream));
                            }
                        }
                    }
                    emitter.onComplete();
                }));
    }

    /**
     * The Realm record id is the full URL string of databaseReference/board/<userId>, the same key
     * setUserBoardToLocal writes. A missing record becomes -1, which triggers the remote read.
     * Example: a stored 1500 emits 1500. A stored 0 also emits 0 without a remote call, because
     * only values of -1 or lower fall through.
     */
    public static synchronized Single<Long> getUserBoardFromLocal(DatabaseReference databaseReference,
                                                                  long userId) {
        return Single.<UserBoard>create(emit -> {
            String userIdString = String.valueOf(userId);
            String boardPath = databaseReference.child("board")
                    .child(userIdString)
                    .toString();

            try (Realm realm = Realm.getDefaultInstance()) {
                UserBoard board = (UserBoard) RealmInteractorImpl.copyObjectProperties(realm,
                        realm.where(UserBoard.class).equalTo("id", boardPath).findFirst());
                emit.onSuccess(board == null ? new UserBoard(boardPath, -1L) : board);
            }

        })
                .flatMap(userBoard -> {
                    long lastUpdatedAt = userBoard.getTimestamp();

                    if (lastUpdatedAt > -1) {
                        return Single.just(lastUpdatedAt);
                    }

                    return getUserBoard(databaseReference, userId);
                });
    }

    /**
     * Reads the remote board value once. A missing value, a cancelled read, a wrong type or a
     * 3-second timeout all yield 0, never an error. The value read here is not written back to
     * Realm.
     */
    private static synchronized Single<Long> getUserBoard(DatabaseReference databaseReference, long userId) {
        String userIdString = String.valueOf(userId);
        DatabaseReference boardReference = databaseReference.child("board")
                .child(userIdString);

        return Single.<DataSnapshot>create(emit ->
                        boardReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        emit.onSuccess(dataSnapshot);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        Exception e = databaseError.toException();

                                        Logger.error(TAG, "onCancelled: ", e);

                                        // Only the message of the database error is carried into
                                        // the RuntimeException; onErrorResumeNext then turns it
                                        // into 0.
                                        emit.onError(new RuntimeException(e.getMessage()));
                                    }
                                }
                        ))
                .timeout(RETRY_DELAY, TimeUnit.SECONDS)
                .flatMap(dataSnapshot -> {
                    final Long lastUpdatedAt = getValueSync(dataSnapshot, Long.class);
                    return Single.just(lastUpdatedAt != null ? lastUpdatedAt : 0L);
                }).onErrorResumeNext(throwable -> {
                    Logger.error(TAG, "getUserBoard apply: ", throwable);
                    return Single.just(0L);
                });
    }


    /**
     * Removes every listener in the static registry, including listeners attached through other
     * instances.
     */
    @Subscribe
    protected synchronized void handleRemoveChangeListenerEvent(RemoveChangeListenerEvent
                                                                        removeChangeListenerEvent) {
        Logger.debug(TAG, "handleRemoveChangeListenerEvent() called with: removeChangeListenerEvent = [" + removeChangeListenerEvent + "]");

        removeChildEventReferences();
    }

    /**
     * Only stops this instance from receiving bus events; registered listeners and queue managers
     * stay in place.
     */
    @Subscribe
    protected synchronized void handleClearSessionEvent(ClearSessionEvent clearSessionEvent) {
        Logger.debug(TAG, "handleClearSessionEvent() called with: clearSessionEvent = [" + clearSessionEvent + "]");

        EVENT_BUS_MANAGER.unregister(this);
    }

    /**
     * Overwrites the stored timestamp with lastUpdatedAt under the board-path key, synchronously
     * on the calling thread.
     */
    public static synchronized void setUserBoardToLocal(final DatabaseReference databaseReference,
                                                        final long lastUpdatedAt,
                                                        final long userId) {
        String userIdString = String.valueOf(userId);
        String boardPath = databaseReference.child("board")
                .child(userIdString)
                .toString();

        Logger.debug(TAG, "setUserBoardToLocal: boardPath: " + boardPath + ", lastUpdatedAt: " + lastUpdatedAt);

        RealmInteractorImpl.copyToRealmOrUpdateSync(new UserBoard(boardPath, lastUpdatedAt));
    }

    /**
     * After a successful update, stores the object's lastUpdatedAt as the user's board timestamp.
     * When updateComponent is true it may also post an UpdateComponentEvent. If the subscription
     * root's key is "component", the object's own id is used and the event is posted regardless of
     * notifyUser. Otherwise the object's componentId is used, and an event is posted only when
     * isNotifyUser is true. An id of 0 or less posts nothing. The deleted flag is set only for a
     * component with type 2.
     */
    private static synchronized Completable sendSuccessfulResultLocal(boolean updateComponent, RealTime
            realTimeObject, DataSnapshot dataSnapshot, User user) {
        return Completable.create(emitter -> {
            if (realTimeObject != null) {
                final long lastUpdatedAt = realTimeObject.getLastUpdatedAt();

                // Example: a child at databaseRef/set/all/abc climbs three levels back to
                // databaseRef, so the saved board path matches the one getUserBoardFromLocal
                // reads.
                DatabaseReference databaseReference = getParentDatabaseReference(dataSnapshot);
                if (databaseReference != null) {
                    // user must not be null here.
                    setUserBoardToLocal(databaseReference, lastUpdatedAt, user.getId());

                    if (updateComponent) {
                        String parentName = databaseReference.getKey();

                        if (parentName != null) {
                            boolean isComponent = parentName.equals("component");
                            final long id = isComponent ? realTimeObject.getId() : realTimeObject.getComponentId();

                            if (id > 0 && (isComponent || realTimeObject.isNotifyUser())) {

                                try (Realm realm = Realm.getDefaultInstance()) {
                                    Component component = ComponentHelper.getComponent(realm, id);
                                    if (component != null) {
                                        BasePresenterImpl.getEventBusManager().post(new UpdateComponentEvent(component, isComponent && realTimeObject.getType() == 2, realTimeObject.isNotifyUser()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            emitter.onComplete();
        });
    }

    /**
     * Same decision logic as sendSuccessfulResultLocal, but it writes the timestamp to the remote
     * board/<userId> node instead of Realm. It also loads the component through
     * RealmInteractorImpl instead of ComponentHelper.
     */
    private static synchronized Completable sendSuccessfulResult(boolean updateComponent, RealTime
            realTimeObject, DataSnapshot dataSnapshot, User user) {
        return Completable.create(emitter -> {
            if (realTimeObject != null) {
                final String userId = String.valueOf(user.getId());

                final long lastUpdatedAt = realTimeObject.getLastUpdatedAt();

                DatabaseReference databaseReference = getParentDatabaseReference(dataSnapshot);
                if (databaseReference != null) {
                    setAndPushValue(databaseReference.child("board").child(userId), lastUpdatedAt);

                    if (updateComponent) {
                        String parentName = databaseReference.getKey();

                        if (parentName != null) {
                            boolean isComponent = parentName.equals("component");
                            final long id = isComponent ? realTimeObject.getId() : realTimeObject.getComponentId();

                            if (id > 0 && (isComponent || realTimeObject.isNotifyUser())) {

                                try (Realm realm = Realm.getDefaultInstance()) {
                                    Component component = RealmInteractorImpl.getAndCopyFromRealmById(realm, Component.class, id);
                                    if (component != null) {
                                        BasePresenterImpl.getEventBusManager().post(new UpdateComponentEvent(component, isComponent && realTimeObject.getType() == 2, realTimeObject.isNotifyUser()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            emitter.onComplete();
        });
    }

    /**
     * Synchronous exceptions from setValue are logged. The Task it returns is not observed, so a
     * later write failure goes unreported here.
     */
    private static synchronized void setAndPushValue(DatabaseReference databaseReference,
                                                     Object value) {
        try {
            databaseReference.setValue(value);
        } catch (Exception e) {
            BreadcrumbHelper.logException(TAG, "setAndPushValue: ", e);
        }
    }

    /**
     * A null value becomes a NullPointerException error, which isAcceptableError treats as
     * acceptable.
     */
    public static <T> Single<T> getValue(final DataSnapshot dataSnapshot, final Class<T> type) {
        return Single.create(emitter -> {
            final T data = getValueSync(dataSnapshot, type);

            if (data != null) {
                emitter.onSuccess(data);
            } else {
                emitter.onError(new NullPointerException("value is null"));
            }
        });
    }

    /**
     * Delegates to Firebase's typed conversion; returns null when the snapshot has no data.
     */
    @Nullable
    public static <T> T getValueSync(final DataSnapshot dataSnapshot, final Class<T> type) {
        return dataSnapshot.getValue(type);
    }

    /**
     * Emits the parsed object, or a NullPointerException when getObjectSync returns null for
     * missing, empty or unparsable data.
     */
    public static <T> Single<T> getObject(final DataSnapshot dataSnapshot, final Class<T> type) {
        return Single.create(emit -> {
            final T data = getObjectSync(dataSnapshot, type);
            if (data != null) {
                emit.onSuccess(data);
            } else {
                emit.onError(new NullPointerException("object is null"));
            }
        });
    }

    /**
     * Converts the raw snapshot value to its string form and parses that with the app-wide Gson
     * instance. A null value or empty string returns null, and any exception is logged and also
     * returns null.
     */
    @Nullable
    public static <T> T getObjectSync(final DataSnapshot dataSnapshot, final Class<T> type) {
        try {
            Gson gson = CarbonApp.getInstance().getAppComponent().gson();
            Object data = dataSnapshot.getValue();
            if (data != null) {
                String dataString = data.toString();
                if (TextUtilsFrame.isNotEmpty(dataString)) {
                    return gson.fromJson(dataString, type);
                }
            }
        } catch (Exception e) {
            BreadcrumbHelper.logException(TAG, "getObjectSync: ", e);
        }
        return null;
    }


    /**
     * Climbs three parents from the snapshot's reference: from the child to set/all, then to set,
     * then to the subscription root. Returns null if any of the first two parents is missing.
     */
    @Nullable
    private static DatabaseReference getParentDatabaseReference(DataSnapshot dataSnapshot) {
        DatabaseReference board = dataSnapshot.getRef()
                .getParent();

        if (board != null) {
            DatabaseReference database = board.getParent();

            if (database != null) {
                return database.getParent();
            }
        }

        return null;
    }

}
