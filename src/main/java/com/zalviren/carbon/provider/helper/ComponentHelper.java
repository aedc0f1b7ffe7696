/*
 * Looks up components in Realm and uses their order value and type to shape agenda and
 * global-search lists. The methods that take a Realm use the caller's instance, while the id-only
 * ones open the default instance for a single lookup and close it. Search items are grouped by
 * component, and both the groups and the filter tracks follow ascending order value, with headers
 * carrying the component's name.
 */
package com.zalviren.carbon.provider.helper;

import androidx.annotation.Nullable;
import android.util.Pair;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Header;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;

import io.reactivex.Single;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComponentHelper {

    private static final int TYPE_SESSIONS = 2;

    @Nullable
    public static Component getComponent(Realm realm, long componentId) {
        return RealmInteractorImpl.getAndCopyFromRealmById(realm, Component.class, componentId);
    }

    @Nullable
    public static Component getComponent(long componentId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return getComponent(realm, componentId);
        }
    }

    public static Single<Component> getComponentAsync(long componentId) {
        return Single.fromCallable(() -> {
            Component component = getComponent(componentId);
            // A missing component fails the Single with this message instead of emitting a value.
            if (component == null) throw new NullPointerException("No component with id " + componentId);
            return component;
        });
    }

    /**
     * Reminders are offered for the sessions of an agenda component.
     */
    public static boolean isSessionReminderEnabled(@Nullable Component component) {
        return component != null && component.getTypeId() == TYPE_SESSIONS;
    }

    public static boolean isSessionReminderEnabled(long componentId) {
        // An id with no stored component gives false.
        return isSessionReminderEnabled(getComponent(componentId));
    }

    /**
     * One filter track per component of the given types, in the components' order.
     */
    public static List<Track> sortAndGetTrackListForGlobalSearch(List<Component> components, List<Integer> types) {
        // Sorting a copy leaves the caller's list untouched, and the sort is stable, so equal
        // order values keep their input order. Example: A (order 2, type 1) and B (order 1, type
        // 3) with types [3] give one track, for B.
        List<Component> sorted = new ArrayList<>(components);
        Collections.sort(sorted, (c1, c2) -> Integer.compare(c1.getOrderValue(), c2.getOrderValue()));
        List<Track> tracks = new ArrayList<>();
        for (Component component : sorted) {
            if (types.contains(component.getTypeId())) tracks.add(new Track(component.getId(), component.getId(), component.getName()));
        }
        return tracks;
    }

    public static <T extends GlobalSearchItem> Pair<List<Track>, List<GlobalSearchItem>> prepareListWithHeaderByComponentOrder(Realm realm, List<T> items) {
        return prepareListWithHeaderByComponentOrder(realm, items, false);
    }

    /**
     * The items grouped by component, in the components' order, each group under a header with
     * the component's name; with withTracks, one filter track per component as well.
     */
    public static <T extends GlobalSearchItem> Pair<List<Track>, List<GlobalSearchItem>> prepareListWithHeaderByComponentOrder(Realm realm, List<T> items, boolean withTracks) {
        // The LinkedHashMap keeps each component's items in their input order.
        Map<Long, List<GlobalSearchItem>> groups = new LinkedHashMap<>();
        for (T item : items) {
            List<GlobalSearchItem> group = groups.get(item.getComponentId());
            if (group == null) {
                group = new ArrayList<>();
                groups.put(item.getComponentId(), group);
            }
            group.add(item);
        }
        List<Component> components = new ArrayList<>();
        for (Long componentId : groups.keySet()) {
            Component component = getComponent(realm, componentId);
            // Items whose component is not stored get no header and are left out of the result.
            if (component != null) components.add(component);
        }
        Collections.sort(components, (c1, c2) -> Integer.compare(c1.getOrderValue(), c2.getOrderValue()));
        List<Track> tracks = new ArrayList<>();
        List<GlobalSearchItem> list = new ArrayList<>();
        for (Component component : components) {
            if (withTracks) tracks.add(new Track(component.getId(), component.getId(), component.getName()));
            list.add(new Header(component.getName()));
            // Example: items x (component 5), y (7) and z (5), with 7 ordered before 5, give
            // [header 7, y, header 5, x, z].
            list.addAll(groups.get(component.getId()));
        }
        return new Pair<>(tracks, list);
    }
}
