/*
 * Drives the detail screen for one other user. It loads that user's connection record and the
 * meetings shared with them, runs connection and meeting actions through the network interactors,
 * and finds or creates a one-to-one conversation in Firestore. executeConnectionDetail must run
 * first, because it stores the userId that every other action and the meeting event filter read.
 * Most actions go through run, which shows the loading state and reloads the whole screen on
 * success; removal instead tells the view the connection is gone. All results are observed on the
 * Android main thread before they touch the view.
 */
package com.zalviren.carbon.view.home.pages.connections.detail;

import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Meeting;
import com.zalviren.carbon.model.event.UpdateMeetingEvent;
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.meeting.MeetingInteractor;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionDetailPresenterImpl extends BaseToolbarFragmentPresenterImpl<ConnectionDetailView>
        implements ConnectionDetailPresenter {

    private final ConnectionInteractor connectionInteractor;
    private final MeetingInteractor meetingInteractor;
    private final FirestoreInteractor firestoreInteractor;

    /**
     * Zero until executeConnectionDetail is called; every request below uses whatever value is
     * stored here.
     */
    private long userId;

    public ConnectionDetailPresenterImpl(ConnectionInteractor connectionInteractor, MeetingInteractor meetingInteractor,
                                         FirestoreInteractor firestoreInteractor) {
        this.connectionInteractor = connectionInteractor;
        this.meetingInteractor = meetingInteractor;
        this.firestoreInteractor = firestoreInteractor;
    }

    @Override
    public void executeConnectionDetail(long userId) {
        this.userId = userId;
        view.onLoadState();
        // The connection and the meeting list load as two independent requests, so either one may
        // reach the view first.
        addDisposable(connectionInteractor.getConnection(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Connection>(view, true) {
                    @Override
                    public void onSuccess(Connection connection) {
                        super.onSuccess(connection);
                        view.setConnection(connection);
                    }
                }));
        addDisposable(meetingInteractor.getUserMeetingList()
                .map(meetings -> {
                    List<Meeting> withUser = new ArrayList<>();
                    for (Meeting meeting : meetings) {
                        if (meeting.getSourceId() == userId || meeting.getTargetId() == userId) {
                            withUser.add(meeting);
                        }
                    }
                    return withUser;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<List<Meeting>>(view, false) {
                    @Override
                    public void onSuccess(List<Meeting> meetings) {
                        view.fillMeetingList(meetings);
                    }
                }));
    }

    @Override
    public void acceptConnection() {
        // The Single from addConnection is reduced to its completion, since only success matters
        // before the reload.
        run(connectionInteractor.addConnection(userId).ignoreElement(), () -> executeConnectionDetail(userId));
    }

    @Override
    public void removeConnection() {
        // No reload here; the view leaves the screen instead.
        run(connectionInteractor.removeConnection(userId), view::onConnectionRemoved);
    }

    @Override
    public void requestMeeting(String name, long startTime, long duration, String location, String timezone) {
        run(meetingInteractor.proposeMeeting(userId, null, name, startTime, duration, location, timezone),
                () -> executeConnectionDetail(userId));
    }

    @Override
    public void respondMeeting(long meetingId, boolean accept) {
        run(meetingInteractor.respondMeeting(meetingId, accept), () -> executeConnectionDetail(userId));
    }

    @Override
    public void openConversation() {
        view.onLoadState();
        // Looks for conversations whose participant list is just this user and reuses the first
        // match; a new conversation is created only when none is found.
        addDisposable(firestoreInteractor.checkConversationExistsWithParticipants(Collections.singletonList(userId))
                .flatMap(conversations -> conversations.isEmpty()
                        ? firestoreInteractor.createConversation(new ArrayList<>(Collections.singletonList(userId)))
                        : Single.just(conversations.get(0)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Conversation>(view, true) {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        super.onSuccess(conversation);
                        view.openConversation(conversation);
                    }
                }));
    }

    @Subscribe
    public void handleUpdateMeetingEvent(UpdateMeetingEvent updateMeetingEvent) {
        Meeting meeting = updateMeetingEvent.getObject();
        // Events for meetings that do not involve this user are ignored. Matching ones trigger a
        // reload on the main thread, because EventBus may call in from another thread.
        if (meeting.getSourceId() == userId || meeting.getTargetId() == userId) {
            view.runOnMainThread(() -> executeConnectionDetail(userId));
        }
    }

    /**
     * Shared path for actions that only need success: show loading, wait for completion on the
     * main thread, then run the follow-up after the base observer's own completion handling.
     */
    private void run(Completable task, Runnable then) {
        view.onLoadState();
        addDisposable(task.observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        then.run();
                    }
                }));
    }
}
