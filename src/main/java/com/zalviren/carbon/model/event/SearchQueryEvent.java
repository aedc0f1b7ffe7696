/*
 * Event message carrying one search query string.
 */
package com.zalviren.carbon.model.event;

public class SearchQueryEvent {

    private String query;

    public SearchQueryEvent(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
