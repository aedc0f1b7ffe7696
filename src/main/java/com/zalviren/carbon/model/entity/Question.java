/*
 * Stores one submitted question in Realm, built from its JSON:API form, and sorts questions
 * newest-updated first through compareTo. updateType is kept only on the in-memory object.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.QuestionJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Question extends RealmObject implements Comparable<Question> {

    @PrimaryKey
    private long id;

    private String question;

    @SerializedName("created_at")
    private long createdAt;

    @SerializedName("updated_at")
    private long updatedAt;

    @SerializedName("is_anonymous")
    private boolean isAnonymous;

    /**
     * Realm ignores this field, so its value is lost once the object is stored and read back.
     */
    @Ignore
    private String updateType;

    public Question() {
    }

    public Question(long id) {
        this.id = id;
    }

    /**
     * Returns null for null input; a non-numeric id makes Long.parseLong throw.
     */
    public static Question fromJsonApi(QuestionJsonApi jsonApi) {
        if (jsonApi == null) return null;
        Question question = new Question(Long.parseLong(jsonApi.getId()));
        question.question = jsonApi.getQuestion();
        question.createdAt = jsonApi.getCreatedAt();
        question.updatedAt = jsonApi.getUpdatedAt();
        question.isAnonymous = jsonApi.isAnonymous();
        return question;
    }

    /**
     * Null items are dropped, so the result can be shorter than the input; a null list gives an
     * empty one.
     */
    public static List<Question> fromJsonApi(List<QuestionJsonApi> jsonApis) {
        List<Question> list = new ArrayList<>();
        if (jsonApis != null) {
            for (QuestionJsonApi jsonApi : jsonApis) {
                Question question = fromJsonApi(jsonApi);
                if (question != null) list.add(question);
            }
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    @Override
    public int compareTo(Question question) {
        // The arguments are swapped to sort by updatedAt descending. With a.updatedAt 200 and
        // b.updatedAt 100, a.compareTo(b) is Long.compare(100, 200) = -1, so a comes first.
        return Long.compare(question.updatedAt, updatedAt);
    }
}
