package com.zalviren.carbon.provider.helper;

import com.zalviren.carbon.model.entity.Meeting;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MeetingHelper {

    /**
     * In seconds, as the start time; the duration is in minutes.
     */
    public static long getMeetingEndTime(Meeting meeting) {
        return meeting.getStartTime() + TimeUnit.MINUTES.toSeconds(meeting.getDuration());
    }

    /**
     * Stores the meeting. The meeting carries no user, so withUserInclude changes nothing here.
     */
    public static Meeting loadMeeting(Meeting meeting, boolean withUserInclude) {
        RealmInteractorImpl.copyToRealmOrUpdateSync(meeting);
        return meeting;
    }

    public static List<Meeting> loadMeetingList(List<Meeting> meetings, boolean withUserInclude) {
        List<Meeting> loaded = new ArrayList<>();
        if (meetings == null) return loaded;
        for (Meeting meeting : meetings) {
            loaded.add(loadMeeting(meeting, withUserInclude));
        }
        return loaded;
    }
}
