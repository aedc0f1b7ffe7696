/*
 * In-memory record of one video-chat attendee. It ties the attendee id to an app User, resolved
 * once at construction, and carries a mutable video tile id and mute flag.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.provider.helper.UserHelper;

public class VideoChatParticipant {

    private final String attendeeId;

    private final User user;

    /**
     * Stays null until setTileId is called.
     */
    private Integer tileId;

    private boolean isMuted;

    /**
     * The meeting's external user id is the app user's id.
     */
    public VideoChatParticipant(String attendeeId, String externalUserId) {
        this.attendeeId = attendeeId;
        // The external id must be numeric; otherwise Long.parseLong throws and no participant is
        // created.
        this.user = UserHelper.getUser(Long.parseLong(externalUserId));
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public User getUser() {
        return user;
    }

    public Integer getTileId() {
        return tileId;
    }

    public void setTileId(Integer tileId) {
        this.tileId = tileId;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }
}
