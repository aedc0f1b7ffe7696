/*
 * Lists the maps of a map component, each with the names of the regions on it. getComponentRows
 * asks the injected eventInteractor for the component's maps. It keeps all of them, or only the
 * one whose id equals mapId as set by the Builder. The adapter loads each map's picture and, on
 * each bind, queries the default Realm for the regions linked to that map.
 */
package com.zalviren.carbon.view.home.pages.events.customdetail.maplist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.BaseComponentListFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.realm.Realm;

/**
 * The maps of an event's map component, each with its picture, name and regions; opened for a
 * region, only the map it lies on.
 */
public class MapListFragment extends BaseComponentListFragment<Map, MapListFragment.MapAdapter> {

    /**
     * Zero, which is also the Builder's default, means every map of the component is listed.
     */
    private long mapId;

    @Override
    protected void initDagger() {
        super.initDagger();
        EventLandingFragment.getEventLandingSubComponent().inject(this);
    }

    @Override
    protected Single<List<Map>> getComponentRows(Realm realm, long componentId) {
        // The maps are copied into a plain list, so a filtered subset can be returned instead of
        // the full query results.
        return eventInteractor.getComponentMaps(realm, componentId).map(maps -> {
            List<Map> rows = new ArrayList<>();
            for (Map map : maps) {
                // With maps 3 and 7, a mapId of 7 keeps only map 7 and a mapId of 0 keeps both; an
                // id that matches neither gives an empty list.
                if (mapId == 0 || map.getId() == mapId) {
                    rows.add(map);
                }
            }
            return rows;
        });
    }

    @Override
    protected MapAdapter initRecyclerAdapter() {
        return new MapAdapter();
    }

    class MapAdapter extends BaseRecyclerAdapter<Map, MapViewHolder> {
        @Override
        protected MapViewHolder initViewHolder(ViewGroup parent, int viewType) {
            return new MapViewHolder(inflateHolderView(parent, R.layout.item_map));
        }

        @Override
        public void onBindViewHolder(@NonNull MapViewHolder holder, int position) {
            Map map = itemList.get(position);
            GlideProvider.loadImage(holder.imageMap.getContext(), map.getPictureUrl(), holder.imageMap,
                    RequestOptions.placeholderOf(R.drawable.ic_placeholder_map));
            holder.textName.setText(map.getName());
            StringBuilder regions = new StringBuilder();
            // A Realm instance is opened and closed on each bind, on the thread that binds the
            // row.
            try (Realm realm = Realm.getDefaultInstance()) {
                // Matches regions that have a map region entry whose mapId equals this map's id;
                // their names are joined as "A, B".
                for (Region region : realm.where(Region.class).equalTo("mapRegions.mapId", map.getId()).findAll()) {
                    regions.append(regions.length() > 0 ? ", " : "").append(region.getName());
                }
            }
            TextUtilsFrame.setTextOrGone(regions.toString(), holder.textRegions);
        }
    }

    static class MapViewHolder extends BaseRecyclerViewHolder {
        final ImageView imageMap;
        final TextView textName;
        final TextView textRegions;

        MapViewHolder(View itemView) {
            super(itemView);
            imageMap = itemView.findViewById(R.id.image_map);
            textName = itemView.findViewById(R.id.text_name);
            textRegions = itemView.findViewById(R.id.text_regions);
        }
    }

    public static class Builder extends BaseComponentListFragment.Builder<Builder, MapListFragment> {
        private long mapId;

        public Builder mapId(long mapId) {
            this.mapId = mapId;
            return this;
        }

        @Override
        public MapListFragment build() {
            // mapId is set on the fragment after the parent builder has created it.
            MapListFragment fragment = super.build();
            fragment.mapId = mapId;
            return fragment;
        }

        @Override
        protected Class<MapListFragment> initClass() {
            return MapListFragment.class;
        }
    }
}
