package com.zalviren.carbon.view.home.pages.events.customcomponentlist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.customlist.CustomListModule;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.adapter.CustomListItemViewHolder;
import com.zalviren.carbon.view.home.pages.events.customdetail.CustomDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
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
 * The items of a custom list component (exhibitors, sponsors, ...); a row opens the item detail.
 */
public class CustomListFragment extends BaseListFragment<Item, RecyclerView, CustomListFragment.CustomListAdapter,
        BaseListFragmentView<Item>, BaseListFragmentPresenter<BaseListFragmentView<Item>>>
        implements BaseListFragmentView<Item> {

    @Inject
    protected EventInteractor eventInteractor;

    private MultiStateFrameLayout multiStateFrameLayout;
    private RecyclerView recyclerView;
    private long eventId;
    private long componentId;

    @Override
    protected void initDagger() {
        super.initDagger();
        EventLandingFragment.getEventLandingSubComponent().createCustomListSubComponent(new CustomListModule()).inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_custom_list;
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
            fillItemList(new ArrayList<>(realm.copyFromRealm(eventInteractor.getComponentItems(realm, componentId).blockingGet())));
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
    protected CustomListAdapter initRecyclerAdapter() {
        return new CustomListAdapter();
    }

    @Override
    protected BaseListFragmentPresenter<BaseListFragmentView<Item>> initPresenter() {
        return new BaseListFragmentPresenterImpl<>();
    }

    @Override
    protected BaseListFragmentView<Item> initBaseView() {
        return this;
    }

    class CustomListAdapter extends BaseRecyclerAdapter<Item, CustomListItemViewHolder> {
        @Override
        protected CustomListItemViewHolder initViewHolder(ViewGroup parent, int viewType) {
            return new CustomListItemViewHolder(inflateHolderView(parent, R.layout.item_custom_list));
        }

        @Override
        public void onBindViewHolder(@NonNull CustomListItemViewHolder holder, int position) {
            Item item = itemList.get(position);
            GlideProvider.loadImage(holder.imageIcon.getContext(), item.getPictureUrl(), holder.imageIcon,
                    RequestOptions.placeholderOf(R.drawable.ic_placeholder_event_small), GlideProvider.getDefaultOptions());
            holder.textName.setText(item.getName());
            TextUtilsFrame.setTextOrGone(item.getInfo(), holder.textInfo);
            holder.swapTags(item.getTracks());
            holder.imageFavorite.setVisibility(item.getItemExchange() != null && item.getItemExchange().isBookmark() ? View.VISIBLE : View.GONE);
            holder.imageNote.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> ((EventLandingFragment) getParentFragment()).openListItem(item));
        }
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, CustomListFragment> {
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
        public CustomListFragment build() {
            CustomListFragment fragment = super.build();
            fragment.eventId = eventId;
            fragment.componentId = componentId;
            return fragment;
        }

        @Override
        protected Class<CustomListFragment> initClass() {
            return CustomListFragment.class;
        }
    }
}
