/*
 * Keeps an on or off favorite flag for any object outside that object, in one static map. The map
 * is synchronized and weakly keyed, so an entry goes away once its owner is no longer reachable.
 */
package com.zalviren.carbon.model.base;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class FavoriteSupport {

    private static final Map<Object, Boolean> FAVORITE_ENABLED = Collections.synchronizedMap(new WeakHashMap<>());

    private FavoriteSupport() {
    }

    public static boolean isFavoriteEnabled(Object owner) {
        // An owner that was never set has no entry, and the resulting null reads as false.
        return Boolean.TRUE.equals(FAVORITE_ENABLED.get(owner));
    }

    public static void setFavoriteEnabled(Object owner, boolean favoriteEnabled) {
        FAVORITE_ENABLED.put(owner, favoriteEnabled);
    }
}
