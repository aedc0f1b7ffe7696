/*
 * Runs a timed shake session. It resolves a room id from the device coordinates, listens to that
 * room's node in the realtime database, and pushes grouped user results to a callback. The first
 * stage completes on the first data event. Polling then ticks every 5 seconds for 30 / 5 = 6
 * ticks, and each tick hands over the latest received response only if it differs from the last
 * one delivered. Incoming JSON is parsed, sorted newest first and marked suggested against the
 * connect time. The channel reference and listener are instance state shared by connect and
 * disconnect, and disconnect runs on subscribe, terminate, dispose and error.
 */
package com.zalviren.carbon.provider.network.interactor.shake;

import android.location.Location;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.base.ShakerResultItem;
import com.zalviren.carbon.model.entity.Header;
import com.zalviren.carbon.model.entity.Shaker;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.response.ShakerResponse;
import com.zalviren.carbon.provider.helper.ShakerHelper;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShakeInteractorImpl implements ShakeInteractor {

    /**
     * Session length in seconds. Divided by SHAKER_PERIOD it gives the tick count passed to take,
     * 30 / 5 = 6.
     */
    protected static final long SHAKER_LENGTH = 30L;
    protected static final long SHAKER_PERIOD = 5L;

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    private final EventInteractor eventInteractor;
    private final DatabaseReference databaseReferenceRoot;
    private final Gson gson;
    /**
     * Read once at construction and used only to leave this user out of the results. A later
     * session change is not picked up.
     */
    private final User currentUser;
    /**
     * Set in connect's subscribe step and cleared by disconnect. Both are null whenever no
     * listener is registered.
     */
    private DatabaseReference databaseReferenceChannel;
    private ValueEventListener valueEventListener;

    public ShakeInteractorImpl(EventInteractor eventInteractor,
                               RealTimeManager realTimeManager) {
        this.eventInteractor = eventInteractor;
        this.databaseReferenceRoot = realTimeManager.getDatabaseReference();
        gson = CarbonApp.getInstance().getAppComponent().gson();
        currentUser = SessionManager.getCurrentUser();
    }

    @Override
    public synchronized Completable connect(Location coordinates, OnAsyncSetter<ShakerResultItem> onNextAsyncSetter) {

        Logger.debug(TAG, "connect() called with: location = [" + coordinates + "]");

        // One-element arrays let the anonymous listener and the lambdas replace a value captured
        // as effectively final.
        int length = 1;
        // Taken when connect is called, not on subscription, and used as the reference time for
        // marking suggestions.
        long now = DateHelper.nowInTimezone("Etc/UTC");

        ShakerResponse[] receivingShakerResponseHolder = new ShakerResponse[length];
        ShakerResponse[] transmittingShakerResponseHolder = new ShakerResponse[length];

        return eventInteractor.getRoomId(String.valueOf(coordinates.getLatitude()),
                String.valueOf(coordinates.getLongitude()))
                .flatMapCompletable(roomId -> Completable.create(new CompletableOnSubscribe() {
                    @Override
                    public void subscribe(final CompletableEmitter emitter) throws Exception {

                        Logger.debug(TAG, "subscribe() called with: emitter = [" + emitter + "] roomId: " + roomId);

                        // Detaches a listener left by an earlier subscription before the fields
                        // are overwritten, so it is not orphaned.
                        if (databaseReferenceChannel != null && valueEventListener != null) {
                            databaseReferenceChannel.removeEventListener(valueEventListener);
                        }

                        databaseReferenceChannel = databaseReferenceRoot.child("shake").child(roomId);

                        valueEventListener = new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The node holds a JSON string. A null or empty value skips
                                // parsing but still completes the first stage.
                                String shakerResponseStr = dataSnapshot.getValue(String.class);
                                if (TextUtilsFrame.isNotEmpty(shakerResponseStr)) {
                                    ShakerResponse shakerResponse = gson.fromJson(shakerResponseStr, ShakerResponse.class);
                                    addSafe(receivingShakerResponseHolder, shakerResponse, now);
                                }
                                // The listener stays attached after the first event. After the
                                // first onComplete the emitter reports disposed, so later events
                                // only update the holder that the polling ticks read.
                                if (!emitter.isDisposed()) {
                                    emitter.onComplete();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                Logger.debug(TAG, "onCancelled() shake called with: databaseError = [" + databaseError + "]");
                                if (!emitter.isDisposed()) {
                                    // A cancelled listener fails the chain, and onErrorResumeNext
                                    // then disconnects before passing the error on.
                                    emitter.onError(databaseError.toException());
                                }
                            }
                        };

                        databaseReferenceChannel.addValueEventListener(valueEventListener);
                    }
                }))
                .andThen(Observable.interval(SHAKER_PERIOD, TimeUnit.SECONDS, AndroidSchedulers.mainThread()))
                .take(SHAKER_LENGTH / SHAKER_PERIOD)
                .doOnSubscribe(Disposable -> this.disconnect())
                .doOnTerminate(() -> this.disconnect())
                .doOnDispose(() -> this.disconnect())
                .flatMapCompletable(e -> {
                    ShakerResponse receivingShakerResponse = receivingShakerResponseHolder[0];
                    ShakerResponse transmittingShakerResponse = transmittingShakerResponseHolder[0];

                    // Delivery depends on ShakerResponse.equals, so an unchanged response is never
                    // sent twice. If data arrives only once, only the first of the 6 ticks calls
                    // the setter.
                    if (receivingShakerResponse != null && (transmittingShakerResponse == null || !transmittingShakerResponse.equals(receivingShakerResponse))) {
                        transmittingShakerResponseHolder[0] = receivingShakerResponse;
                        onNextAsyncSetter.onListResult(getShakerResultList(receivingShakerResponse));
                    }
                    return Completable.complete();
                })
                .onErrorResumeNext(new Function<Throwable, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Throwable throwable) throws Exception {
                        // doOnTerminate also calls disconnect here, and the null check in
                        // disconnect makes the second call a no-op.
                        disconnect();
                        return Completable.error(throwable);
                    }
                });
    }

    @Override
    public synchronized void disconnect() {

        Logger.debug(TAG, "disconnect() called");

        // Returning early makes repeated calls harmless, and several operators in connect rely on
        // that.
        if (databaseReferenceChannel == null || valueEventListener == null) {
            return;
        }

        databaseReferenceChannel.removeEventListener(valueEventListener);
        databaseReferenceChannel = null;
        valueEventListener = null;
    }

    private synchronized void addSafe(ShakerResponse[] receivingShakerResponseHolder, ShakerResponse inputShakerResponse, long myTimestamp) {

        Logger.debug(TAG, "addSafe() called with: receivingShakerResponseHolder = [" + Arrays.toString(receivingShakerResponseHolder) + "], inputShakerResponse = [" + inputShakerResponse + "], myTimestamp = [" + myTimestamp + "]");

        List<Shaker> shakerList = inputShakerResponse.getShakers();

        // The response's own list is cleaned and sorted in place, so the stored response keeps
        // this order.
        ListUtils.removeNulls(shakerList);

        // Sorts by shakeTime descending: times 100, 300 and 200 become 300, 200, 100.
        Collections.sort(shakerList, (shaker1, shaker2) -> Long.compare(shaker2.getShakeTime(), shaker1.getShakeTime()));

        ShakerResponse previousResponse = receivingShakerResponseHolder[0];

        // The comparison runs after sorting. A response equal to the stored one leaves the holder
        // and the suggested flags untouched.
        if (previousResponse == null || !previousResponse.equals(inputShakerResponse)) {
            Logger.debug(TAG, "addSafe: will be added");

            if (ListUtils.isNotEmpty(shakerList)) {
                int length = shakerList.size();
                for (int i = 0; i < length; i++) {
                    Shaker shaker = shakerList.get(i);
                    // The flag comes from comparing the connect-time timestamp with each shaker's
                    // own shake time.
                    shaker.setSuggested(ShakerHelper.isSuggested(myTimestamp, shaker.getShakeTime()));
                }
            }

            receivingShakerResponseHolder[0] = inputShakerResponse;
        }
    }

    /**
     * Splits users into a suggested and a discover list, skipping null users and the current user.
     * contains with User.equals removes repeats within each list, but a user can still appear once
     * in each list. The order follows the sorted shaker list.
     */
    private synchronized ArrayList<ShakerResultItem> getShakerResultList(ShakerResponse shakerResponse) {

        Logger.debug(TAG, "getShakerResultList() called with: shakerResponse = [" + shakerResponse + "]");

        final ArrayList<User> suggestedList = new ArrayList<>();
        final ArrayList<User> discoverList = new ArrayList<>();
        List<Shaker> receivedShakers = shakerResponse.getShakers();
        if (ListUtils.isNotEmpty(receivedShakers)) {
            for (int i = 0, size = receivedShakers.size(); i < size; i++) {
                Shaker shaker = receivedShakers.get(i);
                User user = shaker.getUser();
                if (user != null && !user.equals(currentUser)) {
                    if (shaker.isSuggested()) {
                        if (!suggestedList.contains(user)) {
                            suggestedList.add(user);
                        }
                    } else {
                        if (!discoverList.contains(user)) {
                            discoverList.add(user);
                        }
                    }
                }
            }
        }

        final ArrayList<ShakerResultItem> shakerResultItemList = new ArrayList<>();

        // The result list is assembled inside a default-realm transaction, and try-with-resources
        // closes the realm before returning.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    // A header is added only for a non-empty section, and suggested comes first.
                    // For example, 2 suggested and 0 discover users give 3 items, and two empty
                    // lists give an empty result.
                    if (ListUtils.isNotEmpty(suggestedList)) {
                        shakerResultItemList.add(new Header(ResourceHelper.getString(R.string.shake_result_suggested_title)));
                        shakerResultItemList.addAll(suggestedList);
                    }

                    if (ListUtils.isNotEmpty(discoverList)) {
                        shakerResultItemList.add(new Header(ResourceHelper.getString(R.string.shake_result_discover_title)));
                        shakerResultItemList.addAll(discoverList);
                    }
                }
            });
        }
        return shakerResultItemList;
    }
}
