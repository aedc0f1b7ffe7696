/*
 * Gson-mapped payload for a chat message notification, carrying the message and conversation ids,
 * the sender's numeric and string ids, the type, the text and the member ids. Only messageId can
 * be read back here; every other field is filled through a setter.
 */
package com.zalviren.carbon.model.chatkit.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationPusher {

    @SerializedName("message_id")
    private String messageId;

    @SerializedName("conversation_id")
    private String conversationId;

    /**
     * sender_id carries the numeric form of the sender's id, and sender_uid carries the string
     * form.
     */
    @SerializedName("sender_id")
    private long senderId;

    @SerializedName("sender_uid")
    private String senderUid;

    private String type;

    private String text;

    /**
     * List of numeric member ids, stored as the same reference that was passed in.
     */
    @SerializedName("member_ids")
    private List<Long> memberIds;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMemberIds(List<Long> memberIds) {
        this.memberIds = memberIds;
    }
}
