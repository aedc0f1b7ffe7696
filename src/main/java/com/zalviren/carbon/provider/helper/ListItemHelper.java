/*
 * Looks up items in Realm and attaches each one's stored exchange, and finds a linked item either
 * locally or, failing that, from the event through the interactor. It also decides how a tapped
 * item opens. It tidies filtered session and search lists by dropping headers left without rows; a
 * header is marked by list item type 1 in session lists and by being a Header in search lists.
 */
package com.zalviren.carbon.provider.helper;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.entity.Header;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.ItemExchange;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Single;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ListItemHelper {

    private static final String TAG = "ListItemHelper";
    private static final int LIST_ITEM_HEADER = 1;

    // region items
    @Nullable
    public static Item getItemFromRealm(Realm realm, long itemId) {
        return RealmInteractorImpl.getAndCopyFromRealmById(realm, Item.class, itemId);
    }

    @Nullable
    public static Item getItem(long itemId) {
        // Opens the default Realm for this one lookup and closes it.
        try (Realm realm = Realm.getDefaultInstance()) {
            return getItemFromRealm(realm, itemId);
        }
    }

    /**
     * The stored exchange (bookmark, note) of the item goes on it; the same instance is returned.
     */
    public static Item updateItemFromRealm(Realm realm, Item item) {
        // Takes the first exchange stored for the item's id.
        ItemExchange exchange = realm.where(ItemExchange.class).equalTo("itemId", item.getId()).findFirst();
        ItemExchange copy = RealmInteractorImpl.copyObjectProperties(realm, exchange);
        // With no stored exchange, the item keeps whatever exchange it already had.
        if (copy != null) item.setItemExchange(copy);
        return item;
    }

    public static Item updateItemFromRealm(Item item) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return updateItemFromRealm(realm, item);
        }
    }

    public static List<Item> updateItemListFromRealm(List<Item> items) {
        // One Realm serves the whole list; the items are changed in place and the same list is
        // returned.
        try (Realm realm = Realm.getDefaultInstance()) {
            for (Item item : items) {
                updateItemFromRealm(realm, item);
            }
        }
        return items;
    }

    /**
     * The stored item when it has its component, else the item fetched for the event.
     */
    public static Single<Item> getLinkedItem(EventInteractor eventInteractor, long eventId, long itemId) {
        // An empty result becomes an error naming both ids, so subscribers get either one item or
        // a failure.
        return RealmInteractorImpl.getRealmInstance().flatMap(realm -> EventHelper.prepareItemList(Collections.singletonList(itemId),
                new OnAsyncGetter<Item, Long>() {
                    @Override
                    public Item onGet(Long id) {
                        Item item = getItemFromRealm(realm, id);
                        // An item counts as stored only when its component is stored as well;
                        // otherwise this getter answers null, and the second getter fetches by ids
                        // for the event.
                        return item == null || item.getComponent(realm) == null ? null : item;
                    }
                },
                new OnAsyncGetter<Single<List<Item>>, Set<Long>>() {
                    @Override
                    public Single<List<Item>> onGet(Set<Long> ids) {
                        return eventInteractor.fetchItemList(eventId, ids);
                    }
                }))
                .flatMap(items -> items.isEmpty()
                        ? Single.error(new NullPointerException("Couldn't fetch item with eventId: " + eventId + " id: " + itemId))
                        : Single.just(items.get(0)));
    }

    /**
     * An item with a description opens its detail; one with only a url opens the url.
     */
    public static void openItem(Context context, OpenUriProvider provider, Item item, OnAsyncSetter<Item> itemDetailOpener) {
        // With info, the detail opens; with neither info nor a url, the detail opens; with only a
        // url, the url opens.
        if (TextUtilsFrame.isNotEmpty(item.getInfo()) || !TextUtilsFrame.isNotEmpty(item.getUrl())) {
            itemDetailOpener.onObjectResult(item);
        } else {
            OpenUrlItemHelper.openUrlItem(context, provider, item);
        }
    }

    public static boolean isItemClickable(Item item) {
        // A positive target id on its own also makes an item clickable.
        return TextUtilsFrame.isNotEmpty(item.getInfo()) || TextUtilsFrame.isNotEmpty(item.getUrl())
                || item.getTargetId() > 0;
    }
    // endregion

    // region filtered lists

    /**
     * Header rows left with no session under them are dropped.
     */
    public static void checkFilteredList(ArrayList<Session> list) {
        // Walking from the end lets a removal leave the unvisited indices in place, and each check
        // sees the rows already dropped. Example: [H1, H2, s, H3] drops H3 as the last row, keeps
        // H2 above s, then drops H1, which is now followed by H2.
        for (int i = list.size() - 1; i >= 0; i--) {
            boolean isHeader = list.get(i).getListItemType() == LIST_ITEM_HEADER;
            boolean isLastOfGroup = i == list.size() - 1 || list.get(i + 1).getListItemType() == LIST_ITEM_HEADER;
            if (isHeader && isLastOfGroup) list.remove(i);
        }
    }

    public static void checkFilteredSearchList(ArrayList<GlobalSearchItem> list) {
        // Applies the same rule as checkFilteredList, with Header instances as the headers.
        for (int i = list.size() - 1; i >= 0; i--) {
            boolean isHeader = list.get(i) instanceof Header;
            boolean isLastOfGroup = i == list.size() - 1 || list.get(i + 1) instanceof Header;
            if (isHeader && isLastOfGroup) list.remove(i);
        }
    }

    public static int getItemCountAsItemType(List<Session> list) {
        int count = 0;
        for (Session session : list) {
            // Headers are left out of the count.
            if (session.getListItemType() != LIST_ITEM_HEADER) count++;
        }
        return count;
    }
    // endregion
}
