/*
 * Forwards the text posted from a dialog's input field to the fragment, along with the account
 * type id fixed when this listener was built.
 */
package com.zalviren.carbon.view.home.pages.me.account.addaccount;

import com.drarerex.frame.provider.widget.dialog.ActionItem;

public class AccountInputListener implements ActionItem.OnEditTextInputPostListener {

    private final AccountAddFragment fragment;
    private final int typeId;

    public AccountInputListener(AccountAddFragment fragment, int typeId) {
        this.fragment = fragment;
        this.typeId = typeId;
    }

    @Override
    public void OnEditTextInputPost(String inputText) {
        fragment.onInputPosted(typeId, inputText);
    }
}
