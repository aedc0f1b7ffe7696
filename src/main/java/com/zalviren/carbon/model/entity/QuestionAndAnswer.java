/*
 * Stores, per id, whether questions are enabled and whether anonymous questions are allowed,
 * either converted from the JSON:API form or mapped by Gson.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.QuestionAndAnswerJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class QuestionAndAnswer extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("is_enabled")
    private boolean isEnabled;

    @SerializedName("is_anonymous_enabled")
    private boolean isAnonymousEnabled;

    public QuestionAndAnswer() {
    }

    public QuestionAndAnswer(long id) {
        this.id = id;
    }

    /**
     * Returns null for null input. The id string must be numeric or Long.parseLong throws. Only
     * the two flags are copied.
     */
    public static QuestionAndAnswer fromJsonApi(QuestionAndAnswerJsonApi jsonApi) {
        if (jsonApi == null) return null;
        QuestionAndAnswer qa = new QuestionAndAnswer(Long.parseLong(jsonApi.getId()));
        qa.isEnabled = jsonApi.isEnabled();
        qa.isAnonymousEnabled = jsonApi.isAnonymousEnabled();
        return qa;
    }

    public long getId() {
        return id;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isAnonymousEnabled() {
        return isAnonymousEnabled;
    }
}
