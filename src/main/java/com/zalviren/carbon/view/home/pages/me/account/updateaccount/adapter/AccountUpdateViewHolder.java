/*
 * Extends the account row holder with delete and edit images for the update list. It keeps the
 * inherited name and icon and repeats the swipe-view lookup through SwipeViewHelper.
 */
package com.zalviren.carbon.view.home.pages.me.account.updateaccount.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.view.home.pages.me.account.base.adapter.AccountListViewHolder;
import com.drarerex.frame.provider.widget.swipe.SwipeViewHelper;

public class AccountUpdateViewHolder extends AccountListViewHolder {

    @BindView(R.id.imageDelete)
    public ImageView imageDelete;

    @BindView(R.id.imageEdit)
    public ImageView imageEdit;

    public AccountUpdateViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View getSwipeView() {
        return SwipeViewHelper.getSwipeView(this);
    }
}
