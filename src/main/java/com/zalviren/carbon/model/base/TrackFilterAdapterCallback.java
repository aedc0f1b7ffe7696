/*
 * Contract between a filterable list and its owner, where T is the item type and K the track type.
 * The owner keeps the track list and the select-all, no-track and favorite flags, and
 * checkTrackCondition decides whether a single item passes the current track filter.
 */
package com.zalviren.carbon.model.base;

import java.util.ArrayList;

public interface TrackFilterAdapterCallback <T, K> {

    boolean isTrackAvailable();

    ArrayList<K> getTrackList();

    boolean isSelectAllActive();

    void setSelectAllActive(boolean selectAllActive);

    boolean isNoTrackActive();

    void setNoTrackActive(boolean noTrackActive);

    boolean isFavoriteEnabled();

    void setFavoriteEnabled(boolean favoriteEnabled);

    void setTrackAvailable(boolean trackAvailable);

    void setTrackList(ArrayList<K> trackList);

    boolean checkTrackCondition(T item);

    ArrayList<T> getItemList();

    ArrayList<T> getWholeItemList();

    int getItemCountAsItemType();
}
