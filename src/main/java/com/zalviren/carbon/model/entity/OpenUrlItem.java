/*
 * Contract for anything that can be opened as a URL together with a web platform value; Item
 * returns null for the platform.
 */
package com.zalviren.carbon.model.entity;

public interface OpenUrlItem {

    String getUrl();

    String getWebPlatform();
}
