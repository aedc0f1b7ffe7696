/*
 * Runs an event's agenda screen: a toolbar with a track filter, a horizontal day strip, and a
 * two-tab pager that holds an all-sessions list and a my-agenda list. onViewCreated and onRetry
 * ask the presenter to load data for componentId and timezone. The view callbacks then fill the
 * screen: setToolbarData stores the sorted track list and reveals the filter item, initCalendar
 * wires the day strip, and setupViewPager builds both list fragments. Day clicks and the filter
 * popup's Done button push the same day, flags and track list into both child fragments. They
 * dereference those fragments, so they need setupViewPager to have completed first.
 */
package com.zalviren.carbon.view.home.pages.events.agenda;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.R2;
import com.zalviren.carbon.dagger.controller.home.events.agenda.AgendaModule;
import com.zalviren.carbon.dagger.controller.home.events.agenda.AgendaSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.landing.EventLandingSubComponent;
import com.zalviren.carbon.model.entity.CalendarItem;
import com.zalviren.carbon.model.entity.FilterPopupItem;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.provider.helper.ComponentHelper;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.helper.FilterHelper;
import com.zalviren.carbon.provider.widget.FilterPopupWindow;
import com.zalviren.carbon.provider.widget.HorizontalDateView;
import com.zalviren.carbon.view.home.pages.events.agenda.adapter.AgendaAdapter;
import com.zalviren.carbon.view.home.pages.events.agenda.all.AgendaListFragment;
import com.zalviren.carbon.view.home.pages.events.agenda.my.MyAgendaListFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.google.android.material.tabs.TabLayout;
import com.drarerex.frame.model.Day;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.adapter.BaseFragmentPagerTitleAdapter;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.adapter.ItemClickDelegate;
import com.drarerex.frame.provider.helper.BreadcrumbHelper;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.widget.DynamicViewPager;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Toolbar-based fragment that is also its own AgendaToolbarView, so the presenter's view callbacks
 * land on the methods below.
 */
