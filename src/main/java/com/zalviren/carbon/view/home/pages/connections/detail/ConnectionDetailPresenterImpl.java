package com.zalviren.carbon.view.home.pages.connections.detail;

import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Meeting;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.meeting.MeetingInteractor;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class ConnectionDetailPresenterImpl extends BaseToolbarFragmentPresenterImpl<ConnectionDetailView>
        implements ConnectionDetailPresenter {

    private static final long MEETING_OFFSET = 3600L;
    private static final long MEETING_DURATION = 1800L;

    private final ConnectionInteractor connectionInteractor;
    private final MeetingInteractor meetingInteractor;

    private long userId;

    public ConnectionDetailPresenterImpl(ConnectionInteractor connectionInteractor, MeetingInteractor meetingInteractor) {
        this.connectionInteractor = connectionInteractor;
        this.meetingInteractor = meetingInteractor;
    }

    @Override
    public void executeConnectionDetail(long userId) {
        this.userId = userId;
        view.onLoadState();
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
        run(connectionInteractor.addConnection(userId).ignoreElement());
    }

    @Override
    public void removeConnection() {
        run(connectionInteractor.removeConnection(userId));
    }

    @Override
    public void requestMeeting(String name, String timezone) {
        run(meetingInteractor.proposeMeeting(userId, null, name, DateHelper.currentTimeSeconds() + MEETING_OFFSET,
                MEETING_DURATION, "", timezone));
    }

    @Override
    public void respondMeeting(long meetingId, boolean accept) {
        run(meetingInteractor.respondMeeting(meetingId, accept));
    }

    private void run(Completable task) {
        view.onLoadState();
        addDisposable(task.observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableCompletableObserver(view, true) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        executeConnectionDetail(userId);
                    }
                }));
    }
}
