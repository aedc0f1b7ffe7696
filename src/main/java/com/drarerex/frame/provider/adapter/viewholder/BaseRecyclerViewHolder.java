package com.drarerex.frame.provider.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper;

import butterknife.ButterKnife;

/**
 * A row of a {@link com.drarerex.frame.provider.adapter.BaseRecyclerAdapter}; its views are bound
 * on creation.
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * @return the part of the row that moves when it is swiped.
     */
    public View getSwipeView() {
        return SwipeViewHelper.getSwipeView(this);
    }
}
