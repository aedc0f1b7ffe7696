/*
 * JSON:API item_exchange resource linking an item id to a bookmark flag and a note.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "item_exchange")
public class ItemExchangeJsonApi extends Resource {

    @Json(name = "item_id")
    private long itemId;

    /**
     * The JSON key is is_bookmarked even though the field is named isBookmark.
     */
    @Json(name = "is_bookmarked")
    private boolean isBookmark;

    private String note;

    public long getItemId() {
        return itemId;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    public String getNote() {
        return note;
    }
}
