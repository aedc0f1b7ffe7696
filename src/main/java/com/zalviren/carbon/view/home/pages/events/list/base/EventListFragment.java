/*
 * Abstract base for the event list screens: a subclass picks the list type and may pick a search
 * type, and everything else is wired here. initDagger injects the interactor from whichever
 * subcomponent the Builder supplied, or from a new events subcomponent. initPresenter then hands
 * that interactor, the list type and the search type to EventListPresenterImpl. Row taps go from
 * the adapter to presenter.openEvent, and the presenter calls back into openEventOverview or
 * closeParentScreen.
 */
package com.zalviren.carbon.view.home.pages.events.list.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsModule;
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.search.SearchSubComponent;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.events.EventsHomeToolbarView;
import com.zalviren.carbon.view.home.pages.events.list.base.adapter.EventListAdapter;
import com.zalviren.carbon.view.home.pages.events.overview.EventOverviewFragment;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import javax.inject.Inject;

/**
 * One list of events. The home lists read Realm; the search lists show the results of the query
 * posted by the search screen.
 */
public abstract class EventListFragment extends
        BaseListFragment<Event, RecyclerView, EventListAdapter, EventListView, EventListPresenter>
        implements EventListView {

    /**
     * Filled by initDagger and read by initPresenter; a presenter built before injection would get
     * null.
     */
    @Inject
    protected EventInteractor eventInteractor;

    private MultiStateFrameLayout multiStateFrameLayout;
    private RecyclerView recyclerView;
    /**
     * Both subcomponents come from the Builder, and when both are set the search one wins in
     * initDagger.
     */
    protected EventsSubComponent eventsSubComponent;
    protected SearchSubComponent searchSubComponent;
    protected boolean hasCommunity;

    /**
     * @return the list type of {@link EventListPresenterImpl}
     */
    protected abstract int initListType();

    /**
     * @return the search type sent with the query, or null for a list read from Realm
     */
    protected String initSearchType() {
        return null;
    }

    @Override
    protected void initDagger() {
        super.initDagger();
        // A search subcomponent takes precedence. Otherwise a Builder-supplied events subcomponent
        // is reused, and only when none was given is one created from the home activity's
        // controller component with a fresh EventsModule.
        if (searchSubComponent != null) {
            searchSubComponent.inject(this);
        } else {
            if (eventsSubComponent == null) {
                eventsSubComponent = HomeActivity.getHomeControllerComponent().createEventsSubComponent(new EventsModule());
            }
            eventsSubComponent.inject(this);
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_event_list;
    }

    @Override
    protected View onBindView(View rootView) {
        // Views are looked up before super.onBindView, so the two init accessors below already
        // return them if they are asked during that call.
        multiStateFrameLayout = rootView.findViewById(R.id.multi_state_frame_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        return super.onBindView(rootView);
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
    protected EventListAdapter initRecyclerAdapter() {
        // presenter is read when a row is tapped, not when the adapter is made, so it only has to
        // be set before the first tap.
        return new EventListAdapter(item -> presenter.openEvent(item));
    }

    @Override
    protected EventListPresenter initPresenter() {
        // A null search type puts the presenter in Realm mode; any other value puts it in search
        // mode.
        return new EventListPresenterImpl(eventInteractor, initListType(), initSearchType());
    }

    @Override
    protected EventListView initBaseView() {
        return this;
    }

    @Override
    public void openEventOverview(Event event) {
        // Inside the events home toolbar the parent opens the overview. Elsewhere, such as on the
        // search screen, the overview is added over frame_search_outer with a back stack entry, so
        // Back pops it and uncovers the list.
        if (getParentFragment() instanceof EventsHomeToolbarView) {
            ((EventsHomeToolbarView) getParentFragment()).openEventOverview(event);
        } else {
            getBaseActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_search_outer, new EventOverviewFragment.Builder()
                            .event(event)
                            .eventId(event.getId())
                            .isCommunity(EventHelper.isEventCommunity(event))
                            .build())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void closeParentScreen() {
        // The presenter calls this for search lists just before asking the home activity to open
        // an attended event.
        getBaseActivity().finishActivity();
    }

    /**
     * Self-typed, so each chained setter returns the concrete subclass builder.
     */
    public abstract static class Builder<B extends Builder<B, F>, F extends EventListFragment>
            extends BaseFragment.CoreBuilder<B, F> {
        private EventsSubComponent eventsSubComponent;
        private SearchSubComponent searchSubComponent;
        private boolean hasCommunity;

        @SuppressWarnings("unchecked")
        public B eventsSubComponent(EventsSubComponent eventsSubComponent) {
            this.eventsSubComponent = eventsSubComponent;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B searchSubComponent(SearchSubComponent searchSubComponent) {
            this.searchSubComponent = searchSubComponent;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B hasCommunity(boolean hasCommunity) {
            this.hasCommunity = hasCommunity;
            return (B) this;
        }

        @Override
        public F build() {
            F fragment = super.build();
            // Copied onto the instance after the base build creates it, so they are in place once
            // the fragment runs its lifecycle.
            fragment.eventsSubComponent = eventsSubComponent;
            fragment.searchSubComponent = searchSubComponent;
            fragment.hasCommunity = hasCommunity;
            return fragment;
        }
    }
}
