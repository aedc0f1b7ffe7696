/*
 * Chat message read by Gson from snake_case keys. It also carries two transient fields that the
 * app sets locally, and messages order by createdAt alone.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

public class GroupChatMessage implements Comparable<GroupChatMessage> {

    private String id;

    @SerializedName("chat_id")
    private String chatId;

    @SerializedName("attendee_id")
    private long attendeeId;

    private String body;

    @SerializedName("created_at")
    private long createdAt;

    @SerializedName("updated_at")
    private long updatedAt;

    @SerializedName("deleted_at")
    private long deletedAt;

    /**
     * transient makes Gson skip updateType and messageState in both directions, so they never come
     * from or go to JSON.
     */
    private transient String updateType;

    private transient int messageState;

    public GroupChatMessage() {
    }

    /**
     * A new message of the chat: not deleted (deletedAt -1).
     */
    public GroupChatMessage(String chatId, long attendeeId, long createdAt) {
        this.chatId = chatId;
        this.attendeeId = attendeeId;
        this.createdAt = createdAt;
        // A new message starts as updated at its own creation time.
        this.updatedAt = createdAt;
        this.deletedAt = -1L;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getAttendeeId() {
        return attendeeId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    @Override
    public int compareTo(GroupChatMessage message) {
        // Long.compare avoids the overflow that subtracting two long timestamps and casting to int
        // could cause; for example, 5 against 9 gives a negative result, so the older message
        // sorts first.
        return Long.compare(createdAt, message.createdAt);
    }
}
