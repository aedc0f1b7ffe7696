/*
 * On each downward scroll of a list with a LinearLayoutManager, calls onLoadMore when the last
 * visible row is within VISIBLE_THRESHOLD of the item count.
 */
package com.drarerex.frame.provider.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more when the list is scrolled near its end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    public abstract void onLoadMore();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Requires dy > 0, so scrolling up or a layout pass with no movement never loads.
        if (dy > 0 && layoutManager instanceof LinearLayoutManager) {
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // With 20 items, the trigger starts at row 15, since 15 + 5 >= 20. It fires on every
            // such scroll event, not once.
            if (lastVisible + VISIBLE_THRESHOLD >= layoutManager.getItemCount()) {
                onLoadMore();
            }
        }
    }
}
