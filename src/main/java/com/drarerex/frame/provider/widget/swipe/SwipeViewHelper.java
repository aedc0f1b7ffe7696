package com.drarerex.frame.provider.widget.swipe;

import android.view.View;

import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;

public final class SwipeViewHelper {

    private SwipeViewHelper() {
    }

    /**
     * @return the whole row, the default part that moves on a swipe.
     */
    public static View getSwipeView(BaseRecyclerViewHolder holder) {
        return holder.itemView;
    }
}
