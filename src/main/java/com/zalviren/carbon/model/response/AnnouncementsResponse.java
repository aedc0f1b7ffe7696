/*
 * A BaseResponse carrying a list of announcements; the list stays null when the payload omits it.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Announcement;

import java.util.List;

public class AnnouncementsResponse extends BaseResponse {

    private List<Announcement> announcements;

    public List<Announcement> getAnnouncements() {
        return announcements;
    }
}
