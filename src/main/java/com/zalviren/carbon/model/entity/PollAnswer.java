/*
 * Holds one poll answer in Realm: its id, text and vote count, filled from JSON through Gson and
 * exposed only through read-only getters.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class PollAnswer extends RealmObject {

    private long id;

    private String text;

    @SerializedName("vote_count")
    private int voteCount;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getVoteCount() {
        return voteCount;
    }
}
