/*
 * Extends the saved-account rows with edit and delete icons, and reports each icon's Account to
 * its own listener, while the row itself keeps the base click action.
 */
package com.zalviren.carbon.view.home.pages.me.account.updateaccount.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Account;
import com.zalviren.carbon.view.home.pages.me.account.base.adapter.AccountListAdapter;
import com.zalviren.carbon.view.home.pages.me.account.base.adapter.AccountListViewHolder;

public class AccountUpdateAdapter extends AccountListAdapter {

    private final ItemClickListener<Account> editListener;
    private final ItemClickListener<Account> deleteListener;

    public AccountUpdateAdapter(ItemClickListener<Account> itemClickListener, ItemClickListener<Account> editListener,
                                ItemClickListener<Account> deleteListener) {
        super(itemClickListener);
        this.editListener = editListener;
        this.deleteListener = deleteListener;
    }

    @Override
    protected AccountListViewHolder initViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets an AccountUpdateViewHolder, which is what lets onBindViewHolder
        // cast the holder without a check.
        return new AccountUpdateViewHolder(inflateHolderView(parent, R.layout.item_account_update));
    }

    @Override
    public void onBindViewHolder(@NonNull AccountListViewHolder holder, int position) {
        // The base bind sets the icon, detail text and row click first. Only the two icon
        // listeners are added here, and they are rebound on each bind so a recycled row reports
        // its current Account.
        super.onBindViewHolder(holder, position);
        final Account account = itemList.get(position);
        ((AccountUpdateViewHolder) holder).imageEdit.setOnClickListener(v -> editListener.onItemClicked(account));
        ((AccountUpdateViewHolder) holder).imageDelete.setOnClickListener(v -> deleteListener.onItemClicked(account));
    }
}
