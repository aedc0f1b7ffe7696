/*
 * Realm entity for a poll question and its answers, read by Gson from the keys answered_id and
 * is_active.
 */
package com.zalviren.carbon.model.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Poll extends RealmObject {

    @PrimaryKey
    private long id;

    private String question;

    private RealmList<PollAnswer> answers;

    /**
     * Boxed Long, so a missing answered_id stays null instead of becoming 0, and callers must
     * check for null before unboxing it.
     */
    @SerializedName("answered_id")
    private Long answeredId;

    @SerializedName("is_active")
    private boolean isActive;

    public Poll() {
    }

    public Poll(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public RealmList<PollAnswer> getAnswers() {
        return answers;
    }

    public Long getAnsweredId() {
        return answeredId;
    }

    public boolean isActive() {
        return isActive;
    }
}
