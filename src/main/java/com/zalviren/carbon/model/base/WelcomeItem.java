/*
 * Feed item that holds an event name and reports feed type code 6 through WhatsUpItem.
 */
package com.zalviren.carbon.model.base;

public class WelcomeItem implements WhatsUpItem {

    private String eventName;

    @Override
    public int getWhatsUpType() {
        return 6;
    }

    public WelcomeItem(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
