/*
 * Name kept as a raw Gson JsonObject of localized entries, together with the preferred locale.
 */
package com.zalviren.carbon.model.entity.linkedin;

import com.google.gson.JsonObject;

public class LocalizedName {

    private JsonObject localized;
    private PreferredLocale preferredLocale;

    public JsonObject getLocalized() {
        return localized;
    }

    public PreferredLocale getPreferredLocale() {
        return preferredLocale;
    }
}
