/*
 * A BaseResponse carrying a list of Meeting entities, null when the key is absent.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Meeting;

import java.util.List;

public class MeetingListResponse extends BaseResponse {

    private List<Meeting> meetings;

    public List<Meeting> getMeetings() {
        return meetings;
    }
}
