package com.zalviren.carbon.model.base;

public interface WhatsUpItem {
    default boolean isBanned() {
        return false;
    }
}
