package com.zalviren.carbon.model.entity;

public class VideoChatParticipant {

    private User user;

    public User getUser() {
        return user;
    }
}
