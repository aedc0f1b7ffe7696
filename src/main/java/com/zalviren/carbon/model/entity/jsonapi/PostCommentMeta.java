/*
 * Holds a comment's meta "post" value as a buffered JSON value and parses it into a typed post
 * document through MoshiHelper only when getPost is called.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.zalviren.carbon.provider.network.helper.MoshiHelper;
import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonBuffer;

public class PostCommentMeta {

    @Json(name = "post")
    @Nullable
    private JsonBuffer<?> postData;

    /**
     * Parses postData again on every call. The result is not cached, so repeated calls repeat the
     * parse.
     */
    @Nullable
    public CarbonObjectDocument<PostJsonApi> getPost() {
        return MoshiHelper.getObjectDocumentFromJsonBuffer(postData);
    }

    @Nullable
    public JsonBuffer<?> getPostData() {
        return postData;
    }

    public void setPostData(@Nullable JsonBuffer<?> postData) {
        this.postData = postData;
    }
}
