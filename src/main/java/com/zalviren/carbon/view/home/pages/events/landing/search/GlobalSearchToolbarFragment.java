/*
 * Search page for one event, opened inside the landing's outer frame. Every change to the query
 * goes to the presenter and to the adapter, which also keeps the track list for its own filtering.
 * While the query is empty, the stored search history shows instead of results. Clicks on results
 * are routed by the item's class: sessions, items and announcements open through the parent
 * landing, while attendees and regions go to the presenter first, which can answer through
 * checkAction, openUserDialog, openConnectionDetail or openMapDetail. The page must be a child of
 * EventLandingFragment, because landing() casts the parent to it.
 */
package com.zalviren.carbon.view.home.pages.events.landing.search;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsModule;
import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.ConflictedSession;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.SearchHistory;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SocialAccount;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.model.entity.FilterPopupItem;
import com.zalviren.carbon.provider.enums.ReminderOption;
import com.zalviren.carbon.provider.helper.AccountHelper;
import com.zalviren.carbon.provider.helper.FilterHelper;
import com.zalviren.carbon.provider.helper.ReminderHelper;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.widget.FilterPopupWindow;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragment;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.maplist.MapListFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.events.landing.search.adapter.GlobalSearchAdapter;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.provider.utils.KeyboardUtils;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;

import javax.inject.Inject;

import io.realm.Realm;
import io.realm.Sort;

