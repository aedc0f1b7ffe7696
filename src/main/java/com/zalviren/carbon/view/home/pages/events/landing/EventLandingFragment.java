/*
 * Hosts one event's landing page. When the view is created, the fragment asks the presenter to
 * load the event, and the presenter calls back through the view methods here to fill the header,
 * the component list and the what's up frame, to show the loading popup and to open pages.
 * openPage adds each page on top of frame_event_landing_outer in the child fragment manager with a
 * back stack entry, so back pops it. The event id comes from the Builder and is saved through
 * willSaveVariables. The timezone is taken from the loaded event and handed to the pages that need
 * it.
 */
package com.zalviren.carbon.view.home.pages.events.landing;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.HomeControllerComponent;
import com.zalviren.carbon.dagger.controller.home.events.landing.EventLandingModule;
import com.zalviren.carbon.dagger.controller.home.events.landing.EventLandingSubComponent;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventProgress;
import com.zalviren.carbon.model.entity.InternalLinkItem;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.WebItem;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.helper.OpenUrlItemHelper;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.provider.widget.EventLoadingPopupWindow;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.events.agenda.AgendaToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.agendadetail.AgendaDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.announcements.AnnouncementListFragment;
import com.zalviren.carbon.view.home.pages.events.attendeelist.AttendeeListFragment;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.CustomListFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.CustomDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.locationlist.LocationListFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.maplist.MapListFragment;
import com.zalviren.carbon.view.home.pages.events.followus.FollowUsFragment;
import com.zalviren.carbon.view.home.pages.events.landing.adapter.ComponentListAdapter;
import com.zalviren.carbon.view.home.pages.events.landing.search.GlobalSearchToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.livestream.LiveStreamDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.overview.EventOverviewFragment;
import com.zalviren.carbon.view.home.pages.events.qr.fragment.QrToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.videoroomlist.VideoRoomListFragment;
import com.zalviren.carbon.view.home.pages.events.wall.list.WallListFragment;
import com.zalviren.carbon.view.home.pages.events.whatsup.WhatsUpFragment;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.realm.Realm;

/**
 * The landing page of an event: its header, its what's up cards and its components, each opening
 * its page over the landing.
 */
