/*
 * Feed entries report a numeric type code, and isBanned defaults to false.
 */
package com.zalviren.carbon.model.base;

public interface WhatsUpItem {

    int getWhatsUpType();

    default boolean isBanned() {
        return false;
    }
}
