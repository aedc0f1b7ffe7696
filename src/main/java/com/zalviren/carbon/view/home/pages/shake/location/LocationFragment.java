/*
 * Shows a list of results fetched for the device's last known location. Once the view exists, it
 * sets up the list, shows the loading state and reads a last known location. With none it shows an
 * error; otherwise it passes the location to the presenter, which comes from the home controller's
 * shake subcomponent. Results come back through fillShakerResultList, which shows the items or a
 * no-result message.
 */
package com.zalviren.carbon.view.home.pages.shake.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.shake.ShakeModule;
import com.zalviren.carbon.model.base.ShakerResultItem;
import com.zalviren.carbon.model.entity.Header;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.view.home.HomeActivity;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.viewholder.BaseRecyclerViewHolder;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LocationFragment extends BaseToolbarFragment<LocationView, LocationPresenter> implements LocationView {

    @Inject
    protected LocationPresenter presenter;

    private final ShakerResultAdapter adapter = new ShakerResultAdapter();

    private MultiStateFrameLayout multiStateFrameLayout;

    @Override
    protected void initDagger() {
        super.initDagger();
        // Injection fills presenter, which initPresenter returns as is, so it is null until this
        // has run.
        HomeActivity.getHomeControllerComponent().createShakeSubComponent(new ShakeModule()).inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_location;
    }

    @Override
    protected View onBindView(View rootView) {
        // Looked up before super.onBindView, so the field is already set if the base class calls
        // initMultiStateLayout during binding.
        multiStateFrameLayout = rootView.findViewById(R.id.multiStateFrameLayout_location);
        return super.onBindView(rootView);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected LocationPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected LocationView initBaseView() {
        return this;
    }

    @Override
    protected String initToolbarTitle() {
        return ResourceHelper.getString(R.string.shake_title);
    }

    @Override
    protected int initNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    public void onNavigationClick() {
        super.onNavigationClick();
        activityBackPress();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_location);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The loading state is shown before the request, since updateLocationRequest may replace
        // it with an error at once.
        onLoadMoreState();
        updateLocationRequest(true);
    }

    public void updateLocationRequest(boolean enabled) {
        Logger.debug(TAG, "updateLocationRequest() called with: enabled = [" + enabled + "]");
        // false does nothing beyond logging; only true reads a location.
        if (!enabled) {
            return;
        }
        Location location = getLastLocation();
        if (location == null) {
            // No last known location on any enabled provider, or missing permission, ends in this
            // error state, and nothing is sent to the presenter.
            onErrorState(ResourceHelper.getString(R.string.shake_location_error));
        } else {
            presenter.connect(location);
        }
    }

    private Location getLastLocation() {
        // Returns the first non-null last known location, in the order getProviders lists enabled
        // providers. That is a cached fix and not necessarily the newest one.
        LocationManager locationManager = (LocationManager) getBaseActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        try {
            // getProviders(true) lists only enabled providers, so a disabled one is never read.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // Reading locations without location permission throws SecurityException, which is
            // logged before the method falls through to null.
            Logger.error(TAG, "getLastLocation: ", e);
        }
        return null;
    }

    @Override
    public void fillShakerResultList(List<ShakerResultItem> items) {
        // The adapter gets its own copy, so later changes to the caller's list do not affect the
        // rows.
        adapter.swapItems(new ArrayList<>(items));
        // An empty list still replaces the previous rows before the no-result message is shown.
        if (items.isEmpty()) {
            onNoDataState(ResourceHelper.getString(R.string.shake_no_result));
        } else {
            onContentState();
        }
    }

    static class ShakerResultAdapter extends BaseRecyclerAdapter<ShakerResultItem, ShakerResultAdapter.ShakerViewHolder> {

        @Override
        protected ShakerViewHolder initViewHolder(ViewGroup parent, int viewType) {
            return new ShakerViewHolder(inflateHolderView(parent, R.layout.item_base));
        }

        @Override
        public void onBindViewHolder(@NonNull ShakerViewHolder holder, int position) {
            ShakerResultItem item = itemList.get(position);
            // Items must be Header or User. A Header shows its name, and anything else is cast to
            // User, which throws for any other ShakerResultItem.
            holder.textName.setText(item instanceof Header ? ((Header) item).getName() : ((User) item).getFullName());
        }

        static class ShakerViewHolder extends BaseRecyclerViewHolder {
            final TextView textName;

            ShakerViewHolder(View itemView) {
                super(itemView);
                // The text view is found once here, so binding only has to set the text.
                textName = itemView.findViewById(R.id.text_name);
            }
        }
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, LocationFragment> {

        @Override
        protected Class<LocationFragment> initClass() {
            return LocationFragment.class;
        }
    }
}
