/*
 * Wraps the meeting network service in RxJava streams. Each public call flatMaps over the deferred
 * MeetingService single, makes one request, and turns the reply into Meeting entities or a bare
 * Completable. Single-meeting and list reads pass through MeetingHelper, and a flag decides
 * whether related users are included. Cancelling deletes the local Realm copy inside a transaction
 * only after the server replies, and posts an update event. When built with listeners enabled, the
 * constructor attaches to the current user's meeting node in the realtime database and hands it
 * getters that re-fetch one meeting or the whole list.
 */
package com.zalviren.carbon.provider.network.interactor.meeting;

import com.zalviren.carbon.model.entity.Meeting;
import com.zalviren.carbon.model.entity.jsonapi.MeetingJsonApi;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.realtime.RealTime;
import com.zalviren.carbon.model.event.UpdateMeetingEvent;
import com.zalviren.carbon.model.request.MeetingOfferRequest;
import com.zalviren.carbon.model.request.MeetingRespondRequest;
import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.zalviren.carbon.provider.helper.ChatHelper;
import com.zalviren.carbon.provider.helper.MeetingHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.service.MeetingService;
import com.google.firebase.database.DatabaseReference;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;

import java.util.List;

public class MeetingInteractorImpl implements MeetingInteractor {

    /**
     * Deferred service: every request is built inside a flatMap over it, so nothing is sent until
     * the returned stream is subscribed.
     */
    private final Single<MeetingService> meetingServiceSingle;

    public MeetingInteractorImpl(Single<MeetingService> meetingServiceSingle,
                                 RealTimeManager realTimeManager) {
        // Defaults needInitListeners to false, so this constructor never touches the realtime
        // database.
        this(meetingServiceSingle, realTimeManager, false);
    }

    public MeetingInteractorImpl(Single<MeetingService> meetingServiceSingle,
                                 RealTimeManager realTimeManager, boolean needInitListeners) {
        this.meetingServiceSingle = meetingServiceSingle;

        // The base path is v4/user_dependent, and initChangeListeners appends the user id and
        // "meeting" to it.
        if (needInitListeners) {
            DatabaseReference databaseReference = realTimeManager.getDatabaseReference()
                    .child("v4").child("user_dependent");

            initChangeListeners(databaseReference);
        }
    }

    private void initChangeListeners(DatabaseReference databaseReferenceUserDependent) {
        // The session must hold a user here, because its id is read without a null check.
        User currentUser = getUser();

        DatabaseReference databaseReferenceMeeting =
                databaseReferenceUserDependent.child(String.valueOf(currentUser.getId()))
                        .child("meeting");

        // Stores, for this user's meeting node, a time one past ChatHelper's current chat time.
        RealTimeManager.setUserBoardToLocal(databaseReferenceMeeting, ChatHelper.getNowForChat() + 1, currentUser.getId());

        // The subscription goes to FrameCompletableObserver and is not kept, so nothing here can
        // dispose it later.
        RealTimeManager.addItemChangeListenersCompletable(databaseReferenceMeeting, Meeting.class, RealTime.class,
                        getAllAsyncGetter(),
                        getSingleAsyncGetter(),
                        currentUser, false, false)
                .subscribe(new FrameCompletableObserver());
    }

    /**
     * Getter for one changed item: it refetches the meeting by the RealTime element's id with
     * users included and drops the value.
     */
    private OnAsyncGetter<Completable, RealTime> getSingleAsyncGetter() {
        return new OnAsyncGetter<Completable, RealTime>() {
            @Override
            public Completable onGet(RealTime element) {
                return getMeeting(element.getId(), true).ignoreElement();
            }
        };
    }

    /**
     * The element is ignored, and any change reloads the full meeting list with users included.
     */
    private OnAsyncGetter<Completable, RealTime> getAllAsyncGetter() {
        return new OnAsyncGetter<Completable, RealTime>() {
            @Override
            public Completable onGet(RealTime element) {
                return getUserMeetingList(true).ignoreElement();
            }
        };
    }

    private synchronized User getUser() {
        return SessionManager.getCurrentUser();
    }

    @Override
    public Completable cancelMeeting(long cancelMeetingId) {
        // The local Realm delete runs only after the cancel request succeeds. singleOrError also
        // fails the chain if the service emits no item or more than one, and then the delete is
        // skipped.
        return meetingServiceSingle
                .flatMap(meetingService -> meetingService.cancelMeeting(cancelMeetingId)
                        .singleOrError())
                .flatMapCompletable(baseResponse -> RealmInteractorImpl.continueWithRealmTransaction(
                        getCancelMeetingAsyncSetter(cancelMeetingId)));
    }

