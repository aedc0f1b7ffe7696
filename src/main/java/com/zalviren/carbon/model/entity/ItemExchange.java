/*
 * Realm entity that records a bookmark flag and a note for one item, linked to it by itemId.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.ItemExchangeJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class ItemExchange extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("item_id")
    private long itemId;

    /**
     * The JSON key is_bookmarked maps onto isBookmark.
     */
    @SerializedName("is_bookmarked")
    private boolean isBookmark;

    private String note;

    /**
     * Builds one ItemExchange for each JSON:API element, parsing the string id with Long.parseLong
     * and copying itemId, the bookmark flag and the note. A null list gives an empty list.
     */
    public static List<ItemExchange> fromJsonApi(List<ItemExchangeJsonApi> jsonApis) {
        List<ItemExchange> list = new ArrayList<>();
        if (jsonApis != null) {
            for (ItemExchangeJsonApi jsonApi : jsonApis) {
                ItemExchange exchange = new ItemExchange();
                exchange.id = Long.parseLong(jsonApi.getId());
                exchange.itemId = jsonApi.getItemId();
                exchange.isBookmark = jsonApi.isBookmark();
                exchange.note = jsonApi.getNote();
                list.add(exchange);
            }
        }
        return list;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    public String getNote() {
        return note;
    }
}
