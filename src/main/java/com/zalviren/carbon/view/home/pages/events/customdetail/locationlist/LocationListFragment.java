/*
 * Lists the regions of a location component and opens a map for the regions that lie on one.
 * initDagger injects eventInteractor through the event landing subcomponent, getComponentRows asks
 * it for the component's regions, and the adapter binds each region's name and description. When a
 * region with map regions is tapped, it is handed to MapHelper. MapHelper's callback then opens a
 * MapListFragment narrowed to that map inside the parent EventLandingFragment.
 */
package com.zalviren.carbon.view.home.pages.events.customdetail.locationlist;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.provider.helper.MapHelper;
import com.zalviren.carbon.view.home.pages.events.customdetail.locationlist.adapter.LocationViewHolder;
import com.zalviren.carbon.view.home.pages.events.customdetail.maplist.MapListFragment;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.BaseComponentListFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The locations (regions) of an event's location component.
 */
public class LocationListFragment extends BaseComponentListFragment<Region, LocationListFragment.LocationAdapter> {

    @Override
    protected void initDagger() {
        super.initDagger();
        EventLandingFragment.getEventLandingSubComponent().inject(this);
    }

    @Override
    protected Single<RealmResults<Region>> getComponentRows(Realm realm, long componentId) {
        return eventInteractor.getComponentRegions(realm, componentId);
    }

    @Override
    protected LocationAdapter initRecyclerAdapter() {
        return new LocationAdapter();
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
            // The description view is looked up on each bind, since the holder keeps no field for
            // it.
            TextUtilsFrame.setTextOrGone(region.getDescription(), holder.itemView.findViewById(R.id.text_description));
            // A region counts as on a map only when its map region list is not empty; this one
            // flag drives both the chevron and the tap.
            boolean hasMap = ListUtils.isNotEmpty(region.getMapRegions());
            // The row layout may have no end chevron, so it is only changed when present.
            if (holder.imageChevronEnd != null) {
                holder.imageChevronEnd.setVisibility(hasMap ? View.VISIBLE : View.GONE);
            }
            // Rows without a map get a null listener, which also removes a listener left from an
            // earlier bind of a recycled holder.
            holder.itemView.setOnClickListener(hasMap ? v -> openMap(region) : null);
        }
    }

    private void openMap(Region region) {
        // The default Realm instance is closed as soon as fetchMapDetail returns.
        try (Realm realm = Realm.getDefaultInstance()) {
            MapHelper.fetchMapDetail(realm, 0, region, new MapHelper.MapHelperCallback() {
                @Override
                public void openMapDetail(long mapId, Region region, Map map, long eventId, String searchQuery) {
                    ((EventLandingFragment) getParentFragment()).openPage(new MapListFragment.Builder()
                            .componentId(map.getComponentId()).mapId(mapId).build());
                }

                @Override
                public void onError() {
                    // On failure the user sees a retry message and stays on this list.
                    showSnackbarError(R.string.please_try_again);
                }
            });
        }
    }

    public static class Builder extends BaseComponentListFragment.Builder<Builder, LocationListFragment> {
        @Override
        protected Class<LocationListFragment> initClass() {
            return LocationListFragment.class;
        }
    }
}
