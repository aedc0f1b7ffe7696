/*
 * Holds the icon and name views of one follow-us list row, marked for ButterKnife binding from the
 * row layout, and supplies the row's swipe view.
 */
package com.zalviren.carbon.view.home.pages.events.followus.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper;

public class FollowUsViewHolder extends BaseRecyclerViewHolder {
    @BindView(R.id.image_icon)
    public ImageView imageIcon;

    @BindView(R.id.text_name)
    public TextView textName;

    public FollowUsViewHolder(View v) {
        super(v);
    }

    @Override
    public View getSwipeView() {
        // The swipe view is looked up by the shared SwipeViewHelper from this holder, not kept in
        // a field here.
        return SwipeViewHelper.getSwipeView(this);
    }
}
