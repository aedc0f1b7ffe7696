/*
 * A BaseResponse that also carries a single Announcement, exposed through a getter.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Announcement;

public class AnnouncementResponse extends BaseResponse {

    private Announcement announcement;

    public Announcement getAnnouncement() {
        return announcement;
    }
}
