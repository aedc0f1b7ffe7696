/*
 * Event message carrying one query string, kept apart from SearchQueryEvent by its type.
 */
package com.zalviren.carbon.model.event;

public class SearchQueryByVoiceEvent {

    private String query;

    public SearchQueryByVoiceEvent(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
