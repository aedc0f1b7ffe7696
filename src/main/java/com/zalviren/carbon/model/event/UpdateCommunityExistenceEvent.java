/*
 * Event message carrying one hasCommunity flag, set at construction.
 */
package com.zalviren.carbon.model.event;

public class UpdateCommunityExistenceEvent {

    private boolean hasCommunity;

    public UpdateCommunityExistenceEvent(boolean hasCommunity) {
        this.hasCommunity = hasCommunity;
    }
}
