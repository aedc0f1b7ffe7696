/*
 * Shows one row per addable account type, with the type's icon and visible name, and reports the
 * tapped Account to the listener given at construction.
 */
package com.zalviren.carbon.view.home.pages.me.account.addaccount.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Account;
import com.zalviren.carbon.provider.helper.AccountHelper;
import com.zalviren.carbon.view.home.pages.me.account.base.adapter.AccountListViewHolder;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;

public class AccountAddAdapter extends BaseRecyclerAdapter<Account, AccountListViewHolder> {

    private final ItemClickListener<Account> itemClickListener;

    public AccountAddAdapter(ItemClickListener<Account> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected AccountListViewHolder initViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout.
        return new AccountListViewHolder(inflateHolderView(parent, R.layout.item_account));
    }

    @Override
    public void onBindViewHolder(@NonNull AccountListViewHolder holder, int position) {
        final Account account = itemList.get(position);
        holder.imageIcon.setImageResource(AccountHelper.getDrawableResource(account.getTypeId()));
        holder.textName.setText(AccountHelper.getVisibleName(account.getTypeId()));
        // The click listener is set again on every bind, so a recycled row reports the Account of
        // its current position rather than one it showed before.
        holder.itemView.setOnClickListener(v -> itemClickListener.onItemClicked(account));
    }
}
