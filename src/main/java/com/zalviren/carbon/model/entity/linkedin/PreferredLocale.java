/*
 * Language and country pair naming which localized entry is preferred.
 */
package com.zalviren.carbon.model.entity.linkedin;

public class PreferredLocale {

    private String language;
    private String country;

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }
}