    @Override
    public Completable proposeMeeting(long targetId, String conversationId, String name, long startTime, long duration, String location, String timezone) {
        MeetingOfferRequest meetingOfferRequest = new MeetingOfferRequest();
        meetingOfferRequest.setTargetId(targetId);
        meetingOfferRequest.setConversationId(conversationId);
        meetingOfferRequest.setName(name);
        meetingOfferRequest.setStartTime(startTime);
        meetingOfferRequest.setDuration(duration);
        meetingOfferRequest.setLocation(location);
        meetingOfferRequest.setTimezone(timezone);

        // The offer reply is discarded and no local data changes, so the new meeting shows up only
        // through a later fetch or realtime update.
        return meetingServiceSingle
                .flatMap(meetingService -> meetingService.offerMeeting(meetingOfferRequest)
                        .singleOrError())
                .ignoreElement();
    }

    @Override
    public Completable respondMeeting(long meetingId, boolean accept) {
        MeetingRespondRequest meetingRespondRequest = new MeetingRespondRequest();
        meetingRespondRequest.setMeetingId(meetingId);
        meetingRespondRequest.setAccept(accept);

        return meetingServiceSingle
                .flatMap(meetingService -> meetingService.respondMeeting(meetingRespondRequest)
                        .singleOrError())
                .flatMapCompletable(baseResponse -> {
                    // Accepting refetches the meeting with users so the updated state goes through
                    // MeetingHelper. Declining completes without any further request.
                    if (accept) {
                        return getMeeting(meetingId, true).ignoreElement();
                    }
                    return Completable.complete();
                });
    }

    @Override
    public Single<Meeting> getMeeting(long meetingId) {
        return getMeeting(meetingId, false);
    }

    @Override
    public Single<List<Meeting>> getUserMeetingList() {
        return getUserMeetingList(false);
    }

    private Single<List<Meeting>> getUserMeetingList(boolean withUserInclude) {
        return meetingServiceSingle
                .flatMap(meetingService ->
                        meetingService.getUserMeetings()
                                .singleOrError())
                .flatMap(meetingListResponse -> {
                    List<Meeting> meetingList = meetingListResponse.getMeetings();
                    // MeetingHelper may return a different list, and that result is what gets
                    // emitted.
                    meetingList = MeetingHelper.loadMeetingList(meetingList, withUserInclude);
                    return Single.just(meetingList);
                });
    }

    @Override
    public Single<Meeting> getMeeting(long meetingId, boolean withUserInclude) {
        return meetingServiceSingle
                .flatMap(meetingService ->
                        meetingService.getMeeting(meetingId)
                                .singleOrError())
                .flatMap((CarbonObjectDocument<MeetingJsonApi> meetingBaseResponse) -> {
                    // A null from fromJsonApi is turned into an error naming the id, because
                    // Single.just rejects null.
                    Meeting meeting = Meeting.fromJsonApi(meetingBaseResponse.get());
                    if (meeting != null) {
                        return Single.just(meeting);
                    }
                    return Single.error(new NullPointerException("Could not fetch meeting by id: " + meetingId));
                })
                .flatMap((Meeting meeting) -> {
                    // The instance returned by loadMeeting replaces the fetched one in the emitted
                    // result.
                    meeting = MeetingHelper.loadMeeting(meeting, withUserInclude);
                    return Single.just(meeting);
                });
    }

    private OnAsyncSetter<Realm> getCancelMeetingAsyncSetter(final long meetingId) {
        return new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {
                // If no stored meeting has this id, the transaction does nothing and no event is
                // posted.
                Meeting meeting = realm.where(Meeting.class)
                        .equalTo("id", meetingId)
                        .findFirst();

                if (meeting != null) {
                    // Copies the properties before deleteCascade so the event carries data that
                    // outlives the deleted managed object. The event is posted only when the copy
                    // is non-null, while the delete always runs for a found meeting.
                    Meeting meetingCopied = RealmInteractorImpl.copyObjectProperties(realm, meeting);
                    if (meetingCopied != null) {
                        BasePresenterImpl.getEventBusManager().post(new UpdateMeetingEvent(meetingCopied, true));
                    }
                    RealmInteractorImpl.deleteCascade(realm, meeting);
                }
            }
        };
    }
}
