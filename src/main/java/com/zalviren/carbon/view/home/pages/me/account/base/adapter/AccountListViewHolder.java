/*
 * Holds one account row's name text and icon image, bound by ButterKnife from the row layout. It
 * reports its swipeable view by asking SwipeViewHelper with this holder.
 */
package com.zalviren.carbon.view.home.pages.me.account.base.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper;

public class AccountListViewHolder extends BaseRecyclerViewHolder {

    @BindView(R.id.textName)
    public TextView textName;
    @BindView(R.id.imageIcon)
    public ImageView imageIcon;

    public AccountListViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View getSwipeView() {
        return SwipeViewHelper.getSwipeView(this);
    }
}
