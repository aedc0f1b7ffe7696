/*
 * Declares meeting operations: proposing, responding to and cancelling meetings as Completables,
 * and loading one meeting or the current user's meeting list as Singles.
 */
package com.zalviren.carbon.provider.network.interactor.meeting;

import com.zalviren.carbon.model.entity.Meeting;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface MeetingInteractor {

    Completable cancelMeeting(long cancelMeetingId);

    Completable proposeMeeting(long targetId, String conversationId, String name, long startTime, long duration, String location, String timezone);

    Completable respondMeeting(long meetingId, boolean accept);

    Single<Meeting> getMeeting(long meetingId);

    Single<List<Meeting>> getUserMeetingList();

    Single<Meeting> getMeeting(long meetingId, boolean withUserInclude);
}
