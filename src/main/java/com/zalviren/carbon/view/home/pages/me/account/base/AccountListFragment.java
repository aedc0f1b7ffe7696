/*
 * Shows the user's accounts as a RecyclerView list inside a multi-state layout. The layout, list,
 * adapter, presenter and view are handed to BaseListFragment through its init methods. Dagger
 * fills the presenter through an account subcomponent built from a MeSubComponent. The Builder may
 * pass that MeSubComponent in; otherwise it is created on demand from HomeActivity. Tapping a row
 * turns the account's type id and detail into a URL and opens it from the hosting activity.
 */
package com.zalviren.carbon.view.home.pages.me.account.base;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.me.MeModule;
import com.zalviren.carbon.dagger.controller.home.me.MeSubComponent;
import com.zalviren.carbon.dagger.controller.home.me.account.AccountModule;
import com.zalviren.carbon.model.entity.Account;
import com.zalviren.carbon.provider.helper.AccountHelper;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.me.account.base.adapter.AccountListAdapter;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import javax.inject.Inject;

public class AccountListFragment extends
        BaseListFragment<Account, RecyclerView, AccountListAdapter, AccountListView, AccountListPresenter>
        implements AccountListView {

    @Inject
    protected AccountListPresenter presenter;

    @BindView(R.id.multiStateLayout)
    protected MultiStateFrameLayout multiStateFrameLayout;
    @BindView(R.id.recyclerList)
    protected RecyclerView recyclerAccountList;

    /**
     * Shared Me-section component. The Builder sets it; if it is still null, getMeSubComponent
     * fills it on first use.
     */
    protected MeSubComponent meSubComponent;

    /**
     * Returns the component given through setMeSubComponent when there is one. Otherwise it
     * creates one from HomeActivity's home controller component on the first call and caches it,
     * so later calls reuse the same instance.
     */
    protected final MeSubComponent getMeSubComponent() {
        if (meSubComponent == null)
            meSubComponent = HomeActivity.getHomeControllerComponent().createMeSubComponent(
                    new MeModule());
        return meSubComponent;
    }

    @Override
    protected void initDagger() {
        super.initDagger();
        // Injects the presenter field. initPresenter returns that field, so it is null until this
        // injection has run.
        getMeSubComponent().createAccountSubComponent(new AccountModule()).inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_account_list;
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerAccountList;
    }

    @Override
    protected AccountListPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected AccountListAdapter initRecyclerAdapter() {
        // Each adapter gets its own click listener. The URL comes from AccountHelper, and
        // OpenUriProvider opens it with getBaseActivity() as the context.
        return new AccountListAdapter(new BaseRecyclerAdapter.ItemClickListener<Account>() {
            @Override
            public void onItemClicked(Account item) {
                Logger.debug(TAG, "onItemClicked() called with: item = [" + item + "]");
                String url = AccountHelper.getListItemOpenUrl(item.getTypeId(), item.getDetail());
                OpenUriProvider.openUri(getBaseActivity(), url);
            }
        });
    }

    @Override
    protected AccountListView initBaseView() {
        return this;
    }

    protected void setMeSubComponent(MeSubComponent meSubComponent) {
        this.meSubComponent = meSubComponent;
    }


    public static class Builder extends BaseFragment.CoreBuilder<Builder, AccountListFragment> {

        private MeSubComponent meSubComponent;

        @Override
        protected Class<AccountListFragment> initClass() {
            return AccountListFragment.class;
        }

        public Builder meSubComponent(MeSubComponent meSubComponent) {
            this.meSubComponent = meSubComponent;
            return this;
        }

        /**
         * Passes the stored subcomponent, which is null if meSubComponent was never called; in
         * that case getMeSubComponent builds its own. Animation is turned off on every fragment
         * this Builder makes.
         */
        @Override
        public AccountListFragment build() {
            AccountListFragment fragment = super.build();
            fragment.setMeSubComponent(meSubComponent);
            fragment.setAnimationActive(false);
            return fragment;
        }
    }
}
