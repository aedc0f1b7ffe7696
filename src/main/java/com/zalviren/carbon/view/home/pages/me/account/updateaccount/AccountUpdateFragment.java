/*
 * Account list screen where each saved account can be opened, edited or deleted. It gives the base
 * list an adapter wired with three actions. Tapping a row opens a link built from the account's
 * type and detail, the edit icon opens an input dialog, and the delete icon asks for confirmation
 * before calling presenter.deleteAccount. The edit dialog checks the typed text, then either saves
 * the converted detail through the presenter or shows an error and reopens itself.
 */
package com.zalviren.carbon.view.home.pages.me.account.updateaccount;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.me.MeSubComponent;
import com.zalviren.carbon.model.entity.Account;
import com.zalviren.carbon.provider.helper.AccountHelper;
import com.zalviren.carbon.view.home.pages.me.account.base.AccountListFragment;
import com.zalviren.carbon.view.home.pages.me.account.base.adapter.AccountListAdapter;
import com.zalviren.carbon.view.home.pages.me.account.updateaccount.adapter.AccountUpdateAdapter;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.provider.utils.KeyboardUtils;
import com.drarerex.frame.view.fragment.BaseFragment;

public class AccountUpdateFragment extends AccountListFragment {

    @Override
    protected AccountListAdapter initRecyclerAdapter() {
        return new AccountUpdateAdapter(
                item -> OpenUriProvider.openUri(getBaseActivity(), AccountHelper.getListItemOpenUrl(item.getTypeId(), item.getDetail())),
                this::showEditDialog,
                item -> dialogManager.showDialog(new AlertDialogBuilder()
                        .setTitle(R.string.settings_confirm_your_action)
                        .setMessage(R.string.account_delete_confirm)
                        .setPositiveText(R.string.confirm)
                        .setPositiveListener((dialog, which) -> presenter.deleteAccount(item))
                        .setNeutralListener((dialog, which) -> dialog.dismiss())));
    }

    /**
     * The first opening prefills the field with text derived from the stored detail and the type.
     */
    private void showEditDialog(Account account) {
        showEditDialog(account, AccountHelper.getPreFilledText(account.getDetail(), account.getTypeId()));
    }

    private void showEditDialog(Account account, String input) {
        int typeId = account.getTypeId();
        dialogManager.showDialog(new AlertDialogBuilder().setTitle(AccountHelper.getDialogTitle())
                .setMessage(AccountHelper.getDialogMessage(typeId))
                .setCancelable(true)
                .setInputEnabled(true).setHint(AccountHelper.getDialogHint(typeId)).setText(input).setShowKeyboard(true)
                .setInputType(typeId == 8 ? 3 : -1)
                .setOnInputListener(text -> {
                    // The keyboard is hidden before validation, so it is gone whether the dialog
                    // reopens or the save starts.
                    KeyboardUtils.hideKeyboard(getBaseActivity());
                    if (AccountHelper.isRealDetailValid(text, typeId)) {
                        // What gets stored is the converted detail from getRealDetail, not the raw
                        // text.
                        presenter.updateAccount(account, AccountHelper.getRealDetail(text, typeId));
                    } else {
                        showToast(R.string.account_add_error);
                        // Reopening with the rejected text keeps what the user typed, so it can be
                        // corrected instead of retyped from the prefill.
                        showEditDialog(account, text);
                    }
                }));
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, AccountUpdateFragment> {

        private MeSubComponent meSubComponent;

        public Builder meSubComponent(MeSubComponent meSubComponent) {
            this.meSubComponent = meSubComponent;
            return this;
        }

        @Override
        public AccountUpdateFragment build() {
            // The fragment receives whatever meSubComponent holds, which is null if meSubComponent
            // was never called on this builder.
            AccountUpdateFragment fragment = super.build();
            fragment.setMeSubComponent(meSubComponent);
            fragment.setAnimationActive(false);
            return fragment;
        }

        @Override
        protected Class<AccountUpdateFragment> initClass() {
            return AccountUpdateFragment.class;
        }
    }
}
