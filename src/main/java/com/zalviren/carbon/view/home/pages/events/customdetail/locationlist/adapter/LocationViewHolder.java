package com.zalviren.carbon.view.home.pages.events.customdetail.locationlist.adapter;

import android.view.View;

import com.zalviren.carbon.view.base.adapter.CommonItemViewHolder;

/**
 * A location (region) row: icon, name and, when it opens a map or links, a chevron.
 */
public class LocationViewHolder extends CommonItemViewHolder {

    public LocationViewHolder(View itemView) {
        super(itemView);
    }
}
