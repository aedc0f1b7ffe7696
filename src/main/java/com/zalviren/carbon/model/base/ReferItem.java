/*
 * Feed item that carries a refer count and reports feed type code 5 through WhatsUpItem.
 */
package com.zalviren.carbon.model.base;

public class ReferItem implements WhatsUpItem {

    private int referCount;

    @Override
    public int getWhatsUpType() {
        return 5;
    }

    public ReferItem(int referCount) {
        this.referCount = referCount;
    }

    public int getReferCount() {
        return referCount;
    }
}