public class AgendaToolbarFragment extends BaseToolbarFragment<AgendaToolbarView, AgendaToolbarPresenter>
        implements AgendaToolbarView {

    /**
     * Day strip whose item clicks feed setCurrentDay.
     */
    @BindView(R2.id.htv_agenda_toolbar)
    protected HorizontalDateView horizontalDateView;

    @BindView(R2.id.tab_layout_agenda)
    protected TabLayout tabLayoutAgenda;
    /**
     * Pager that gets its adapter only in the last stage of setupViewPager, after the 500 ms
     * timer.
     */
    @BindView(R2.id.vp_tabs)
    protected DynamicViewPager viewPagerTabs;
    @BindView(R2.id.fsl_base)
    protected MultiStateFrameLayout multiStateFrameLayout;
    /**
     * Filled by initDagger through the agenda subcomponent and handed to the base class by
     * initPresenter.
     */
    @Inject
    protected AgendaToolbarPresenter presenter;
    /**
     * View that the filter popup drops down from.
     */
    @BindView(R2.id.view_popup_anchor)
    protected View viewPopupAnchor;

    /**
     * Rebuilt each time setupViewPager's first stage runs; the last stage reads its page count.
     */
    private BaseFragmentPagerTitleAdapter viewPagerTabAdapter;
    /**
     * Replaced by a new popup on every filter click; filterList updates its count only while it is
     * showing.
     */
    private FilterPopupWindow filterPopupWindow;

    /**
     * componentId, timezone and eventId are registered in willSaveVariables so the base class can
     * restore them.
     */
    private long componentId;
    private long eventId;
    private String timezone;
    /**
     * Both child fragments stay null until setupViewPager's first stage runs. setCurrentDay,
     * setTrackList, setNoTrackActive and setSelectAllActive call into them without null checks.
     */
    private AgendaListFragment agendaListFragment;
    private MyAgendaListFragment myAgendaListFragment;
    private Day currentDay;
    /**
     * Master track list. It is final, so setToolbarData clears and refills it instead of replacing
     * it. The same instance is handed to FilterHelper and to both child builders.
     */
    private final ArrayList<Track> trackList = new ArrayList<>();
    /**
     * Created lazily by getAgendaSubComponent; setupViewPager passes this field directly to the
     * child builders.
     */
    private AgendaSubComponent agendaSubComponent;
    private EventLandingSubComponent eventLandingSubComponent;

    /**
     * Collects timezone, subcomponent and componentId, then sets them on the built fragment
     * through its setters. A componentId that is never set stays 0.
     */
    public static class Builder extends BaseFragment.CoreBuilder<Builder, AgendaToolbarFragment> {
        private String timezone;
        private EventLandingSubComponent eventLandingSubComponent;
        private long componentId;

        @Override
        protected Class<AgendaToolbarFragment> initClass() {
            return AgendaToolbarFragment.class;
        }

        public Builder timezone(String str) {
            timezone = str;
            return this;
        }

        public Builder eventLandingSubComponent(EventLandingSubComponent eventLandingSubComponent) {
            this.eventLandingSubComponent = eventLandingSubComponent;
            return this;
        }

        public Builder componentId(long componentId) {
            this.componentId = componentId;
            return this;
        }

        @Override
        public AgendaToolbarFragment build() {
            // The base CoreBuilder creates the instance; the extra values are applied to it
            // afterwards.
            final AgendaToolbarFragment agendaToolbarFragment = super.build();
            agendaToolbarFragment.setEventLandingSubComponent(eventLandingSubComponent);
            agendaToolbarFragment.setTimezone(timezone);
            agendaToolbarFragment.setComponentId(componentId);
            return agendaToolbarFragment;
        }
    }

    /**
     * Re-runs the adapter's android.widget.Filter with an empty constraint. When filtering
     * completes, the open popup's count is refreshed. Calls are serialized on this fragment's
     * monitor.
     */
    private synchronized void filterList(AgendaAdapter agendaAdapter) {
        agendaAdapter.getFilter().filter("", new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                try {
                    // The count shown is the adapter's item-type count, not the count argument;
                    // both are logged for comparison.
                    final int size = agendaAdapter.getItemCountAsItemType();
                    Logger.debug(TAG, "onFilterComplete() called with: size = [" + size + "] count = [" + count + "]");
                    // A dismissed or not yet created popup is left alone.
                    if (filterPopupWindow != null && filterPopupWindow.isShowing()) {
                        filterPopupWindow.setItemCount(size);
                    }
                } catch (Exception e) {
                    // Any failure while updating the count is logged as a breadcrumb and
                    // swallowed.
                    BreadcrumbHelper.logException(TAG, "onFilterComplete: ", e);
                }
            }
        });
    }

    /**
     * The first call builds the subcomponent from the event landing subcomponent with a fresh
     * AgendaModule; later calls return the cached one.
     */
    private AgendaSubComponent getAgendaSubComponent() {
        if (agendaSubComponent == null) {
            agendaSubComponent = getEventLandingSubComponent().createAgendaSubComponent(new AgendaModule());
        }
        return agendaSubComponent;
    }

    /**
     * Uses the subcomponent the Builder supplied, falling back to the static one on
     * EventLandingFragment.
     */
    private EventLandingSubComponent getEventLandingSubComponent() {
        if (eventLandingSubComponent == null) {
            eventLandingSubComponent = EventLandingFragment.getEventLandingSubComponent();
        }
        return eventLandingSubComponent;
    }

    @Override
    protected void initDagger() {
        super.initDagger();
        // Injection fills presenter, which initPresenter then returns.
        getAgendaSubComponent().inject(this);
    }

    @Override
    public void initCalendar(ArrayList<CalendarItem> calendarList, int position) {
        horizontalDateView
                .setItemClickListener(new BaseRecyclerAdapter.ItemClickListener<CalendarItem>() {
                    @Override
                    public void onItemClicked(CalendarItem item) {
                        Logger.debug(TAG, "onItemClicked() day called with: item = [" + item + "]");
                        // Forwards the clicked day to both child lists through setCurrentDay.
                        setCurrentDay(item.getDay());
                    }

                    @Override
                    public void onItemClicked(int position) {
                        // Position-based clicks are delegated to ItemClickDelegate, which receives
                        // this listener.
                        ItemClickDelegate.onItemClicked(this, position);
                    }
                })
                .setCalendarList(calendarList)
                .init(position);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_agenda_toolbar;
    }

    @Override
    protected AgendaToolbarPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected AgendaToolbarView initBaseView() {
        return this;
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected String initToolbarTitle() {
        // Left empty here; setToolbarData sets the real title once data arrives.
        return "";
    }

    @Override
    protected int initNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    protected int initToolbarMenuResId() {
        return R.menu.menu_agenda;
    }


    @Override
    public void onCreateOptionsFragmentMenu(final Menu menu) {
        super.onCreateOptionsFragmentMenu(menu);
        final MenuItem menuItem = menu.findItem(R.id.action_filter);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }

    /**
     * Does nothing if the toolbar menu or the filter item is missing.
     */
    private void setFilterAvailable(boolean available) {
        final Menu menu = toolbar.getMenu();
        if (menu != null) {
            final MenuItem item = menu.findItem(R.id.action_filter);
            if (item != null) {
                item.setVisible(available);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int i = item.getItemId();
        if (i == R.id.action_filter) {
            Logger.debug(TAG, "onMenuItemClick: action_filter has been clicked");
            addDisposable(Single.create(new SingleOnSubscribe<AgendaAdapter>() {
                        @Override
                        public void subscribe(final SingleEmitter<AgendaAdapter> emitter) throws Exception {
                            // Snapshots the all-agenda fragment's current flags so the popup opens
                            // in the same filter state.
                            final boolean trackAvailable = agendaListFragment.isTrackAvailable();
                            final boolean noTrackActive = agendaListFragment.isNoTrackActive();
                            final boolean selectAllActive = agendaListFragment.isSelectAllActive();

                            // Sorts the master list in place before it is copied, so the popup's
                            // track rows come out in sorted order.
                            Collections.sort(trackList);

                            // The all-agenda fragment's current track list, copied, becomes the
                            // popup adapter's track list.
                            final ArrayList<Track> trackListOriginal =
                                    ListUtils.copyList(agendaListFragment.getTrackList(), Track.class);

                            // trackListCopy supplies the popup's checkbox rows and receives the
                            // per-track session counts below.
                            final ArrayList<Track> trackListCopy = ListUtils.copyList(trackList, Track.class);

                            final ArrayList<Session> wholeItemList =
                                    new ArrayList<>(agendaListFragment.getWholeItemList());

                            // Count the sessions of each track, skipping section items
                            for (final Session session : wholeItemList) {
                                // Session items add one to each track they carry; a session with
                                // no tracks adds one to the no-track entry only. Example: a
                                // session tagged A and B raises A and B by one each, while an
                                // untagged session raises only the no-track row.
                                if (session.getListItemType() == 1) {
                                    continue;
                                }
                                final List<Track> sessionTrackList = session.getTracks();
                                for (final Track track : trackListCopy) {
                                    boolean contains = false;
                                    if (ListUtils.isNotEmpty(sessionTrackList)) {
                                        // Matching relies on Track.equals through List.contains.
                                        contains = sessionTrackList.contains(track);
                                    } else {
                                        if (track.isNoTrack()) {
                                            contains = true;
                                        }
                                    }
                                    if (contains) {
                                        track.setCount(track.getCount() + 1);
                                    }
                                }

                            }

                            final boolean sessionReminderEnabled = ComponentHelper.isSessionReminderEnabled(componentId);
                            // Standalone adapter used only to count sessions under the popup's
                            // selection. It holds the whole session list with day and header
                            // selection switched off.
                            final AgendaAdapter filterWindowAdapter = new AgendaAdapter(null, null, timezone, sessionReminderEnabled, null, null);
                            filterWindowAdapter.setTrackAvailable(trackAvailable);
                            filterWindowAdapter.setNoTrackActive(noTrackActive);
                            filterWindowAdapter.setSelectAllActive(selectAllActive);
                            filterWindowAdapter.setTrackList(trackListOriginal);
                            filterWindowAdapter.setDaySelectionActive(false);
                            filterWindowAdapter.setHeaderSelectionActive(false);
                            filterWindowAdapter.swapItems(wholeItemList);

                            // The callbacks below capture filterWindowAdapter and trackListCopy.
                            // While the popup is open, check changes therefore alter only these
                            // copies, not the child fragments.
                            filterPopupWindow = new FilterPopupWindow(new FilterPopupWindow.Builder()// Context is needed
                                    .context(getBaseActivity())

                                    // Title of the window list
                                    .title(ResourceHelper.getString(R.string.sessions))

                                    // FilterPopupWindow can deal more than one inner filter
                                    .addInnerFilterList(new FilterPopupWindow.InnerFilterListHolder(
                                            new ArrayList<>(trackListCopy),// Filter items data
                                            ResourceHelper.getString(R.string.tracks), // Inner Filter title
                                            new FilterPopupWindow.OnCheckStatusCallback() {// inner filter change listener
                                                @Override
                                                public void onCheckStatusChanged(FilterPopupWindow.InnerFilterListHolder innerFilterListHolder,
                                                                                 FilterPopupItem item,
                                                                                 int position,
                                                                                 boolean status) {
                                                    Logger.debug(TAG, "onCheckStatusChanged() called with: innerFilterListHolder = [" + innerFilterListHolder + "], item = [" + item + "], position = [" + position + "], status = [" + status + "]");
                                                    // FilterHelper applies the check change to the
                                                    // adapter, the copy list and the popup. Re-filtering
                                                    // then refreshes the shown count.
                                                    FilterHelper.onCheckStatusChanged(
                                                            innerFilterListHolder,
                                                            item,
                                                            position,
                                                            status,
                                                            filterWindowAdapter,
                                                            trackListCopy,
                                                            filterPopupWindow);
                                                    filterList(filterWindowAdapter);
                                                }
                                            },
                                            new FilterPopupWindow.OnSelectAllToggleClickedCallback() {
                                                @Override
                                                public void onSelectAllToggleClicked(FilterPopupWindow.InnerFilterListHolder holder) {
                                                    Logger.debug(TAG, "onSelectAllToggleClicked() called with: innerFilterListHolder = [" + holder + "]");
                                                    // Select-all is applied the same way and is followed
                                                    // by the same re-filter.
                                                    FilterHelper.checkSelectAll(holder, trackListCopy, filterWindowAdapter, filterPopupWindow);
                                                    filterList(filterWindowAdapter);
                                                }
                                            }))

                                    // Initial list item length on Filter Window
                                    .count(filterWindowAdapter.getItemCountAsItemType())

                                    .doneClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Logger.debug(TAG, "onClick() done called with: v = [" + v + "]");
                                            // On Done, the adapter's resulting track list is
                                            // reconciled with the master list through
                                            // FilterHelper. The flags and the list are then pushed
                                            // to both child fragments.
                                            final ArrayList<Track> newTrackList = new ArrayList<>(filterWindowAdapter.getTrackList());
                                            FilterHelper.updateFilterListDependsTrackList(newTrackList, trackList);
                                            setSelectAllActive(filterWindowAdapter.isSelectAllActive());
                                            setNoTrackActive(filterWindowAdapter.isNoTrackActive());
                                            setTrackList(newTrackList);
                                            // The icon turns active when fewer tracks remain than
                                            // the master holds. Example: master 5 and new list 3
                                            // gives active, and the icon then counts master tracks
                                            // flagged not selected.
                                            updateFilterImage(newTrackList.size() < trackList.size(), trackList);
                                        }
                                    })
                                    .cancelClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Cancel only logs, so both child fragments keep their
                                            // previous filter.
                                            Logger.debug(TAG, "onClick() cancel called with: v = [" + v + "]");
                                        }
                                    })
                                    .build());

                            // The adapter is emitted so the main-thread observer can filter it and
                            // show the popup.
                            emitter.onSuccess(filterWindowAdapter);
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new WorkerDisposableSingleObserver<AgendaAdapter>(this, true) {
                                @Override
                                public void onSuccess(final AgendaAdapter filterListAdapter) {
                                    super.onSuccess(filterListAdapter);
                                    // Filters once on the main thread. The popup is shown below
                                    // the anchor 150 ms later, with the item count read at that
                                    // moment.
                                    filterList(filterListAdapter);
                                    viewPopupAnchor.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            filterPopupWindow.setItemCount(filterListAdapter.getItemCountAsItemType());
                                            filterPopupWindow.showAsDropDown(viewPopupAnchor);
                                        }
                                    }, 150);
                                }
                            })
            );

            // Consumes the click so the base class does not handle the filter item.
            return true;
        }
        return super.onMenuItemClick(item);
    }


    @Override
    public void onNavigationClick() {
        super.onNavigationClick();
        // Leaves the screen through the activity's back handling after the base class has handled
        // the click.
        activityBackPress();
    }

    @Override
    public int initBackStackCountLimitOnBackPress() {
        return 1;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Repeats the same request that onViewCreated issues.
        presenter.executeComponent(componentId, timezone);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts loading once the view exists; the view callbacks fill the toolbar, calendar and
        // pager afterwards.
        presenter.executeComponent(componentId, timezone);
    }

    @Override
    public void setToolbarData(String title, ArrayList<Track> trackList) {
        setToolbarTitle(title);
        this.trackList.clear();
        this.trackList.addAll(trackList);
        Collections.sort(this.trackList);
        setFilterAvailable(ListUtils.isNotEmpty(trackList));
    }

    /**
     * Called by Builder.build right after construction, before any lifecycle method runs.
     */
    protected void setEventLandingSubComponent(EventLandingSubComponent eventLandingSubComponent) {
        this.eventLandingSubComponent = eventLandingSubComponent;
    }

    protected void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    protected void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Applies the flag to both child lists so the two tabs filter alike.
     */
    private void setSelectAllActive(boolean flag) {
        agendaListFragment.setSelectAllActive(flag);
        myAgendaListFragment.setSelectAllActive(flag);
    }

    private void setNoTrackActive(boolean flag) {
        agendaListFragment.setNoTrackActive(flag);
        myAgendaListFragment.setNoTrackActive(flag);
    }

    /**
     * Both tabs receive the same list instance.
     */
    private void setTrackList(ArrayList<Track> trackList) {
        agendaListFragment.setTrackList(trackList);
        myAgendaListFragment.setTrackList(trackList);
    }

    // When active, the filter icon shows how many tracks are deselected
    private void updateFilterImage(boolean active, ArrayList<Track> trackList) {
        final Menu menu = toolbar.getMenu();
        if (menu != null) {
            final MenuItem item = menu.findItem(R.id.action_filter);
            if (item != null) {
                try {
                    // If it's not active it means all selected, then 0
                    String imageByNumber;
                    if (active) {
                        // 0 ... n but limit to 9
                        int count = 0;
                        for (int i = 0, size = trackList.size(); i < size; i++) {
                            if (trackList.get(i).isNotSelected()) {
                                count++;
                            }
                        }
                        imageByNumber = count > 9 ? "9_plus" : String.valueOf(count);
                        item.setIcon(ResourceHelper.getDrawableByName("ic_filter_" + imageByNumber));
                    } else {
                        // Inactive means nothing is filtered out, so the zero icon is used without
                        // counting.
                        item.setIcon(R.drawable.ic_filter_0);
                    }
                } catch (Exception e) {
                    BreadcrumbHelper.logException(TAG, "updateFilterImage: ", e);
                    // If the named drawable lookup fails, the error is logged and the icon falls
                    // back to zero.
                    item.setIcon(R.drawable.ic_filter_0);
                }
            }
        }
    }

    /**
     * Stores the day and forwards it to both child lists.
     */
    private void setCurrentDay(Day currentDay) {
        this.currentDay = currentDay;
        agendaListFragment.setCurrentDay(currentDay);
        myAgendaListFragment.setCurrentDay(currentDay);
    }

    /**
     * Smooth scrolling is turned off before binding, and the binding takes the tab titles from the
     * pager's adapter.
     */
    private void setupTabLayout() {
        tabLayoutAgenda.setSmoothScrollingEnabled(false);
        tabLayoutAgenda.setupWithViewPager(viewPagerTabs);
    }

    @Override
    public Completable setupViewPager(long eventId, boolean sessionReminderEnabled, Day currentDay) {
        this.eventId = eventId;
        this.currentDay = currentDay;
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                viewPagerTabAdapter = new BaseFragmentPagerTitleAdapter(getChildFragmentManager());

                // Filter state defaults to no select-all and no-track active. These defaults stand
                // when no tracks are available.
                final boolean trackAvailable = FilterHelper.isFilterAvailable(trackList);
                boolean updateFilterImage = false;
                boolean selectAllActive = false;
                boolean noTrackActive = true;
                if (trackAvailable) {
                    // FilterHelper reconciles the master list with the saved filter for this
                    // component; its result decides whether the icon is shown active.
                    updateFilterImage = FilterHelper.updateTrackListDependsFilter(trackList, componentId);
                    selectAllActive = FilterHelper.isSelectAllActiveBetweenTrackList(trackList);

                    final FilterHelper.FilterHolder<Track> filterHolder =
                            FilterHelper.getFilterHolder(trackList, componentId, Track.class, 1);

                    // noTrackActive stays true unless the holder exists and has a no-track item,
                    // which then sets it to the inverse of that item's not-selected flag.
                    if (filterHolder != null) {
                        final Track noTrack = filterHolder.getNoTrackItem();
                        if (noTrack != null) {
                            noTrackActive = !noTrack.isNotSelected();
                        }
                    }
                    updateFilterImage(updateFilterImage, trackList);
                }
                // Community events use the schedule tab titles instead of the agenda titles.
                final boolean communityEvent = EventHelper.isCurrentEventCommunity();
                final String agenda = communityEvent ? ResourceHelper.getString(R.string.schedule) : ResourceHelper.getString(R.string.agenda);
                // Both child builders receive the same ids, day, flags, track list and container
                // id, so the two tabs start in the same filter state.
                agendaListFragment =
                        ((AgendaListFragment.Builder) ((AgendaListFragment.Builder) new AgendaListFragment.Builder()
                                .agendaSubComponent(agendaSubComponent)
                                .eventId(eventId)
                                .timezone(timezone)
                                .componentId(componentId)
                                .trackAvailable(trackAvailable)
                                .selectedDay(currentDay)
                                .noTrackActive(noTrackActive)
                                .selectAllActive(selectAllActive)
                                .trackList(trackList))
                                .parentBaseContainerId(R.id.frame_agenda_toolbar_outer))
                                .isSessionReminderEnabled(sessionReminderEnabled)
                                .build();

                // Tab order is fixed: all sessions first, then my agenda.
                viewPagerTabAdapter.addFragment(agendaListFragment, agenda);
                final String myAgenda = communityEvent ? ResourceHelper.getString(R.string.my_schedule) : ResourceHelper.getString(R.string.my_agenda);
                myAgendaListFragment = (MyAgendaListFragment) ((MyAgendaListFragment.Builder) ((MyAgendaListFragment.Builder) ((MyAgendaListFragment.Builder) ((MyAgendaListFragment.Builder) ((MyAgendaListFragment.Builder) ((MyAgendaListFragment.Builder) ((MyAgendaListFragment.Builder)
                        new MyAgendaListFragment.Builder()
                                .agendaSubComponent(agendaSubComponent)
                                .eventId(eventId)
                                .timezone(timezone)
                                .componentId(componentId)
                                .trackAvailable(trackAvailable))
                                .selectedDay(currentDay))
                                .noTrackActive(noTrackActive))
                                .selectAllActive(selectAllActive))
                                .trackList(trackList))
                                .parentBaseContainerId(R.id.frame_agenda_toolbar_outer))
                                .isSessionReminderEnabled(sessionReminderEnabled))
                                .build();
                viewPagerTabAdapter.addFragment(myAgendaListFragment, myAgenda);
                emitter.onComplete();
            }
        })
                .concatWith(Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
                .concatWith(Completable.create(emitter -> {
                    // The offscreen limit equals the page count, so both tabs stay alive, as
                    // setCurrentDay and the filter setters need.
                    viewPagerTabs.setOffscreenPageLimit(viewPagerTabAdapter.getCount());
                    viewPagerTabs.setAdapter(viewPagerTabAdapter);
                    // The tab layout is bound after the adapter is set, so tabs are created from
                    // the adapter's titles.
                    setupTabLayout();
                    emitter.onComplete();
                }));
    }

    @Override
    protected List<VariableHolder> willSaveVariables() {
        final List<VariableHolder> variableHolderList = super.willSaveVariables();
        variableHolderList.add(new VariableHolder(componentId, new OnAsyncSetter<Long>() {
            @Override
            public void onObjectResult(Long result) {
                componentId = result;
            }
        }));
        variableHolderList.add(new VariableHolder(timezone, new OnAsyncSetter<String>() {
            @Override
            public void onObjectResult(String result) {
                timezone = result;
            }
        }));
        variableHolderList.add(new VariableHolder(eventId, new OnAsyncSetter<Long>() {
            @Override
            public void onObjectResult(Long result) {
                eventId = result;
            }
        }));
        return variableHolderList;
    }
}
