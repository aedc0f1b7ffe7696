// Stand-in for Google Maps (play-services-maps): the map's gesture settings.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