/**
 * Searches inside one event: sessions, announcements, items, accounts, locations and attendees,
 * with the search history and a filter by track.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class GlobalSearchToolbarFragment extends BasePaginatedListFragment<GlobalSearchItem, RecyclerView,
        GlobalSearchAdapter, GlobalSearchToolbarView, GlobalSearchToolbarPresenter>
        implements GlobalSearchToolbarView {

    @Inject
    protected GlobalSearchToolbarPresenter presenter;
    @Inject
    protected CarbonTelemetryListener telemetry;

    @BindView(R.id.multiStateFrameLayout_search_global)
    protected MultiStateFrameLayout multiStateFrameLayoutGlobal;
    @BindView(R.id.multiStateFrameLayout_search_global_inner)
    protected MultiStateFrameLayout multiStateFrameLayout;
    @BindView(R.id.recycler_global_search_list)
    protected RecyclerView recyclerGlobalSearchList;
    @BindView(R.id.text_title)
    protected TextView textTitle;
    @BindView(R.id.image_filter)
    protected ImageView imageFilter;
    @BindView(R.id.search_view)
    protected SearchView searchView;
    @BindView(R.id.frame_search_history)
    protected FrameLayout frameSearchHistory;
    @BindView(R.id.view_popup_anchor)
    protected View viewPopupAnchor;
    @BindView(R.id.view_options_anchor)
    protected View viewOptionsAnchor;

    private long eventId;
    private String timezone;
    private int attendeeCount;
    private ArrayList<Track> trackList = new ArrayList<>();
    private FilterPopupWindow filterPopupWindow;

    // region [Override]

    @Override
    protected void initDagger() {
        super.initDagger();
        // Uses the landing's shared subcomponent, so this presenter comes from the same graph as
        // the landing's.
        EventLandingFragment.getEventLandingSubComponent().inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_global_search_toolbar;
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerGlobalSearchList;
    }

    @Override
    protected GlobalSearchAdapter initRecyclerAdapter() {
        // The adapter gets the timezone field's value at creation; later values reach it through
        // setTimezone.
        return new GlobalSearchAdapter(timezone, item -> {
            if (item instanceof Attendee) {
                Attendee attendee = (Attendee) item;
                // The flag is true only for an attendee who is not yet a connection and is not the
                // current user. Tapping your own entry, for example, passes false.
                presenter.findItemForAction(attendee, eventId, attendee.getConnection() == null
                        && attendee.getUser().getId() != SessionManager.getCurrentUser().getId());
            } else if (item instanceof Region) {
                presenter.fetchMapDetail(eventId, (Region) item);
            } else if (item instanceof Session) {
                // These open through the parent landing, so the pages go into the landing's outer
                // frame on top of this search page.
                landing().openSessionDetail((Session) item);
            } else if (item instanceof Item) {
                landing().openListItem((Item) item);
            } else if (item instanceof SocialAccount) {
                // Social accounts open a url at once; getListItemOpenUrl builds it from the
                // account's type id and detail.
                OpenUriProvider.openUri(getBaseActivity(), AccountHelper.getListItemOpenUrl(
                        ((SocialAccount) item).getTypeId(), ((SocialAccount) item).getDetail(), true));
            } else if (item instanceof Announcement) {
                landing().openInternalLinkItem((Announcement) item);
            }
        }, item -> {
            // The second listener is the alternate action. Attendees go to the presenter with the
            // flag false, and sessions first ask for a reminder choice, then update the join
            // status with it. Other types do nothing.
            if (item instanceof Attendee) {
                presenter.findItemForAction((Attendee) item, eventId, false);
            } else if (item instanceof Session) {
                ReminderHelper.chooseReminder(getBaseActivity(), (Session) item, new OnAsyncSetter<ReminderOption>() {
                    @Override
                    public void onObjectResult(ReminderOption reminderOption) {
                        presenter.updateJoinStatus(eventId, (Session) item, reminderOption);
                    }
                });
            }
        }, telemetry);
    }

    @Override
    protected GlobalSearchToolbarPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected GlobalSearchToolbarView initBaseView() {
        return this;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept expanded, so the query field always shows.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                KeyboardUtils.hideKeyboard(getBaseActivity());
                // Submitting hides the keyboard and searches with saveQuery true. Typing searches
                // on every change with saveQuery false, so only submitted queries are marked for
                // saving.
                search(query, true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                search(query, false);
                return true;
            }
        });
        // The history is drawn only here, so queries saved later appear only when the page is
        // created again.
        presenter.prepareSearchEnvironment(eventId);
        fillSearchHistory();
    }

    // endregion

    // region [Action]

    @OnClick(R.id.image_filter)
    protected void onImageFilterClick() {
        presenter.executeFetchingFilterPopUpProperties(getTrackList());
    }

    @OnClick(R.id.image_back)
    protected void onImageBackClick() {
        activityBackPress();
    }

    @OnClick(R.id.image_options)
    protected void onImageOptionsClick() {
        // Clears the stored history and the drawn rows together.
        presenter.clearSearchHistory();
        frameSearchHistory.removeAllViews();
    }

    private EventLandingFragment landing() {
        // Needs the parent to be the landing; any other parent makes this cast throw
        // ClassCastException.
        return (EventLandingFragment) getParentFragment();
    }

    private void search(String query, boolean saveQuery) {
        listadapter.setQuery(query);
        // History shows only for an empty query. For example, typing "a" hides it and clearing the
        // field brings it back.
        frameSearchHistory.setVisibility(TextUtilsFrame.isNotEmpty(query) ? View.GONE : View.VISIBLE);
        presenter.search(eventId, query, saveQuery);
    }

    /**
     * The last queries of this event, newest first; a tap searches again.
     */
    private void fillSearchHistory() {
        LinearLayout historyList = new LinearLayout(getContext());
        historyList.setOrientation(LinearLayout.VERTICAL);
        try (Realm realm = Realm.getDefaultInstance()) {
            // Only this event's queries, newest searchDate first. Each row's text is read inside
            // the try block, while the Realm is still open.
            for (SearchHistory history : realm.where(SearchHistory.class).equalTo("eventId", eventId)
                    .sort("searchDate", Sort.DESCENDING).findAll()) {
                TextView textQuery = (TextView) getLayoutInflater().inflate(R.layout.item_search_history, historyList, false);
                textQuery.setText(history.getQuery());
                // Tapping a row puts its text into the search view and submits it, which runs
                // search with saveQuery true.
                textQuery.setOnClickListener(v -> searchView.setQuery(textQuery.getText(), true));
                historyList.addView(textQuery);
            }
        }
        // Old rows are removed first, so a second call does not stack two lists.
        frameSearchHistory.removeAllViews();
        frameSearchHistory.addView(historyList);
    }

    // endregion

    // region [View]

    @Override
    public ArrayList<Track> getTrackList() {
        return trackList;
    }

    @Override
    public void setTrackList(ArrayList<Track> trackList) {
        // Keeps the given list itself, not a copy. The filter icon hides when there are no tracks.
        this.trackList = trackList;
        listadapter.setTrackList(trackList);
        imageFilter.setVisibility(trackList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAttendeeCount(int attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    @Override
    public int getAttendeeCount() {
        return attendeeCount;
    }

    @Override
    public void setTimezone(String timeZoneAcronym) {
        timezone = timeZoneAcronym;
        listadapter.setTimezone(timeZoneAcronym);
    }

    @Override
    public void goToHome() {
        activityBackPress();
    }

    @Override
    public void checkAction(Attendee attendee) {
        // Your own entry goes to openMeWithEdit, a connected attendee to the connection detail
        // lookup, and anyone else gets a connection request for their user id.
        if (attendee.getUser().getId() == SessionManager.getCurrentUser().getId()) {
            presenter.openMeWithEdit();
        } else if (attendee.getConnection() != null) {
            presenter.findConnectionForDetail(attendee);
        } else {
            presenter.addConnection(attendee.getUser().getId());
        }
    }

    /**
     * The attendee list's user dialog: connect (or remove), or contact with a message.
     */
    @Override
    public void openUserDialog(Attendee item, long attendeeId) {
        final long userId = item.getUser().getId();
        final Connection connection = item.getConnection();
        // Whether a connection exists decides which of the add and remove actions the dialog
        // offers. The third callback receives the typed text as the message.
        BaseAttendeeListFragment.showUserDialog(dialogManager, item.getUser().getFullName(), connection != null,
                () -> presenter.addConnection(userId), () -> presenter.removeConnection(userId),
                text -> presenter.contactAttendee(userId, eventId, text));
    }

    @Override
    public void openConnectionDetail(long localUserId) {
        // Builds a new connections subcomponent for each detail it opens.
        landing().openPage(new ConnectionDetailToolbarFragment.Builder()
                .connectionId(localUserId)
                .connectionsSubComponent(HomeActivity.getHomeControllerComponent().createConnectionsSubComponent(new ConnectionsModule()))
                .timezone(timezone)
                .parentBaseContainerId(R.id.frame_event_landing_outer)
                .build());
    }

    @Override
    public void openMapDetail(long eventId, Region region, Map selectedMap, long id, String title) {
        // Only the map's componentId and the given id are used; region, eventId and title play no
        // part here.
        landing().openPage(new MapListFragment.Builder().componentId(selectedMap.getComponentId()).mapId(id).build());
    }

    /**
     * The same track filter window as the agenda's; done keeps the rows of the checked tracks.
     */
    @Override
    public void showFilterWindow(ArrayList<Track> trackList, long selectedTrackId) {
        // The copy is what cancel restores. Check changes edit the adapter's track list through
        // FilterHelper. Done takes that edited list as the new track list and reruns the adapter's
        // filter with its current query, and cancel puts the copy back.
        final ArrayList<Track> trackListCopy = new ArrayList<>(trackList);
        filterPopupWindow = new FilterPopupWindow(new FilterPopupWindow.Builder()
                .context(getBaseActivity())
                .title(ResourceHelper.getString(R.string.search_results))
                .addInnerFilterList(new FilterPopupWindow.InnerFilterListHolder(
                        new ArrayList<>(trackListCopy),
                        ResourceHelper.getString(R.string.tracks),
                        new FilterPopupWindow.OnCheckStatusCallback() {
                            @Override
                            public void onCheckStatusChanged(FilterPopupWindow.InnerFilterListHolder holder,
                                                             FilterPopupItem item, int position, boolean status) {
                                FilterHelper.onCheckStatusChanged(holder, item, position, status, listadapter,
                                        trackListCopy, filterPopupWindow);
                            }
                        },
                        new FilterPopupWindow.OnSelectAllToggleClickedCallback() {
                            @Override
                            public void onSelectAllToggleClicked(FilterPopupWindow.InnerFilterListHolder holder) {
                                FilterHelper.checkSelectAll(holder, trackListCopy, listadapter, filterPopupWindow);
                            }
                        }))
                .count(listadapter.getItemCountAsItemType())
                .doneClickListener(v -> {
                    setTrackList(new ArrayList<>(listadapter.getTrackList()));
                    listadapter.getFilter().filter(listadapter.getQuery());
                })
                .cancelClickListener(v -> setTrackList(trackListCopy))
                .build());
        filterPopupWindow.showAsDropDown(viewPopupAnchor);
    }

    @Override
    public void showSessionJoinErrorDialog(String message1, String message2) {
        // Both messages go into one error dialog, one per line.
        showErrorDialog(message1 + "\n" + message2);
    }

    @Override
    public void showSessionConflictDialog(String title, String cancelText, ArrayList<ConflictedSession> conflictedSessionList) {
        // Only the title is shown; the cancel text and the conflicted sessions are not used.
        showErrorDialog(title);
    }

    // This overload and the ones below pass straight to the base implementation with raw types,
    // which the class-level suppression covers.
    @Override
    public void addItemList(int index, ArrayList arrayList) {
        super.addItemList(index, arrayList);
    }

    @Override
    public void addItemList(int index, ArrayList arrayList, boolean isNotify) {
        super.addItemList(index, arrayList, isNotify);
    }

    @Override
    public void addItemList(ArrayList arrayList) {
        super.addItemList(arrayList);
    }

    @Override
    public void addItemList(ArrayList arrayList, boolean isNotify) {
        super.addItemList(arrayList, isNotify);
    }

    @Override
    public void addItemListToStart(ArrayList arrayList) {
        super.addItemListToStart(arrayList);
    }

    @Override
    public void addItemListToStart(ArrayList arrayList, boolean isNotify) {
        super.addItemListToStart(arrayList, isNotify);
    }

    @Override
    public void fillItemList(ArrayList arrayList) {
        super.fillItemList(arrayList);
    }

    @Override
    public void fillItemList(ArrayList arrayList, boolean isNotify) {
        super.fillItemList(arrayList, isNotify);
    }

    @Override
    public void showInfoDialog(String title, String message, OnAsyncSetter listener) {
        super.showInfoDialog(title, message, listener);
    }

    @Override
    public void showInfoDialog(int title, int message, OnAsyncSetter listener) {
        super.showInfoDialog(title, message, listener);
    }

    @Override
    public void showErrorDialog(String message, OnAsyncSetter listener) {
        super.showErrorDialog(message, listener);
    }

    @Override
    public void showErrorDialog(int title, OnAsyncSetter listener) {
        super.showErrorDialog(title, listener);
    }

    // endregion

    public static class Builder extends BaseFragment.CoreBuilder<Builder, GlobalSearchToolbarFragment> {
        private long eventId;

        public Builder eventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        @Override
        public GlobalSearchToolbarFragment build() {
            GlobalSearchToolbarFragment fragment = super.build();
            // Set on the fragment after the base builder creates it. This is the event that every
            // search, history query and page opened from here uses.
            fragment.eventId = eventId;
            return fragment;
        }

        @Override
        protected Class<GlobalSearchToolbarFragment> initClass() {
            return GlobalSearchToolbarFragment.class;
        }
    }
}
