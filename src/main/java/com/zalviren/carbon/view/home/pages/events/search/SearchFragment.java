/*
 * Search screen with a query field, an access-code entry and two tabs of upcoming and past results
 * in a view pager. Dagger subcomponents are built lazily. The events subcomponent comes from the
 * home activity's component unless the Builder supplies one. The search subcomponent is built from
 * it and injects the presenter. A submitted query goes to the presenter and reveals the tabs.
 * hasCommunity is set by the Builder and kept across saved state. It picks the hint text and is
 * passed to both tabs and the access-code dialog.
 */
package com.zalviren.carbon.view.home.pages.events.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsModule;
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.search.SearchModule;
import com.zalviren.carbon.dagger.controller.home.events.search.SearchSubComponent;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.events.search.accesscode.dialog.AccessCodeDialogFragment;
import com.zalviren.carbon.view.home.pages.events.search.past.SearchPastEventListFragment;
import com.zalviren.carbon.view.home.pages.events.search.upcoming.SearchUpcomingEventListFragment;
import com.google.android.material.tabs.TabLayout;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.adapter.BaseFragmentPagerTitleAdapter;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.KeyboardUtils;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.widget.DynamicViewPager;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SearchFragment extends BaseToolbarFragment<SearchFragmentView, SearchFragmentPresenter>
        implements SearchFragmentView {
    @BindView(R.id.constraint_event_code)
    protected ConstraintLayout constraintEventCode;
    @Inject
    protected SearchFragmentPresenter presenter;
    @BindView(R.id.search_view)
    protected SearchView searchView;
    @BindView(R.id.tab_layout_search)
    protected TabLayout tabLayoutSearch;
    @BindView(R.id.tab_divider)
    protected View tabDivider;
    @BindView(R.id.multi_state_frame_layout)
    protected MultiStateFrameLayout multiStateFrameLayout;
    @BindView(R.id.view_pager_search)
    protected DynamicViewPager viewPagerSearch;
    /**
     * Either supplied through the Builder or created on first use from the home activity's
     * component.
     */
    private EventsSubComponent eventsSubComponent;

    /**
     * Built on top of the events subcomponent. The same instance is handed to both tabs and the
     * access-code dialog, so they share one dependency graph.
     */
    private SearchSubComponent searchSubComponent;
    private boolean hasCommunity;

    /**
     * Lazy, so a subcomponent handed in by the Builder is reused rather than replaced.
     */
    private EventsSubComponent getEventsSubComponent() {
        if (eventsSubComponent == null) {
            EventsModule eventsModule = new EventsModule();
            eventsSubComponent = HomeActivity.getHomeControllerComponent().createEventsSubComponent(eventsModule);
        }

        return eventsSubComponent;
    }

    private SearchSubComponent getSearchSubComponent() {
        if (searchSubComponent == null) {
            SearchModule searchModule = new SearchModule();
            searchSubComponent = getEventsSubComponent().createSearchSubComponent(searchModule);
        }

        return searchSubComponent;
    }

    /**
     * Searchable info is attached only when the system search service is available. The query
     * listener is set either way.
     */
    private void setupSearchview() {
        SearchManager searchManager = (SearchManager) getBaseActivity().getSystemService(Context
                .SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getBaseActivity()
                    .getComponentName()));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Logger.log(TAG, "onQueryTextSubmit() called with: query = [" + s + "]");

                // The presenter only posts the query as a bus event. Results are shown by whoever
                // subscribes, not by this fragment.
                presenter.searchQuery(s);
                showTabLayout();

                searchView.clearFocus();

                // Returning false leaves the SearchView free to perform its default submit action
                // as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Logger.log(TAG, "onQueryTextChange() called with: newText = [" + s + "]");

                // No search-as-you-type: changes are only logged, and searching happens on submit.
                return false;
            }
        });
    }

    private void setupTabLayout() {
        tabLayoutSearch.setSmoothScrollingEnabled(false);
        tabLayoutSearch.setupWithViewPager(viewPagerSearch);
    }

    /**
     * Reads the searchSubComponent field rather than the getter, so the tabs get whatever
     * getSearchSubComponent has already built.
     */
    private void setupViewPager() {
        BaseFragmentPagerTitleAdapter fragmentPagerTitleAdapter = new BaseFragmentPagerTitleAdapter(getChildFragmentManager());

        fragmentPagerTitleAdapter.addFragment(
                new SearchUpcomingEventListFragment.Builder()
                        .searchSubComponent(searchSubComponent)
                        .parentBaseContainerId(R.id.frame_search_outer)
                        .hasCommunity(hasCommunity)
                        .build(),
                ResourceHelper.getString(R.string.search_upcoming));

        fragmentPagerTitleAdapter.addFragment(
                new SearchPastEventListFragment.Builder()
                        .searchSubComponent(searchSubComponent)
                        .parentBaseContainerId(R.id.frame_search_outer)
                        .hasCommunity(hasCommunity)
                        .build(),
                ResourceHelper.getString(R.string.search_past));

        // The limit equals the page count, 2 here, so neither tab's fragment is dropped when the
        // user swipes between them.
        viewPagerSearch.setOffscreenPageLimit(fragmentPagerTitleAdapter.getCount());
        viewPagerSearch.setAdapter(fragmentPagerTitleAdapter);
    }

    /**
     * Called on each submit. Repeating it after the first query has no further effect.
     */
    private void showTabLayout() {
        tabLayoutSearch.setVisibility(View.VISIBLE);
        tabDivider.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initDagger() {
        super.initDagger();

        // Builds the subcomponent chain if needed and injects the presenter field that
        // initPresenter returns.
        getSearchSubComponent().inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected int initNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9999 is the speech-to-text request code
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            // Only the first recognition result is used. It fills the field without submitting, so
            // the user still confirms the search.
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (ListUtils.isNotEmpty(results)) {
                String searchFor = results.get(0);
                if (!TextUtils.isEmpty(searchFor)) {
                    searchView.setQuery(searchFor, false);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the activity is still reachable, before the base class tears
        // the view down.
        KeyboardUtils.hideKeyboard(getBaseActivity());
        super.onDestroyView();
    }

    @Override
    public void onNavigationClick() {
        super.onNavigationClick();

        // The toolbar back arrow acts like the activity's back press.
        activityBackPress();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pager gets its adapter before the tab layout is linked to it, so the tabs can take
        // their titles from the adapter's pages.
        setupViewPager();
        setupTabLayout();
        setupSearchview();
    }

    @Override
    protected View postCreateView(View view) {
        view = super.postCreateView(view);

        // Keeps the field expanded instead of collapsed to an icon. The hint then mentions
        // communities only when hasCommunity is set.
        searchView.setIconifiedByDefault(false);
        if (hasCommunity) {
            searchView.setQueryHint(ResourceHelper.getString(R.string.search_events_and_communities_hint));
        } else {
            searchView.setQueryHint(ResourceHelper.getString(R.string.search_events_hint));
        }

        // Setup UI
        constraintEventCode.setOnClickListener(v -> {
            // The dialog gets the same subcomponents, container id and community flag as the tabs,
            // creating the subcomponents first if needed.
            new AccessCodeDialogFragment.Builder()
                    .hasCommunity(hasCommunity)
                    .eventsSubComponent(getEventsSubComponent())
                    .searchSubComponent(getSearchSubComponent())
                    .parentBaseContainerId(R.id.frame_search_outer)
                    .show(getChildFragmentManager());
        });

        return view;
    }

    /**
     * Used by Builder.build. A null value leaves the lazy getter to create one.
     */
    protected void setEventsSubComponent(EventsSubComponent eventsSubComponent) {
        this.eventsSubComponent = eventsSubComponent;
    }

    /**
     * Used by Builder.build. The value is restored from saved state by willSaveVariables.
     */
    protected void setHasCommunity(boolean hasCommunity) {
        this.hasCommunity = hasCommunity;
    }

    @Override
    protected List<VariableHolder> willSaveVariables() {
        List<VariableHolder> variableHolders = super.willSaveVariables();
        // Saves hasCommunity with the base variables. The callback writes it back when the
        // fragment is restored.
        variableHolders.add(new VariableHolder(hasCommunity, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object object) {
                hasCommunity = (boolean) object;
            }
        }));

        return variableHolders;
    }

    @Override
    protected SearchFragmentPresenter initPresenter() {
        return presenter;
    }

    @Override
    public int initBackStackCountLimitOnBackPress() {
        return 2;
    }


    @Override
    protected SearchFragmentView initBaseView() {
        return this;
    }

    @Override
    protected String initToolbarTitle() {
        // No toolbar title: the search field fills the toolbar area.
        return "";
    }

    /**
     * Builds through the base builder, then sets the optional events subcomponent and the
     * community flag. Both default to null and false when not given.
     */
    public static final class Builder extends BaseFragment.CoreBuilder<SearchFragment.Builder, SearchFragment> {
        private EventsSubComponent eventsSubComponent;
        private boolean hasCommunity;

        @Override
        public SearchFragment build() {
            SearchFragment fragment = super.build();

            fragment.setEventsSubComponent(eventsSubComponent);
            fragment.setHasCommunity(hasCommunity);

            return fragment;
        }

        public Builder eventsSubComponent(EventsSubComponent eventsSubComponent) {
            this.eventsSubComponent = eventsSubComponent;

            return this;
        }

        public SearchFragment.Builder hasCommunity(boolean hasCommunity) {
            this.hasCommunity = hasCommunity;

            return this;
        }

        @Override
        protected Class<SearchFragment> initClass() {
            return SearchFragment.class;
        }
    }
}