public class EventLandingFragment extends BaseToolbarFragment<EventLandingView, EventLandingPresenter>
        implements EventLandingView {

    /**
     * Stored together with the parent it came from, so a different home controller component leads
     * to a new subcomponent on the next call.
     */
    private static EventLandingSubComponent eventLandingSubComponent;
    private static HomeControllerComponent eventLandingParent;

    @Inject
    protected EventLandingPresenter presenter;
    @Inject
    protected EventInteractor eventInteractor;

    private MultiStateFrameLayout multiStateFrameLayout;
    private ComponentListAdapter componentListAdapter;
    private EventLoadingPopupWindow eventLoadingPopupWindow;
    private long eventId;
    private String timezone;

    /**
     * Shared by the pages opened from the landing; built once from the home controller component.
     */
    public static EventLandingSubComponent getEventLandingSubComponent() {
        // Rebuilt when none exists yet or when HomeActivity now returns a different component than
        // the recorded one. While the component stays the same, the landing and every page that
        // asks get the same instance.
        if (eventLandingSubComponent == null || eventLandingParent != HomeActivity.getHomeControllerComponent()) {
            eventLandingParent = HomeActivity.getHomeControllerComponent();
            eventLandingSubComponent = eventLandingParent.createEventLandingSubComponent(new EventLandingModule());
        }
        return eventLandingSubComponent;
    }

    // region [Override]

    @Override
    protected void initDagger() {
        super.initDagger();
        // Fills presenter and eventInteractor from the shared subcomponent; initPresenter only
        // returns the injected field, so without this call it would hand back null.
        getEventLandingSubComponent().inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_event_landing;
    }

    @Override
    protected View onBindView(View rootView) {
        // Assigned before calling the base, so the layout is already in place if the base asks
        // initMultiStateLayout for it.
        multiStateFrameLayout = rootView.findViewById(R.id.multi_state_frame_layout_landing);
        return super.onBindView(rootView);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected EventLandingPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected EventLandingView initBaseView() {
        return this;
    }

    @Override
    protected String initToolbarTitle() {
        // Left empty here; setupPrimaryViews sets the event name as the title once an event is
        // shown.
        return "";
    }

    @Override
    protected int initToolbarMenuResId() {
        return R.menu.menu_event_landing;
    }

    @Override
    protected int initNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    public void onNavigationClick() {
        super.onNavigationClick();
        // The back arrow leaves the landing the same way goToHome does: through an activity back
        // press.
        openEventsHomeFragment();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Search and info both open over the landing for the current eventId; any other menu item
        // goes to the base handling.
        if (item.getItemId() == R.id.action_search) {
            openPage(new GlobalSearchToolbarFragment.Builder().eventId(eventId).build());
            return true;
        }
        if (item.getItemId() == R.id.action_info) {
            openPage(new EventOverviewFragment.Builder().eventId(eventId)
                    .eventLandingSubComponent(getEventLandingSubComponent()).build());
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerComponents = view.findViewById(R.id.recycler_components);
        recyclerComponents.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter only forwards clicks. The presenter decides by the component's type whether
        // to open a web item, a live stream or a component page.
        componentListAdapter = new ComponentListAdapter(component -> presenter.openComponent(component));
        recyclerComponents.setAdapter(componentListAdapter);
        // eventId comes from the Builder or from the restored saved variables; loading starts on
        // every view creation.
        presenter.executeEvent(eventId);
    }

    @Override
    public void onDestroyView() {
        // Null when getEventLoadingPopupWindow was never called. Otherwise the popup is dismissed
        // so it does not outlive the view it was shown over.
        if (eventLoadingPopupWindow != null) {
            eventLoadingPopupWindow.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public int initBackStackCountLimitOnBackPress() {
        return 1;
    }

    @Override
    protected List<VariableHolder> willSaveVariables() {
        List<VariableHolder> variableHolders = super.willSaveVariables();
        // The setter gets the saved value back as an Object and unboxes it with a long cast, so
        // the value saved here must stay a long.
        variableHolders.add(new VariableHolder(eventId, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object result) {
                eventId = (long) result;
            }
        }));
        return variableHolders;
    }

    // endregion

    // region [View]

    @Override
    public EventLoadingPopupWindow getEventLoadingPopupWindow(boolean isParser) {
        // Created lazily and reused for the life of the fragment. The presenter dismisses this
        // same instance on success and on error. The isParser flag plays no part in the choice.
        if (eventLoadingPopupWindow == null) {
            eventLoadingPopupWindow = new EventLoadingPopupWindow(getBaseActivity());
            eventLoadingPopupWindow.setContentView(getLayoutInflater().inflate(R.layout.popup_event_loading, null));
        }
        return eventLoadingPopupWindow;
    }

    /**
     * Shows the loading popup over the landing; the returned setter moves its progress bar.
     */
    @Override
    public OnAsyncSetter<EventProgress> showEventLoading(boolean isParser) {
        final EventLoadingPopupWindow popupWindow = getEventLoadingPopupWindow(isParser);
        final ProgressBar progressBar = popupWindow.getContentView().findViewById(R.id.progress_event_loading);
        // Posted to the view's queue, so isActive and isShowing are checked only when it runs. A
        // second call while the popup is up therefore adds nothing, and a fragment that has gone
        // inactive by then shows nothing.
        requireView().post(() -> {
            if (isActive() && !popupWindow.isShowing()) {
                popupWindow.showAtLocation(requireView(), Gravity.CENTER, 0, 0);
            }
        });
        return new OnAsyncSetter<EventProgress>() {
            @Override
            public void onObjectResult(EventProgress progress) {
                // Progress may arrive off the main thread, so the bar is updated there. For
                // example, total 8 and current 3 fills three eighths of the bar.
                runOnMainThread(() -> {
                    progressBar.setMax(progress.getTotal());
                    progressBar.setProgress(progress.getCurrent());
                });
            }
        };
    }

    @Override
    public void setupPrimaryViews(Event event) {
        setToolbarTitle(event.getName());
        // Handed later to the agenda, attendee, announcement and wall pages; null when the event
        // has no location.
        timezone = event.getEventLocation() != null ? event.getEventLocation().getTimezone() : null;
        GlideProvider.loadImage(getBaseActivity(), event.getBigPictureUrl(),
                (ImageView) requireView().findViewById(R.id.image_event_header),
                RequestOptions.placeholderOf(R.drawable.ic_placeholder_event));
    }

    @Override
    public void setupEvent(Event event) {
        // The components are copied out of Realm before try-with-resources closes the instance, so
        // the adapter holds detached objects that stay readable afterwards.
        try (Realm realm = Realm.getDefaultInstance()) {
            componentListAdapter.swapItems(new ArrayList<>(realm.copyFromRealm(
                    eventInteractor.getComponentsQuery(realm, event.getId()).findAll())));
        }
    }

    @Override
    public void setupWhatsUp(Event event) {
        // Called on every showEvent; the what's up page gets only the event id.
        replaceFragment(R.id.frame_whats_up, new WhatsUpFragment.Builder().eventId(event.getId()).build());
    }

    /**
     * These wrappers let the presenter reach the base fragment's state methods through the view
     * interface. The landing variant and the inner content variant both end in the same content
     * state.
     */
    @Override
    public void onErrorStateInner() {
        onErrorState();
    }

    @Override
    public void onNoDataStateInner() {
        onNoDataState();
    }

    @Override
    public void onContentStateForLanding() {
        onContentState();
    }

    @Override
    public void onContentStateInner() {
        onContentState();
    }

    @Override
    public void openWebItem(WebItem webItem) {
        OpenUriProvider.openUri(getBaseActivity(), webItem.getUrl());
    }

    @Override
    public void openListItem(Item item) {
        // Item details carry the landing's eventId along with the item.
        openPage(new CustomDetailToolbarFragment.Builder().eventId(eventId).item(item).build());
    }

    public void openSessionDetail(Session session) {
        // When the helper returns null for this session id, nothing opens.
        AgendaDetailToolbarFragment fragment = SessionHelper.prepareAgendaDetailFragment(session.getId());
        if (fragment != null) {
            openPage(fragment);
        }
    }

    /**
     * Opens a link's target: its item or session over the landing, or its url.
     */
    public void openInternalLinkItem(InternalLinkItem item) {
        // The helper picks the target and calls back with either a custom detail page or an agenda
        // detail page, and each is opened over the landing. The returned completable is tracked
        // through addDisposable.
        addDisposable(OpenUrlItemHelper.openInternalLinkItem(getBaseActivity(), new OpenUriProvider(), item,
                new OnAsyncSetter<CustomDetailToolbarFragment>() {
                    @Override
                    public void onObjectResult(CustomDetailToolbarFragment fragment) {
                        openPage(fragment);
                    }
                }, new OnAsyncSetter<AgendaDetailToolbarFragment>() {
                    @Override
                    public void onObjectResult(AgendaDetailToolbarFragment fragment) {
                        openPage(fragment);
                    }
                }).subscribeWith(new WorkerDisposableCompletableObserver(this, false)));
    }

    @Override
    public void goToHome() {
        openEventsHomeFragment();
    }

    @Override
    public void openEventsHomeFragment() {
        activityBackPress();
    }

    @Override
    public void openLiveStreamDetail(LiveStream item) {
        // The live stream page is keyed by the stream's componentId, not by an id of its own.
        openPage(new LiveStreamDetailToolbarFragment.Builder().eventId(eventId).liveStreamId(item.getComponentId()).build());
    }

    @Override
    public void openComponentDetail(int id, long componentId) {
        // id is the component's type id. The presenter passes every type here except 9 and 15,
        // which it handles itself.
        Logger.debug(TAG, "openComponentDetail() called with: typeId = [" + id + "], componentId = [" + componentId + "]");
        // Type ids 6, 8 and 14 share the custom list page. Any id without a case, such as 12,
        // shows a retry snackbar instead of opening a page.
        switch (id) {
            case 1:
                openPage(new EventOverviewFragment.Builder().eventId(eventId).componentId(componentId)
                        .eventLandingSubComponent(getEventLandingSubComponent()).build());
                break;
            case 2:
                openPage(new AgendaToolbarFragment.Builder().timezone(timezone).componentId(componentId)
                        .eventLandingSubComponent(getEventLandingSubComponent()).build());
                break;
            case 3:
                // Attendee and wall pages receive the landing's outer frame id as their parent
                // container.
                openPage(new AttendeeListFragment.Builder().componentId(componentId).eventId(eventId).timezone(timezone)
                        .parentBaseContainerId(R.id.frame_event_landing_outer).build());
                break;
            case 4:
                openPage(new AnnouncementListFragment.Builder().eventId(eventId).componentId(componentId).timezone(timezone).build());
                break;
            case 5:
                openPage(new FollowUsFragment.Builder().componentId(componentId).build());
                break;
            case 6:
            case 8:
            case 14:
                openPage(new CustomListFragment.Builder().componentId(componentId).build());
                break;
            case 7:
                openPage(new WallListFragment.Builder().eventId(eventId).componentId(componentId).timezone(timezone)
                        .parentBaseContainerId(R.id.frame_event_landing_outer).build());
                break;
            case 10:
                openPage(new MapListFragment.Builder().componentId(componentId).build());
                break;
            case 11:
                openPage(new LocationListFragment.Builder().componentId(componentId).build());
                break;
            case 13:
                openPage(new QrToolbarFragment.Builder().eventId(eventId).componentId(componentId).build());
                break;
            case 16:
                openPage(new VideoRoomListFragment.Builder().eventId(eventId).componentId(componentId).build());
                break;
            default:
                showSnackbarError(R.string.please_try_again);
        }
    }

    /**
     * Opens a page of the event over the landing; back returns to the landing.
     */
    public void openPage(BaseFragment<?, ?> fragment) {
        // The page is added, not replaced, so the landing stays underneath. Both the tag and the
        // back stack name are the class's simple name, so two pages of one class share a tag.
        getChildFragmentManager().beginTransaction()
                .add(R.id.frame_event_landing_outer, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    // endregion

    public static class Builder extends BaseFragment.CoreBuilder<Builder, EventLandingFragment> {
        private long eventId;

        public Builder eventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        @Override
        public EventLandingFragment build() {
            EventLandingFragment fragment = super.build();
            // Set directly on the new fragment after the base builder creates it. Nothing here
            // puts it into arguments, so only willSaveVariables carries it across recreation.
            fragment.eventId = eventId;
            return fragment;
        }

        @Override
        protected Class<EventLandingFragment> initClass() {
            return EventLandingFragment.class;
        }
    }
}
