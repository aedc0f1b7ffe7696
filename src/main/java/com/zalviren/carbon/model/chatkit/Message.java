/*
 * Gson-mapped chat message that tracks, per user, who has not read it, not received it or not
 * deleted it, plus a map of per-user actions. The helper methods change those lists and the map in
 * place. java.util.Map is written out in full because the entity class Map is imported under the
 * short name.
 */
package com.zalviren.carbon.model.chatkit;

import com.zalviren.carbon.model.chatkit.entity.Image;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Meeting;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class Message {

    private String id;

    @SerializedName("sender_id")
    private long senderId;

    private String type;

    private String text;

    private Image image;

    private Meeting meeting;

    private java.util.Map<String, Object> actions;

    @SerializedName("created_at")
    private long createdAt;

    @SerializedName("updated_at")
    private long updatedAt;

    @SerializedName("not_read_ids")
    private List<Long> notReadIds;

    @SerializedName("not_received_ids")
    private List<Long> notReceivedIds;

    /**
     * Transient, so Gson never fills it; setUser attaches the sender's ChatUser locally.
     */
    private transient ChatUser user;

    @SerializedName("not_deleted_list")
    private List<Long> notDeletedList;

    public Message() {
    }

    /**
     * Builds a new message whose updatedAt starts equal to createdAt. The three id lists are
     * stored as the same references, so the removeNot methods later change the caller's lists.
     */
    public Message(String id, long senderId, String type, long createdAt, List<Long> notReadIds,
                   List<Long> notReceivedIds, List<Long> notDeletedList) {
        this.id = id;
        this.senderId = senderId;
        this.type = type;
        this.createdAt = createdAt;
        this.updatedAt = createdAt;
        this.notReadIds = notReadIds;
        this.notReceivedIds = notReceivedIds;
        this.notDeletedList = notDeletedList;
    }

    public void addAction(Object action, long userId) {
        // The map is created lazily because a parsed message may have no actions. The key is the
        // user id as a string, so user 42 is stored under "42", and a second action from that user
        // replaces the first.
        if (actions == null) actions = new java.util.HashMap<>();
        actions.put(String.valueOf(userId), action);
    }

    public long getCreatedAtLong() {
        return createdAt;
    }

    /**
     * Same rule as for conversations: a null list means the message is kept for everyone,
     * otherwise only for the listed ids.
     */
    public boolean isNotDeleted(long userId) {
        return notDeletedList == null || notDeletedList.contains(userId);
    }

    public void removeNotReadId(long userId) {
        // Boxing to Long picks remove(Object), which drops the first equal id rather than treating
        // the value as an index. A null list is left untouched.
        if (notReadIds != null) notReadIds.remove(Long.valueOf(userId));
    }

    public void removeNotReceivedId(long userId) {
        if (notReceivedIds != null) notReceivedIds.remove(Long.valueOf(userId));
    }

    public String getId() {
        return id;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Meeting getMeeting() {
        return meeting;
    }

    public void setMeeting(Meeting meeting) {
        this.meeting = meeting;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List<Long> getNotReadIds() {
        return notReadIds;
    }

    public List<Long> getNotReceivedIds() {
        return notReceivedIds;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }
}
