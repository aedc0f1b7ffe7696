package com.zalviren.carbon.view.home.pages.events.followus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.SocialAccount;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.pages.events.followus.adapter.FollowUsViewHolder;
import com.zalviren.carbon.provider.helper.AccountHelper;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl;
import com.drarerex.frame.view.fragment.list.BaseListFragmentView;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;

import javax.inject.Inject;

import io.realm.Realm;

/**
 * An event's social accounts; a row opens the account in its app or the browser.
 */
public class FollowUsFragment extends BaseListFragment<SocialAccount, RecyclerView, FollowUsFragment.FollowUsAdapter,
        BaseListFragmentView<SocialAccount>, BaseListFragmentPresenter<BaseListFragmentView<SocialAccount>>>
        implements BaseListFragmentView<SocialAccount> {

    @Inject
    protected EventInteractor eventInteractor;

    private MultiStateFrameLayout multiStateFrameLayout;
    private RecyclerView recyclerView;
    private long eventId;
    private long componentId;

    @Override
    protected void initDagger() {
        super.initDagger();
        EventLandingFragment.getEventLandingSubComponent().inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_follow_us;
    }

    @Override
    protected View onBindView(View rootView) {
        multiStateFrameLayout = rootView.findViewById(R.id.multi_state_frame_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        rootView.findViewById(R.id.image_back).setOnClickListener(v -> activityBackPress());
        return super.onBindView(rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try (Realm realm = Realm.getDefaultInstance()) {
            fillItemList(new ArrayList<>(realm.copyFromRealm(eventInteractor.getComponentSocialAccountList(realm, componentId).blockingGet())));
        }
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerView;
    }

    @Override
    protected FollowUsAdapter initRecyclerAdapter() {
        return new FollowUsAdapter();
    }

    @Override
    protected BaseListFragmentPresenter<BaseListFragmentView<SocialAccount>> initPresenter() {
        return new BaseListFragmentPresenterImpl<>();
    }

    @Override
    protected BaseListFragmentView<SocialAccount> initBaseView() {
        return this;
    }

    class FollowUsAdapter extends BaseRecyclerAdapter<SocialAccount, FollowUsViewHolder> {
        @Override
        protected FollowUsViewHolder initViewHolder(ViewGroup parent, int viewType) {
            return new FollowUsViewHolder(inflateHolderView(parent, R.layout.item_social_account));
        }

        @Override
        public void onBindViewHolder(@NonNull FollowUsViewHolder holder, int position) {
            SocialAccount account = itemList.get(position);
            holder.imageIcon.setImageResource(AccountHelper.getDrawableResource(account.getTypeId()));
            holder.textName.setText(account.getDetail());
            holder.itemView.setOnClickListener(v -> OpenUriProvider.openUri(getBaseActivity(),
                    AccountHelper.getListItemOpenUrl(account.getTypeId(), account.getDetail(), true)));
        }
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, FollowUsFragment> {
        private long eventId;
        private long componentId;

        public Builder eventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder componentId(long componentId) {
            this.componentId = componentId;
            return this;
        }

        @Override
        public FollowUsFragment build() {
            FollowUsFragment fragment = super.build();
            fragment.eventId = eventId;
            fragment.componentId = componentId;
            return fragment;
        }

        @Override
        protected Class<FollowUsFragment> initClass() {
            return FollowUsFragment.class;
        }
    }
}
