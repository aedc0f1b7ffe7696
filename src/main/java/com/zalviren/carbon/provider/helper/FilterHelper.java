/*
 * Keeps three views of the track filter in step: the popup's checkboxes, the tracks' not-selected
 * flags and the adapter's track list. Each change edits the flags first, then rebuilds the
 * adapter's selected tracks and its select-all and no-track flags from them. A stored choice is a
 * string set of the track ids that are off, kept under the component id as a string.
 */
package com.zalviren.carbon.provider.helper;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.base.TrackFilterAdapterCallback;
import com.zalviren.carbon.model.entity.FilterPopupItem;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.provider.widget.FilterPopupWindow;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The track filter of an agenda: the tracks the user turned off are kept per component in shared
 * preferences.
 */
public class FilterHelper {

    private static final String PREFERENCES = "track_filter";

    public static class FilterHolder<T> {

        private final List<T> items;
        private final T noTrackItem;

        FilterHolder(List<T> items, @Nullable T noTrackItem) {
            this.items = items;
            this.noTrackItem = noTrackItem;
        }

        public List<T> getItems() {
            return items;
        }

        @Nullable
        public T getNoTrackItem() {
            return noTrackItem;
        }
    }

    public static boolean isFilterAvailable(@Nullable List<Track> tracks) {
        return ListUtils.isNotEmpty(tracks);
    }

    /**
     * The stored choice goes on the tracks; true when some track is off.
     */
    public static boolean updateTrackListDependsFilter(List<Track> tracks, long componentId) {
        // No stored set means every track is on. Example: a stored {"4"} with tracks 3 and 4 turns
        // 4 off and returns true.
        Set<String> offIds = getPreferences().getStringSet(String.valueOf(componentId), new HashSet<>());
        boolean anyOff = false;
        for (Track track : tracks) {
            boolean off = offIds.contains(String.valueOf(track.getId()));
            track.setNotSelected(off);
            anyOff |= off;
        }
        return anyOff;
    }

    /**
     * An empty list counts as all selected.
     */
    public static boolean isSelectAllActiveBetweenTrackList(List<Track> tracks) {
        for (Track track : tracks) {
            if (track.isNotSelected()) return false;
        }
        return true;
    }

    /**
     * The tracks with the "no track" one apart, for a filter of the given type.
     */
    @Nullable
    public static <T> FilterHolder<T> getFilterHolder(List<Track> tracks, long componentId, Class<T> clazz, int filterType) {
        // Only Track or one of its supertypes works, since each track is cast to clazz; any other
        // class gives null.
        if (!clazz.isAssignableFrom(Track.class)) return null;
        T noTrack = null;
        List<T> items = new ArrayList<>();
        for (Track track : tracks) {
            // The no-track item stays in the items list too, and if there are several, the last
            // one wins.
            if (track.isNoTrack()) noTrack = clazz.cast(track);
            items.add(clazz.cast(track));
        }
        return new FilterHolder<>(items, noTrack);
    }

    public static void onCheckStatusChanged(FilterPopupWindow.InnerFilterListHolder holder, FilterPopupItem item, int position,
                                            boolean status, TrackFilterAdapterCallback<?, Track> adapter,
                                            List<Track> tracks, FilterPopupWindow popupWindow) {
        // position indexes the tracks list, and a checked box (status true) turns the track on.
        tracks.get(position).setNotSelected(!status);
        applyToAdapter(adapter, tracks, popupWindow);
    }

    /**
     * Turns every track on, or off when all are on already.
     */
    public static void checkSelectAll(FilterPopupWindow.InnerFilterListHolder holder, List<Track> tracks,
                                      TrackFilterAdapterCallback<?, Track> adapter, FilterPopupWindow popupWindow) {
        // Example: with tracks on, on and off, not all are on, so every track turns on; with all
        // of them on, every track turns off. The holder's items must line up index for index with
        // the tracks.
        boolean selectAll = !isSelectAllActiveBetweenTrackList(tracks);
        for (int i = 0; i < tracks.size(); i++) {
            tracks.get(i).setNotSelected(!selectAll);
            holder.getItems().get(i).setChecked(selectAll);
        }
        holder.refresh();
        applyToAdapter(adapter, tracks, popupWindow);
    }

    private static void applyToAdapter(TrackFilterAdapterCallback<?, Track> adapter, List<Track> tracks, FilterPopupWindow popupWindow) {
        ArrayList<Track> selected = new ArrayList<>();
        boolean noTrackActive = true;
        for (Track track : tracks) {
            if (!track.isNotSelected()) selected.add(track);
            else if (track.isNoTrack()) noTrackActive = false;
        }
        adapter.setTrackList(selected);
        // Select-all is active only when no track is off.
        adapter.setSelectAllActive(selected.size() == tracks.size());
        adapter.setNoTrackActive(noTrackActive);
        // The popup may be null, in which case only the adapter changes.
        if (popupWindow != null) popupWindow.setItemCount(adapter.getItemCountAsItemType());
    }

    /**
     * The tracks not among the chosen ones are turned off, and the choice is stored.
     */
    public static void updateFilterListDependsTrackList(List<Track> chosen, List<Track> tracks) {
        Set<Long> chosenIds = new HashSet<>();
        for (Track track : chosen) {
            chosenIds.add(track.getId());
        }
        Set<String> offIds = new HashSet<>();
        for (Track track : tracks) {
            // Tracks are matched by id, so chosen may hold other instances; an empty chosen list
            // turns every track off.
            track.setNotSelected(!chosenIds.contains(track.getId()));
            if (track.isNotSelected()) offIds.add(String.valueOf(track.getId()));
        }
        if (!tracks.isEmpty()) {
            // The whole set is replaced under the first track's component id, so all tracks are
            // taken to share one component; an empty tracks list stores nothing.
            getPreferences().edit().putStringSet(String.valueOf(tracks.get(0).getComponentId()), offIds).apply();
        }
    }

    private static SharedPreferences getPreferences() {
        return ResourceHelper.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
