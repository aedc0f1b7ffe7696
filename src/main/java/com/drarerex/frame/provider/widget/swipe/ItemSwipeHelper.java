package com.drarerex.frame.provider.widget.swipe;

import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;

public final class ItemSwipeHelper {

    private ItemSwipeHelper() {
    }

    /**
     * The default answer to a swiped-away row: not handled, the row stays.
     */
    public static boolean onItemDismiss(BaseRecyclerAdapter<?, ?> adapter, int position, int direction) {
        return false;
    }
}
