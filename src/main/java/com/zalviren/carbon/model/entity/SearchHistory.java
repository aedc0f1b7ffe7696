/*
 * Stores one search query in Realm with its event id and date.
 */
package com.zalviren.carbon.model.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SearchHistory extends RealmObject {

    private long eventId;
    /**
     * The query text is the primary key, so the same query can have only one row, whichever event
     * it was made in.
     */
    @PrimaryKey
    private String query;
    private java.util.Date searchDate;

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setSearchDate(java.util.Date searchDate) {
        this.searchDate = searchDate;
    }
}
