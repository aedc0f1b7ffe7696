/*
 * Runs the event-wide attendee list on top of the base attendee list fragment and injects its
 * presenter from a new attendee-list subcomponent. setupToolbar and setUpFilter receive the title
 * and badges. The active badge filter and the favourites flag are exposed through
 * getLastActiveFilterList and isFavoriteEnabled. The filter popup edits copies of that state, and
 * only its done button writes them back and re-runs the search with the current query. Search
 * text, swipe refresh and sort clicks are each forwarded to the presenter.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.attendeelist.AttendeeListModule;
import com.zalviren.carbon.dagger.controller.home.events.attendeelist.AttendeeListSubComponent;
import com.zalviren.carbon.model.base.AttendeeFilterHolder;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.model.entity.FilterPopupItem;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.widget.FilterPopupWindow;
import com.zalviren.carbon.view.home.pages.events.attendeelist.adapter.AttendeeListAdapter;
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;
import com.drarerex.frame.view.helper.SearchViewFrame;
import com.drarerex.frame.view.helper.TouchConsumerLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * An event's attendee list: search, sort order, badge filter and favourites.
 */
public class AttendeeListFragment extends BaseAttendeeListFragment<Attendee, AttendeeListAdapter, AttendeeListView, AttendeeListPresenter>
        implements AttendeeListView {
    /**
     * The sort orders onImageSortClick cycles through in this sequence, wrapping after the last.
     */
    private static final int[] ORDER_TYPES = {1, 2, 3, 4};

    /**
     * Layout views used by the overrides and listeners below.
     */
    MultiStateFrameLayout multiStateFrameLayout;
    RecyclerView recyclerView;
    TextView textTitle;
    ImageView imageSort;
    ImageView imageFilter;
    SearchViewFrame searchView;
    MultiStateFrameLayout multiStateFrameLayoutInner;
    SwipeRefreshLayout swipeRefreshAttendeeList;
    View viewPopupAnchor;
    TouchConsumerLayout touchConsumerLayout;

    @Inject
    protected AttendeeListPresenter attendeeListPresenter;

    private long componentId;
    private boolean favoriteEnabled;
    private String filterTitle;
    /**
     * Every badge the filter can offer, replaced on each setUpFilter.
     */
    private final ArrayList<Badge> badgeList = new ArrayList<>();
    /**
     * Badges currently applied as the filter. It is filled with all badges on the first
     * setUpFilter, and getLastActiveFilterList returns it live rather than a copy.
     */
    private final ArrayList<Badge> lastActiveFilterList = new ArrayList<>();
    /**
     * Recreated on each showFilterWindow call.
     */
    private FilterPopupWindow filterPopupWindow;

    @Override
    protected void initDagger() {
        super.initDagger();
        // A fresh attendee-list subcomponent is made from the event landing subcomponent on each
        // initDagger call.
        final AttendeeListSubComponent subComponent = EventLandingFragment.getEventLandingSubComponent()
                .createAttendeeListSubComponent(new AttendeeListModule());
        subComponent.inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_attendee_list;
    }

    @Override
    protected AttendeeListPresenter initPresenter() {
        return attendeeListPresenter;
    }

    @Override
    protected AttendeeListView initBaseView() {
        return this;
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerView;
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected AttendeeListAdapter initRecyclerAdapter() {
        return new AttendeeListAdapter(timezone, itemClickListener, addClickListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The popup is not opened here; showFilterWindow opens it once it is given the filter
        // data.
        imageFilter.setOnClickListener(v -> presenter.executeFetchingFilterPopUpProperties(filterTitle, badgeList));
        swipeRefreshAttendeeList.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once, and presenter.refresh does the reload.
            swipeRefreshAttendeeList.setRefreshing(false);
            presenter.refresh();
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                presenter.search(query);
                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke updates the stored query, but only a cleared field searches
                // right away; other text waits for submit. Returning false keeps the SearchView's
                // default handling.
                presenter.setQuery(newText);
                if (newText.isEmpty()) {
                    presenter.search(newText);
                }
                return false;
            }
        });
        // Loads the attendees of the component given to the Builder.
        presenter.executeAttendeeList(componentId);
    }

    protected void onImageSortClick() {
        final int current = AttendeeHelper.getOrderType(componentId);
        // For example, current 2 sits at index 1, so next is ORDER_TYPES[2] = 3; current 4 wraps
        // to index 0, giving 1.
        final int next = ORDER_TYPES[(indexOf(current) + 1) % ORDER_TYPES.length];
        presenter.updateOrder(getWholeItemList(), next);
    }

    private static int indexOf(int orderType) {
        for (int i = 0; i < ORDER_TYPES.length; i++) {
            if (ORDER_TYPES[i] == orderType) {
                return i;
            }
        }
        // An unknown order type falls back to index 0, so the next order is 2.
        return 0;
    }

    protected void onImageBackClick() {
        activityBackPress();
    }

    @Override
    public List<Badge> getLastActiveFilterList() {
        // Returns the field itself, so later changes to the filter show through it.
        return lastActiveFilterList;
    }

    @Override
    public boolean isFavoriteEnabled() {
        return favoriteEnabled;
    }

    @Override
    public boolean isHeaderSelectionActive() {
        return true;
    }

    @Override
    public boolean checkMyselfExists(Attendee attendee) {
        // Identifies the signed-in user's own row by matching user ids.
        return attendee.getUserId() == SessionManager.getCurrentUser().getId();
    }

    @Override
    public void setupToolbar(String title, ArrayList<Badge> badgeList, boolean filterAvailable) {
        textTitle.setText(title);
        setUpFilter(title, badgeList);
        imageFilter.setVisibility(filterAvailable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUpFilter(String title, ArrayList<Badge> badgeList) {
        filterTitle = title;
        this.badgeList.clear();
        this.badgeList.addAll(badgeList);
        // On the first setup all badges are active. Later setups keep only the active badges still
        // offered, compared by equals, so removed badges drop out. If none remain, the next setup
        // selects all of them again.
        if (lastActiveFilterList.isEmpty()) {
            lastActiveFilterList.addAll(badgeList);
        } else {
            lastActiveFilterList.retainAll(badgeList);
        }
    }

    @Override
    public void showFilterWindow(String title, AttendeeFilterHolder attendeeFilterHolder) {
        // Works on a copy, so toggles in the popup change nothing until done is pressed.
        final ArrayList<Badge> selected = new ArrayList<>(lastActiveFilterList);
        ArrayList<FilterPopupItem> badgeItems = new ArrayList<>();
        for (Badge badge : attendeeFilterHolder.getBadgeList()) {
            badgeItems.add(new FilterPopupItem(badge, badge.getName(), selected.contains(badge)));
        }
        // A one-element array, so the lambdas below can change the pending favourites choice.
        final boolean[] favorite = {favoriteEnabled};
        ArrayList<FilterPopupItem> favoriteItems = new ArrayList<>();
        favoriteItems.add(new FilterPopupItem(null, getString(R.string.attendee_filter_favorite_count, attendeeFilterHolder.getFavoriteCount()), favoriteEnabled));
        filterPopupWindow = new FilterPopupWindow(new FilterPopupWindow.Builder()
                .context(getBaseActivity())
                .title(title)
                .addInnerFilterList(new FilterPopupWindow.InnerFilterListHolder(
                        badgeItems,
                        getString(R.string.attendee_filter_badges),
                        (holder, item, position, status) -> {
                            // Toggling a badge adds it to or removes it from the pending copy;
                            // contains above and remove here both depend on Badge equality.
                            if (status) {
                                selected.add((Badge) item.getData());
                            } else {
                                selected.remove(item.getData());
                            }
                        },
                        holder -> {
                            // Removing every offered badge before adding them all back selects
                            // each one without adding duplicates of badges already selected.
                            selected.removeAll(attendeeFilterHolder.getBadgeList());
                            selected.addAll(attendeeFilterHolder.getBadgeList());
                        }))
                .addInnerFilterList(new FilterPopupWindow.InnerFilterListHolder(
                        favoriteItems,
                        getString(R.string.attendee_filter_favorites),
                        (holder, item, position, status) -> favorite[0] = status,
                        holder -> favorite[0] = true))
                .count(attendeeFilterHolder.getTotalCount())
                .doneClickListener(v -> {
                    // Done commits the pending badges and favourites choice, and
                    // setFavoriteEnabled then re-runs the search. Cancel has no action, so pending
                    // edits are dropped.
                    lastActiveFilterList.clear();
                    lastActiveFilterList.addAll(selected);
                    setFavoriteEnabled(favorite[0]);
                })
                .cancelClickListener(v -> {
                })
                .build());
        // Anchored below viewPopupAnchor.
        filterPopupWindow.showAsDropDown(viewPopupAnchor);
    }

    /**
     * Re-runs the search with the current query so the favourites choice takes effect; it searches
     * even when the value has not changed.
     */
    public void setFavoriteEnabled(boolean favoriteEnabled) {
        this.favoriteEnabled = favoriteEnabled;
        presenter.search(searchView.getQuery().toString());
    }

    /**
     * Adds the component id to the base Builder; build writes it onto the fragment after the base
     * build.
     */
    public static class Builder extends BaseAttendeeListFragment.Builder<Attendee, Builder, AttendeeListFragment> {
        private long componentId;

        @Override
        protected Class<AttendeeListFragment> initClass() {
            return AttendeeListFragment.class;
        }

        public Builder componentId(long componentId) {
            this.componentId = componentId;
            return this;
        }

        @Override
        public AttendeeListFragment build() {
            final AttendeeListFragment fragment = super.build();
            fragment.componentId = componentId;
            return fragment;
        }
    }
}
