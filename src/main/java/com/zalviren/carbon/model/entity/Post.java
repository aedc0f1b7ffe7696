/*
 * Stores one feed post in Realm and builds posts from their JSON:API form. fromJsonApi copies the
 * scalar fields and parses the numeric id from its string form. It also hands the embedded author
 * back through a one-slot array, so the list overload can collect authors beside the posts. The
 * add and remove methods create the comment and liker lists on first use and edit them in place.
 * Equality and hashing use only the id.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.entity.jsonapi.MiniUserJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PostJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Post extends RealmObject implements GlobalSearchItem {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    @SerializedName("attendee_id")
    private long attendeeId;
    @SerializedName("user_id")
    private long userId;

    private String caption;

    @SerializedName("picture_url")
    private String pictureUrl;

    @SerializedName("created_at")
    private long createdAt;

    @SerializedName("post_time")
    private long postTime;

    @SerializedName("like_count")
    private long likeCount;

    @SerializedName("comment_count")
    private long commentCount;

    private boolean isReporting;

    private boolean isLiked;

    private boolean isCommented;

    private RealmList<Comment> comments;

    private RealmList<MiniAttendee> likerAttendees;

    public Post() {
    }

    public Post(long id) {
        this.id = id;
    }

    /**
     * Returns null for a null input. The user array is an out-parameter: if it has at least one
     * slot and the JSON carries an author, slot 0 receives the converted User; otherwise the array
     * is left untouched.
     */
    public static Post fromJsonApi(PostJsonApi jsonApi, User[] user) {
        if (jsonApi == null) return null;
        // Long.parseLong throws NumberFormatException if the JSON id is null or not numeric; for
        // example, "42" gives 42.
        Post post = new Post(Long.parseLong(jsonApi.getId()));
        post.componentId = jsonApi.getComponentId();
        post.attendeeId = jsonApi.getAttendeeId();
        post.caption = jsonApi.getCaption();
        post.pictureUrl = jsonApi.getPictureUrl();
        post.createdAt = jsonApi.getCreatedAt();
        // postTime is filled from the same creation time as createdAt, so both start equal.
        post.postTime = jsonApi.getCreatedAt();
        post.likeCount = jsonApi.getLikeCount();
        post.commentCount = jsonApi.getCommentCount();
        MiniUserJsonApi userJsonApi = jsonApi.getMiniUserJsonApi();
        if (userJsonApi != null) {
            // userId stays 0 when the author has no id.
            if (userJsonApi.getId() != null) post.userId = Long.parseLong(userJsonApi.getId());
            if (user != null && user.length > 0) user[0] = User.fromJsonApi(userJsonApi);
        }
        return post;
    }

    /**
     * Each item gets a fresh one-slot array, so an author from one post is never carried into the
     * next. Null items are skipped. Authors go to users only when that list is non-null, so users
     * can be shorter than the result and its indexes need not match the posts.
     */
    public static List<Post> fromJsonApi(List<PostJsonApi> jsonApis, List<User> users) {
        List<Post> list = new ArrayList<>();
        if (jsonApis != null) {
            for (PostJsonApi jsonApi : jsonApis) {
                User[] user = new User[1];
                Post post = fromJsonApi(jsonApi, user);
                if (post == null) continue;
                list.add(post);
                if (user[0] != null && users != null) users.add(user[0]);
            }
        }
        return list;
    }

    /**
     * Creates the list when it is absent, then appends in order without checking for duplicate
     * comments.
     */
    public void addComments(List<Comment> newComments) {
        if (comments == null) comments = new RealmList<>();
        comments.addAll(newComments);
    }

    public void addLikerAttendeeList(List<MiniAttendee> likers) {
        if (likerAttendees == null) likerAttendees = new RealmList<>();
        likerAttendees.addAll(likers);
    }

    /**
     * Any liker with the same id is removed before adding, so a repeated like never duplicates an
     * attendee. The call also guarantees likerAttendees is not null before the add.
     */
    public void addLikerAttendee(MiniAttendee likerAttendee) {
        removeLikerAttendee(likerAttendee);
        likerAttendees.add(likerAttendee);
    }

    public void removeLikerAttendee(MiniAttendee likerAttendee) {
        if (likerAttendees == null) likerAttendees = new RealmList<>();
        // Walks backward so that removing an entry does not shift entries not yet checked. Every
        // match is removed: ids [3, 5, 3] minus 3 leaves [5].
        for (int i = likerAttendees.size() - 1; i >= 0; i--) {
            if (likerAttendees.get(i).getId() == likerAttendee.getId()) {
                likerAttendees.remove(i);
            }
        }
    }

    public void addComment(Comment comment) {
        if (comments == null) comments = new RealmList<>();
        comments.add(comment);
    }

    /**
     * Does nothing when no comment list exists. Like removeLikerAttendee, it drops every entry
     * with the given id.
     */
    public void removeComment(long commentId) {
        if (comments != null) {
            for (int i = comments.size() - 1; i >= 0; i--) {
                if (comments.get(i).getId() == commentId) {
                    comments.remove(i);
                }
            }
        }
    }

    @Override
    public int getSearchItemType() {
        return 6;
    }

    public long getId() {
        return id;
    }

    public long getComponentId() {
        return componentId;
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

    public String getPictureUrl() {
        return pictureUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getPostTime() {
        return postTime;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isReporting() {
        return isReporting;
    }

    public void setReporting(boolean Reporting) {
        this.isReporting = Reporting;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean Liked) {
        this.isLiked = Liked;
    }

    public void setCommented(boolean Commented) {
        this.isCommented = Commented;
    }

    public RealmList<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        // Copies the given entries into a new RealmList, so later adds or removes on the caller's
        // list do not reach this post. Passing null clears the field.
        this.comments = comments == null ? null : new RealmList<>(comments.toArray(new Comment[0]));
    }

    public RealmList<MiniAttendee> getLikerAttendees() {
        return likerAttendees;
    }

    public void setLikerAttendees(List<MiniAttendee> likerAttendees) {
        this.likerAttendees = likerAttendees == null ? null : new RealmList<>(likerAttendees.toArray(new MiniAttendee[0]));
    }

    @Override
    public boolean equals(Object o) {
        // Two posts are equal when their ids match, whatever their other fields hold, which agrees
        // with hashCode.
        return o instanceof Post && ((Post) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
