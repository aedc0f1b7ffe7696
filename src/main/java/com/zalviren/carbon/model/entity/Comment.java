/*
 * Realm-stored comment on a post. fromJsonApi converts a JSON:API comment and, through a one-slot
 * array, also hands back the commenting user, so the list overload can collect users next to the
 * comments. Equality and the hash use only the id.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.CommentJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MiniUserJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Comment extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("post_id")
    private long postId;

    @SerializedName("attendee_id")
    private long attendeeId;
    /**
     * userId is filled by fromJsonApi from the nested user's id, not from the attendee data.
     */
    @SerializedName("user_id")
    private long userId;

    private String caption;

    @SerializedName("created_at")
    private long createdAt;

    public Comment() {
    }

    public Comment(long id) {
        this.id = id;
    }

    /**
     * user works as an out parameter. When the array has a slot and the JSON has a user, slot 0
     * receives the converted User; a null or empty array just skips this.
     */
    public static Comment fromJsonApi(CommentJsonApi jsonApi, User[] user) {
        if (jsonApi == null) return null;
        Comment comment = new Comment(Long.parseLong(jsonApi.getId()));
        comment.postId = jsonApi.getPostId();
        comment.attendeeId = jsonApi.getAttendeeId();
        comment.caption = jsonApi.getCaption();
        comment.createdAt = jsonApi.getCreatedAt();
        MiniUserJsonApi userJsonApi = jsonApi.getMiniUserJsonApi();
        if (userJsonApi != null) {
            // A null user id leaves userId at 0, and a non-numeric one throws
            // NumberFormatException.
            if (userJsonApi.getId() != null) comment.userId = Long.parseLong(userJsonApi.getId());
            if (user != null && user.length > 0) user[0] = User.fromJsonApi(userJsonApi);
        }
        return comment;
    }

    /**
     * users may be null to skip collecting. Otherwise users are appended in comment order, so two
     * comments with users and one without give three comments and two users.
     */
    public static List<Comment> fromJsonApi(List<CommentJsonApi> jsonApis, List<User> users) {
        List<Comment> list = new ArrayList<>();
        if (jsonApis != null) {
            for (CommentJsonApi jsonApi : jsonApis) {
                // A fresh slot on each pass keeps a previous comment's user from being added again
                // when the next comment has none.
                User[] user = new User[1];
                Comment comment = fromJsonApi(jsonApi, user);
                if (comment == null) continue;
                list.add(comment);
                if (user[0] != null && users != null) users.add(user[0]);
            }
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getUserId() {
        return userId;
    }

    public long getAttendeeId() {
        return attendeeId;
    }

    public String getCaption() {
        return caption;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    @Override
    public boolean equals(Object o) {
        // Two comments are equal when their ids match, which agrees with hashCode.
        return o instanceof Comment && ((Comment) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
