/*
 * Lists an event's social accounts on a page with its own layout. initDagger injects
 * eventInteractor through the event landing subcomponent, getComponentRows asks it for the
 * component's accounts, and the adapter binds each account. AccountHelper turns the account's type
 * id into the row icon. Together with the account detail, it also builds the address that a tap
 * opens.
 */
package com.zalviren.carbon.view.home.pages.events.followus;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.SocialAccount;
import com.zalviren.carbon.view.home.pages.events.followus.adapter.FollowUsViewHolder;
import com.zalviren.carbon.provider.helper.AccountHelper;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.BaseComponentListFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.manager.OpenUriProvider;

import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;

/**
 * An event's social accounts; a row opens the account in its app or the browser.
 */
public class FollowUsFragment extends BaseComponentListFragment<SocialAccount, FollowUsFragment.FollowUsAdapter> {

    @Override
    protected void initDagger() {
        super.initDagger();
        EventLandingFragment.getEventLandingSubComponent().inject(this);
    }

    @Override
    protected int initLayoutId() {
        // This page uses its own layout instead of the parent's list layout.
        return R.layout.fragment_follow_us;
    }

    @Override
    protected Single<RealmResults<SocialAccount>> getComponentRows(Realm realm, long componentId) {
        return eventInteractor.getComponentSocialAccountList(realm, componentId);
    }

    @Override
    protected FollowUsAdapter initRecyclerAdapter() {
        return new FollowUsAdapter();
    }

    class FollowUsAdapter extends BaseRecyclerAdapter<SocialAccount, FollowUsViewHolder> {
        @Override
        protected FollowUsViewHolder initViewHolder(ViewGroup parent, int viewType) {
            return new FollowUsViewHolder(inflateHolderView(parent, R.layout.item_social_account));
        }

        @Override
        public void onBindViewHolder(@NonNull FollowUsViewHolder holder, int position) {
            SocialAccount account = itemList.get(position);
            // The icon is chosen from the type id alone, and the detail text is shown as the row's
            // name.
            holder.imageIcon.setImageResource(AccountHelper.getDrawableResource(account.getTypeId()));
            holder.textName.setText(account.getDetail());
            // The address is built when the row is tapped, from the type id, the detail and a true
            // flag passed as given.
            holder.itemView.setOnClickListener(v -> OpenUriProvider.openUri(getBaseActivity(),
                    AccountHelper.getListItemOpenUrl(account.getTypeId(), account.getDetail(), true)));
        }
    }

    public static class Builder extends BaseComponentListFragment.Builder<Builder, FollowUsFragment> {
        @Override
        protected Class<FollowUsFragment> initClass() {
            return FollowUsFragment.class;
        }
    }
}
