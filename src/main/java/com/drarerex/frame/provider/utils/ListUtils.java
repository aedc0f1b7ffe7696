/*
 * Null-tolerant helpers for collections and arrays: emptiness checks, list building, parsing to
 * longs, in-place cleanup and Gson-based deep copies. It also wires a click on a recycler item
 * view to an item listener, reading the item from the holder's adapter at click time. The only
 * shared state is one Gson instance used by the copy helpers.
 */
package com.drarerex.frame.provider.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public final class ListUtils {

    private static final Gson GSON = new Gson();

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmptyArray(array);
    }

    @SafeVarargs
    public static <T> ArrayList<T> asList(T... items) {
        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that can grow
        // or shrink.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static ArrayList<Long> toLongList(String[] values) {
        ArrayList<Long> list = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                // Each value is trimmed first, so " 42" gives 42; an entry that is not a whole
                // number throws NumberFormatException and a null entry throws on trim, so no list
                // is returned.
                list.add(Long.parseLong(value.trim()));
            }
        }
        return list;
    }

    /**
     * @return a deep copy made by serialising the object and reading it back.
     */
    public static <T> T copyObject(T object, Class<T> type) {
        // The copy holds only what Gson writes to JSON and reads back into type; a null object
        // gives null without touching Gson.
        return object == null ? null : GSON.fromJson(GSON.toJson(object), type);
    }

    /**
     * @return a new list of deep copies of the items.
     */
    public static <T> ArrayList<T> copyList(List<T> list, Class<T> type) {
        ArrayList<T> copy = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                copy.add(copyObject(item, type));
            }
        }
        return copy;
    }

    /**
     * Keeps the first of equal items, in place.
     */
    public static <T> void removeDuplicates(List<T> list) {
        if (list != null) {
            // LinkedHashSet keeps first-seen order, so [b, a, b] becomes [b, a]; equality follows
            // the items' equals and hashCode.
            LinkedHashSet<T> unique = new LinkedHashSet<>(list);
            list.clear();
            list.addAll(unique);
        }
    }

    public static <T> void removeNulls(List<T> list) {
        if (list != null) {
            // removeAll with a set holding only null drops every null entry, not just the first.
            list.removeAll(Collections.singleton(null));
        }
    }

    public static <T> void shuffle(List<T> list) {
        if (list != null) {
            Collections.shuffle(list);
        }
    }

    /**
     * A click on the view hands the holder's current item to the listener, read from its adapter's
     * list at click time (the list given stands in for a holder outside a {@link BaseRecyclerAdapter}).
     */
    @SuppressWarnings("unchecked")
    public static <T> void setClickListener(View view, BaseRecyclerViewHolder holder, BaseRecyclerAdapter.ItemClickListener<T> listener, List<T> itemList) {
        view.setOnClickListener(v -> {
            // The position is read at click time rather than bind time, so it follows moves and
            // removals; NO_POSITION skips the listener.
            int position = holder.getAdapterPosition();
            List<T> list = holder.getBindingAdapter() instanceof BaseRecyclerAdapter
                    ? ((BaseRecyclerAdapter<T, ?>) holder.getBindingAdapter()).getItemList() : itemList;
            // The size check keeps a position past the end of whichever list was chosen, such as
            // an outdated itemList, from reaching get.
            if (listener != null && position != RecyclerView.NO_POSITION && position < list.size()) {
                listener.onItemClicked(list.get(position));
            }
        });
    }

    public static <T> void setItemClickListener(View view, BaseRecyclerViewHolder holder, BaseRecyclerAdapter.ItemClickListener<T> listener, List<T> itemList) {
        setClickListener(view, holder, listener, itemList);
    }
}
