/*
 * Gson-mapped conversation with member lists, admin ids, timestamps and its last message. members
 * and unreadCount are transient, so they are set locally through their setters after parsing.
 * isVisible filters conversations for a user by reading not_deleted_list.
 */
package com.zalviren.carbon.model.chatkit;

import com.zalviren.carbon.model.chatkit.entity.Image;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Conversation {

    private String id;

    /**
     * member_uids holds string ids and member_ids holds numeric ids. The two setters are
     * independent, so keeping the lists in step is up to the caller.
     */
    @SerializedName("member_uids")
    private List<String> memberUids;

    private String name;

    private Image image;

    @SerializedName("member_ids")
    private List<Long> memberIds;

    @SerializedName("admin_ids")
    private List<Long> adminIds;

    @SerializedName("not_deleted_list")
    private List<Long> notDeletedList;

    @SerializedName("created_at")
    private long createdAt;

    @SerializedName("updated_at")
    private long updatedAt;

    @SerializedName("last_message")
    private Message lastMessage;

    private java.util.Map<String, Object> actions;

    /**
     * Because the field is transient, Gson skips it, and members stays null after parsing until
     * setMembers is called.
     */
    private transient List<ChatUser> members;

    /**
     * Also transient, so it is 0 after parsing and gets set locally.
     */
    private transient int unreadCount;

    /**
     * With no list the conversation is visible to every user. Otherwise only listed ids see it, so
     * with [3, 7] user 7 sees it and user 5 does not.
     */
    public boolean isVisible(long userId) {
        return notDeletedList == null || notDeletedList.contains(userId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberUids(List<String> memberUids) {
        this.memberUids = memberUids;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public java.util.Map<String, Object> getActions() {
        return actions;
    }

    public List<Long> getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(List<Long> memberIds) {
        this.memberIds = memberIds;
    }

    public void setAdminIds(List<Long> adminIds) {
        this.adminIds = adminIds;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public List<ChatUser> getMembers() {
        return members;
    }

    public void setMembers(List<ChatUser> members) {
        this.members = members;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
