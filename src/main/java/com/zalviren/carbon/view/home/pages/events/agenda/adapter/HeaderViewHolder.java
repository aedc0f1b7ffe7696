/*
 * Row holder for a single header label: the text view is bound through ButterKnife's @BindView,
 * and the swipe view is supplied by SwipeViewHelper for this holder.
 */
package com.zalviren.carbon.view.home.pages.events.agenda.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper;

public class HeaderViewHolder extends BaseRecyclerViewHolder {
    @BindView(R.id.text_header)
    public TextView textHeader;

    public HeaderViewHolder(final View view) {
        super(view);
    }

    @Override
    public View getSwipeView() {
        return SwipeViewHelper.getSwipeView(this);
    }
}
