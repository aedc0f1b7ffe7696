package com.zalviren.carbon.view.home.pages.events.customdetail.locationlist;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.pages.events.customdetail.locationlist.adapter.LocationViewHolder;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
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
 * The locations (regions) of an event's location component.
 */
public class LocationListFragment extends BaseListFragment<Region, RecyclerView, LocationListFragment.LocationAdapter,
        BaseListFragmentView<Region>, BaseListFragmentPresenter<BaseListFragmentView<Region>>>
        implements BaseListFragmentView<Region> {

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
            fillItemList(new ArrayList<>(realm.copyFromRealm(eventInteractor.getComponentRegions(realm, componentId).blockingGet())));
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
    protected LocationAdapter initRecyclerAdapter() {
        return new LocationAdapter();
    }

    @Override
    protected BaseListFragmentPresenter<BaseListFragmentView<Region>> initPresenter() {
        return new BaseListFragmentPresenterImpl<>();
    }

    @Override
    protected BaseListFragmentView<Region> initBaseView() {
        return this;
    }

    class LocationAdapter extends BaseRecyclerAdapter<Region, LocationViewHolder> {
        @Override
        protected LocationViewHolder initViewHolder(ViewGroup parent, int viewType) {
            return new LocationViewHolder(inflateHolderView(parent, R.layout.item_location));
        }

        @Override
        public void onBindViewHolder(@NonNull LocationViewHolder holder, int position) {
            Region region = itemList.get(position);
            holder.textName.setText(region.getName());
            if (holder.imageChevronEnd != null) {
                holder.imageChevronEnd.setVisibility(View.GONE);
            }
        }
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, LocationListFragment> {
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
        public LocationListFragment build() {
            LocationListFragment fragment = super.build();
            fragment.eventId = eventId;
            fragment.componentId = componentId;
            return fragment;
        }

        @Override
        protected Class<LocationListFragment> initClass() {
            return LocationListFragment.class;
        }
    }
}
