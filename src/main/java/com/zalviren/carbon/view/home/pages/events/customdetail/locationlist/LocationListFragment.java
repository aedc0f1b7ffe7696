package com.zalviren.carbon.view.home.pages.events.customdetail.locationlist;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.view.home.pages.events.customdetail.locationlist.adapter.LocationViewHolder;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.BaseComponentListFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;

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
            if (holder.imageChevronEnd != null) {
                holder.imageChevronEnd.setVisibility(View.GONE);
            }
        }
    }

    public static class Builder extends BaseComponentListFragment.Builder<Builder, LocationListFragment> {
        @Override
        protected Class<LocationListFragment> initClass() {
            return LocationListFragment.class;
        }
    }
}
