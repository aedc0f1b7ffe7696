/*
 * Holds the icon, the name label and an optional end chevron of a list row, and gets its swipe
 * view from SwipeViewHelper.
 */
package com.zalviren.carbon.view.base.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.zalviren.carbon.R2;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper;

public class CommonItemViewHolder extends BaseRecyclerViewHolder {

    @BindView(R2.id.image_icon)
    public ImageView imageIcon;

    @BindView(R2.id.text_name)
    public TextView textName;

    @BindView(R2.id.image_chevron_end)
    @Nullable
    public ImageView imageChevronEnd;

    public CommonItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View getSwipeView() {
        // Passes this holder to SwipeViewHelper and returns the view it gives for swiping.
        return SwipeViewHelper.getSwipeView(this);
    }

}
