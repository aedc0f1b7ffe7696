package com.zalviren.carbon.model.base;

public class ReferItem implements WhatsUpItem {
    private int referCount;

    public ReferItem(int referCount) {
        this.referCount = referCount;
    }

    public int getReferCount() {
        return referCount;
    }
}
