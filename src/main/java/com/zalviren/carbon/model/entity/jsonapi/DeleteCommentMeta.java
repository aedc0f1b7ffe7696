/*
 * Moshi-mapped meta object whose only value is the comment_exists flag.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

public class DeleteCommentMeta {

    @Json(name = "comment_exists")
    private boolean commentExists;

    public boolean getCommentExists() {
        return commentExists;
    }
}
