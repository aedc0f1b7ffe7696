/*
 * Gson target that holds only a chat id, read from the chat_id key.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

public class GroupChat {

    @SerializedName("chat_id")
    private String chatId;

    public String getChatId() {
        return chatId;
    }
}
