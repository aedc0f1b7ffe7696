package com.zalviren.carbon.model.entity;

public class GroupChatMessage {
    private String id;
    private int messageState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }
}
