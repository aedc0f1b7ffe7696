/*
 * Shows one event or community page: header and thumbnail images, title, date range, place card,
 * an HTML overview with address, a static map, and a join button whose action depends on the
 * event's pass type. The Builder supplies the event, its id, the community flag and optionally a
 * Dagger subcomponent, and initDagger picks the subcomponent that injects the presenter. When the
 * view is created, the fragment asks the presenter about attendance and, if an event was supplied,
 * fills the page and requests the map. Events that arrive later through updateEventDetail take the
 * same fill path. Both click handlers, onMapReady and updateButtonJoinVisibility read the shared
 * event field through checkEvent, which leaves the screen when it is null.
 */
package com.zalviren.carbon.view.home.pages.events.overview;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.landing.EventLandingSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.overview.EventOverviewModule;
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsModule;
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsSubComponent;
import com.zalviren.carbon.model.entity.Description;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventLocation;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.MapViewOwner;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.EmailChecker;
import com.drarerex.frame.provider.utils.KeyboardUtils;
import com.drarerex.frame.provider.utils.NumberUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.DescriptionView;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.provider.widget.dialog.ActionItem;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.lifecycle.MapViewFragmentLifecycleCallback;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.List;

import javax.inject.Inject;

/**
 * The fragment is its own view for the presenter (initBaseView returns this), the MapViewOwner
 * handed to the lifecycle callback, and the map-ready callback given to getMapAsync.
 */
public class EventOverviewFragment extends
        BaseToolbarFragment<EventOverviewView, EventOverviewPresenter>
        implements EventOverviewView, MapViewOwner, OnMapReadyCallback {

    /**
     * Injected in initDagger and returned from initPresenter, so it stays null until injection has
     * run.
     */
    @Inject
    protected EventOverviewPresenter presenter;
    /**
     * Opens links tapped inside the description web view.
     */
    @Inject
    protected OpenUriProvider openUriProvider;
    @BindView(R.id.multiStateFrameLayout_event_overview)
    protected MultiStateFrameLayout multiStateFrameLayout;
    @BindView(R.id.image_event_header)
    protected ImageView imageEventHeader;
    @BindView(R.id.image_event_small)
    protected ImageView imageEventSmall;
    @BindView(R.id.text_event_title)
    protected TextView textEventTitle;
    @BindView(R.id.text_event_date)
    protected TextView textEventDate;
    @BindView(R.id.linear_join_container)
    protected LinearLayout viewJoinContainer;
    @BindView(R.id.button_join)
    protected Button buttonJoin;
    @BindView(R.id.card_location_container)
    protected View viewLocationNest;
    @BindView(R.id.text_event_place_name)
    protected TextView textEventPlaceName;
    @BindView(R.id.text_event_place_address)
    protected TextView textEventPlaceAddress;
    @BindView(R.id.description_view)
    protected DescriptionView descriptionView;
    @BindView(R.id.map_view)
    protected MapView mapView;
    /**
     * The event being displayed, set by the Builder or by updateEventDetail and checked by
     * checkEvent before the handlers use it. It is not among the values willSaveVariables stores.
     */
    private Event event;
    /**
     * Kept separately from event and passed to the attendance, join and contact-planner calls; it
     * is saved across recreation.
     */
    private long eventId;
    /**
     * Either this or the landing subcomponent may come from the Builder; initDagger injects from
     * the landing one when it is set, otherwise from this one.
     */
    private EventsSubComponent eventsSubComponent;
    private EventLandingSubComponent eventLandingSubComponent;
    /**
     * Chooses the community date label and the community error text; the toolbar title asks
     * EventHelper about the event itself instead.
     */
    private boolean isCommunity;
    /**
     * Created once and reused if registerMapLifecycle runs again.
     */
    private MapViewFragmentLifecycleCallback mapViewFragmentLifecycleCallback;
    /**
     * Set by the Builder and saved across recreation.
     */
    private long componentId;

    /**
     * With no event it leaves the screen through onNavigationClick and returns false, so callers
     * return early instead of dereferencing a null event.
     */
    private synchronized boolean checkEvent() {
        if (event == null) {
            onNavigationClick();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Community pages always get the community label. For events, the date row is hidden and shown
     * again only when a location exists and both start and end pass NumberUtils.isValid.
     * DateHelper.formatDateRange also takes the location's timezone.
     */
    private void fillEventDate(final Event event) {
        if (isCommunity) {
            textEventDate.setText(ResourceHelper.getString(R.string.community));
        } else {
            // Hidden first so that, when updateView refills the page for an event without a valid
            // range, the previous event's date does not stay on screen.
            textEventDate.setVisibility(View.GONE);
            final EventLocation eventLocation = event.getEventLocation();
            if (eventLocation != null) {
                final Long start = eventLocation.getStartTime();
                final Long end = eventLocation.getEndTime();
                if (NumberUtils.isValid(start) && NumberUtils.isValid(end)) {
                    textEventDate.setText(DateHelper.formatDateRange(start, end, eventLocation.getTimezone()));
                    textEventDate.setCompoundDrawablesWithIntrinsicBounds(ResourceHelper.getDrawable(R.drawable.ic_calendar_events), null, null, null);
                    textEventDate.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Uses the description already inside the event when there is one; otherwise it asks the
     * presenter to fetch it.
     */
    private void fillEventDescription(final Event event) {
        final Description description = event.getDescription();
        if (description != null) {
            updateEventOverview(description);
        } else {
            presenter.fetchEventOverview(event);
        }
    }

    /**
     * Loads both images with their own placeholders, the small one also with GlideProvider's
     * default options, then fills title, date, location and description in that order. A null
     * event switches the multi-state layout to its error state instead.
     */
    private void fillEventDetail(final Event event) {
        if (event != null) {
            GlideProvider.loadImage(getBaseActivity(), event.getBigPictureUrl(), imageEventHeader, RequestOptions.placeholderOf(R.drawable.ic_placeholder_event));
            GlideProvider.loadImage(getBaseActivity(), event.getPictureUrl(), imageEventSmall, RequestOptions.placeholderOf(R.drawable.ic_placeholder_event_small), GlideProvider.getDefaultOptions());
            textEventTitle.setText(event.getName());
            fillEventDate(event);
            fillEventLocation(event);
            fillEventDescription(event);
        } else {
            onErrorState();
        }
    }

    /**
     * The card is hidden first and shown only when the event has a location, is not virtual and
     * has a non-empty place name, so a virtual event never shows the card even with a named
     * location. The address line inside the card is filled separately by updateEventOverview.
     */
    private void fillEventLocation(final Event event) {
        viewLocationNest.setVisibility(View.GONE);
        final EventLocation eventLocation = event.getEventLocation();
        if (eventLocation != null && !EventHelper.isEventVirtual(event)) {
            final String placeName = eventLocation.getName();
            if (TextUtilsFrame.isNotEmpty(placeName)) {
                textEventPlaceName.setText(placeName);
                viewLocationNest.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lazily takes the shared subcomponent from EventLandingFragment when none was given, and
     * caches it in the field.
     */
    private EventLandingSubComponent getEventLandingSubComponent() {
        if (eventLandingSubComponent == null) {
            eventLandingSubComponent = EventLandingFragment.getEventLandingSubComponent();
        }

        return eventLandingSubComponent;
    }

    /**
     * Lazily creates an events subcomponent from the home controller component with a new
     * EventsModule when none was given, and caches it in the field.
     */
    private EventsSubComponent getEventsSubComponent() {
        if (eventsSubComponent == null) {
            eventsSubComponent = HomeActivity.getHomeControllerComponent()
                    .createEventsSubComponent(new EventsModule());
        }

        return eventsSubComponent;
    }

    /**
     * Coordinates come as strings and are parsed only when both pass TextUtilsFrame.isNotEmpty. A
     * non-numeric value makes Double.parseDouble throw NumberFormatException.
     */
    private void initMap(final GoogleMap googleMap, final EventLocation eventLocation) {
        // With all gestures off, the user cannot pan or zoom the embedded map.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        // The lambda given to setOnMapClickListener forwards to onLocationCardClick, the same
        // path as the location card.
        googleMap.setOnMapClickListener(latLng -> onLocationCardClick());

        final String latitude = eventLocation.getLatitude();
        final String longitude = eventLocation.getLongitude();
        // Example: "48.85" and "2.35" place a marker at that point and move the camera there at
        // zoom 16; an empty latitude skips both and only logs a warning.
        if (TextUtilsFrame.isNotEmpty(latitude) && TextUtilsFrame.isNotEmpty(longitude)) {
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);
            final LatLng location = new LatLng(lat, lng);
            googleMap.addMarker(new MarkerOptions().position(location));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
        } else {
            Logger.warn(TAG, "initMap: latitude: " + latitude + " or longitude: " + longitude + " is empty");
        }
    }

    /**
     * First-time fill: besides what updateView does, it requests the map, and its onMapReady
     * callback draws the location.
     */
    private void initView(final Event event) {
        fillEventDetail(event);
        setToolbarTitle(event);

        mapView.getMapAsync(this);
    }

    /**
     * Registers with the parent fragment manager, non-recursively, a callback built with this
     * fragment as the MapViewOwner that exposes mapView.
     */
    private synchronized void registerMapLifecycle() {
        if (mapViewFragmentLifecycleCallback == null) {
            mapViewFragmentLifecycleCallback = new MapViewFragmentLifecycleCallback(this);
        }
        getParentFragmentManager().registerFragmentLifecycleCallbacks(mapViewFragmentLifecycleCallback, false);
    }

    /**
     * The title depends on EventHelper.isEventCommunity, not on the isCommunity flag.
     */
    private void setToolbarTitle(final Event event) {
        if (EventHelper.isEventCommunity(event)) {
            setToolbarTitle(ResourceHelper.getString(R.string.community_details));
        } else {
            setToolbarTitle(ResourceHelper.getString(R.string.event_overview_title));
        }
    }

    /**
     * Refresh path for an already shown event: it refills the fields and title but does not call
     * getMapAsync again.
     */
    private void updateView(final Event event) {
        fillEventDetail(event);
        setToolbarTitle(event);
    }

    /**
     * Inside HomeActivity it goes back through the activity's back press; in any other host
     * activity it finishes that activity.
     */
    @Override
    public void closeEventOverviewScreen() {
        if (getBaseActivity() instanceof HomeActivity) {
            activityBackPress();
        } else {
            finishActivity();
        }
    }

    @Nullable
    @Override
    public MapView getMapView() {
        return mapView;
    }

    @Override
    protected EventOverviewPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected void initDagger() {
        super.initDagger();

        // When the Builder supplied a landing subcomponent, that one injects the fragment.
        // Otherwise the events subcomponent does, whether supplied or newly created. Injection
        // sets presenter and openUriProvider.
        if (eventLandingSubComponent != null) {
            eventLandingSubComponent = getEventLandingSubComponent();
            eventLandingSubComponent.createEventOverviewSubComponent(new EventOverviewModule()).inject(this);
        } else {
            eventsSubComponent = getEventsSubComponent();
            eventsSubComponent.createEventOverviewSubComponent(new EventOverviewModule()).inject(this);
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_event_overview;
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        // Community pages get their own error text; the error tint is black in both cases.
        int errorTextResId = isCommunity ? R.string.event_overview_error_text_with_community : R.string.event_overview_error_text;

        multiStateFrameLayout.setErrorTintColorResId(R.color.black);
        multiStateFrameLayout.setErrorText(errorTextResId);

        return multiStateFrameLayout;
    }

    @Override
    protected EventOverviewView initBaseView() {
        return this;
    }

    @Override
    protected String initToolbarTitle() {
        // Empty at first; setToolbarTitle(event) sets the real title once an event is shown.
        return "";
    }

    @Override
    protected int initNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    /**
     * Appends three values to the base list, each with a setter that writes the restored value
     * back. The primitives are boxed when stored, hence the Long and Boolean casts.
     */
    @Override
    protected List<VariableHolder> willSaveVariables() {
        List<VariableHolder> variableHolders = super.willSaveVariables();
        variableHolders.add(new VariableHolder(eventId, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object data) {
                eventId = (Long) data;
            }
        }));
        variableHolders.add(new VariableHolder(componentId, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object data) {
                componentId = (Long) data;
            }
        }));
        variableHolders.add(new VariableHolder(isCommunity, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object data) {
                isCommunity = (Boolean) data;
            }
        }));
        return variableHolders;
    }

    @OnClick(R.id.button_join)
    protected void onButtonJoinClick() {
        if (!checkEvent()) {
            return;
        }

        String passType = event.getPassType();
        Logger.debug(TAG, "onButtonJoinClick() called passType: " + passType);
        // A null pass type becomes an empty string, because switching on a null String throws
        // NullPointerException. An empty or unknown type matches no case, and the click does
        // nothing.
        switch (passType != null ? passType : "") {
            case "many":
            case "single":
                // Code-based passes ask the user for an event code first and join with that code.
                EventHelper.showEventCodeDialog(event, input -> {
                    Logger.debug(TAG, "onJoinClicked() called with: input = [" + input + "]");
                    presenter.joinEvent(event, eventId, input);
                });
                break;
            case "open":
                presenter.joinEvent(event, eventId);
                break;
            case "invite_only":
                // Invite-only events are not joined here; the presenter is asked to check the join
                // instead.
                presenter.checkEventJoin(event, eventId);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, before the view and its MapView exist.
        registerMapLifecycle();
    }

    /**
     * Passes latitude, longitude and place name to OpenUriProvider.openMap; without a location nothing
     * happens.
     */
    @OnClick(R.id.card_location_container)
    protected void onLocationCardClick() {
        Logger.debug(TAG, "onRelativeLocationClick() called");
        if (!checkEvent()) {
            return;
        }

        final EventLocation eventLocation = event.getEventLocation();
        if (eventLocation != null) {
            // Coordinates are passed as the raw strings, even when they are empty.
            OpenUriProvider.openMap(getBaseActivity(), eventLocation.getLatitude(), eventLocation.getLongitude(), eventLocation.getName());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The Maps MapView needs lifecycle calls forwarded by its host; the null check covers the
        // time after the view binding has been cleared.
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        if (!checkEvent()) {
            return;
        }

        final EventLocation eventLocation = event.getEventLocation();
        // Without a location the map stays unconfigured: no click listener, marker or camera move
        // is set.
        if (eventLocation != null) {
            initMap(googleMap, eventLocation);
        }
    }

    @Override
    public void onNavigationClick() {
        // Runs the base navigation handling and then presses back on the activity; checkEvent
        // relies on this to leave the screen.
        super.onNavigationClick();
        activityBackPress();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Event givenEvent = event;
        // The attendance check runs even when no event was supplied.
        presenter.checkEventIsAttended(event, eventId);

        // Without a supplied event nothing is filled here; the first updateEventDetail call does
        // it through initView.
        if (givenEvent != null) {
            initView(event);
        }
    }

    protected void setEventLandingSubComponent(EventLandingSubComponent eventLandingSubComponent) {
        this.eventLandingSubComponent = eventLandingSubComponent;
    }

    protected void setEventsSubComponent(EventsSubComponent eventsSubComponent) {
        this.eventsSubComponent = eventsSubComponent;
    }

    @Override
    public void showInviteOnlyDialog(boolean isCommunity) {
        // The first action opens the user's profile for editing; the second opens a request-access
        // dialog that asks for an e-mail.
        EventHelper.showInviteOnlyDialog(dialogManager, isCommunity, v -> {
            Logger.debug(TAG, "onClick() update_profile called with: v = [" + v + "]");
            presenter.openMeInEditMode();
        }, v -> {
            Logger.debug(TAG, "onClick() request_access called with: v = [" + v + "]");

            // An anonymous class rather than a lambda, because the retry below passes this, which
            // must be the listener itself; in a lambda, this would be the fragment.
            final ActionItem.OnEditTextInputPostListener listener = new ActionItem.OnEditTextInputPostListener() {
                @Override
                public void OnEditTextInputPost(final String input) {
                    KeyboardUtils.hideKeyboard(getBaseActivity());
                    // The input is trimmed before validation, so surrounding spaces never reach
                    // the validator or the presenter.
                    final String trimmedInput = TextUtilsFrame.trim(input);
                    if (EmailChecker.isValidEmail(trimmedInput)) {
                        presenter.contactPlanner(eventId, trimmedInput);
                    } else {
                        showToast(R.string.valid_email_error);
                        // ask again until a valid e-mail is entered
                        EventHelper.showRequestAccessDialog(dialogManager, isCommunity, this);
                    }
                }
            };

            EventHelper.showRequestAccessDialog(dialogManager, isCommunity, listener);
        });
    }

    @Override
    public void updateButtonJoinVisibility(boolean isNotAttended) {
        Logger.debug(TAG, "updateButtonJoinVisibility() called with: isNotAttended = [" + isNotAttended + "]");
        if (!checkEvent()) {
            return;
        }

        // Hidden, then shown when the user has not attended or the event is not fully loaded.
        // Example: attended and loaded keeps it hidden; not attended shows it whatever the load
        // state.
        viewJoinContainer.setVisibility(View.GONE);
        if (isNotAttended || !event.isSuccessfullyLoaded()) {
            viewJoinContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateEventDetail(Event event) {
        // this.event is assigned only afterwards, so the first call takes initView, which also
        // requests the map; later calls take updateView.
        if (this.event != null) {
            updateView(event);
        } else {
            initView(event);
        }

        this.event = event;
    }

    @Override
    public void updateEventOverview(final Description description) {
        // A null description leaves the view untouched.
        if (description != null) {
            final String overview = description.getOverview();
            descriptionView.setDescriptionBackgroundColor(R.color.window_background);
            // Links tapped in the overview open through openUriProvider; returning true reports
            // the URL as handled by this callback.
            descriptionView.setOverrideWebViewUrlCallback((webView, url) -> {
                Logger.debug(TAG, "overrideUrl() called with: webView = [" + webView + "], url = [" + url + "]");
                openUriProvider.openUrl(url);
                return true;
            });
            descriptionView.setDescription(overview);

            // Hidden first so that an earlier address does not remain when the new description has
            // none.
            textEventPlaceAddress.setVisibility(View.GONE);
            final String address = description.getAddress();
            if (TextUtilsFrame.isNotEmpty(address)) {
                textEventPlaceAddress.setText(address);
                textEventPlaceAddress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fluent builder; build copies each value straight into the new fragment. Values never set
     * stay at their defaults: ids 0, the flag false and objects null.
     */
    public static class Builder extends BaseFragment.CoreBuilder<Builder, EventOverviewFragment> {
        private EventLandingSubComponent eventLandingSubComponent;
        private EventsSubComponent eventsSubComponent;
        private Event event;
        private long eventId;
        private boolean isCommunity;
        private long componentId;

        public Builder event(final Event event) {
            this.event = event;
            return this;
        }

        public Builder eventId(final long eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder componentId(long componentId) {
            this.componentId = componentId;
            return this;
        }

        @Override
        public EventOverviewFragment build() {
            final EventOverviewFragment fragment = super.build();
            fragment.event = event;
            fragment.eventId = eventId;
            fragment.setEventsSubComponent(eventsSubComponent);
            fragment.setEventLandingSubComponent(eventLandingSubComponent);
            fragment.isCommunity = isCommunity;
            fragment.componentId = componentId;
            return fragment;
        }

        public Builder eventLandingSubComponent(EventLandingSubComponent eventLandingSubComponent) {
            this.eventLandingSubComponent = eventLandingSubComponent;
            return this;
        }

        public Builder isCommunity(boolean isCommunity) {
            this.isCommunity = isCommunity;
            return this;
        }

        public Builder eventsSubComponent(EventsSubComponent eventsSubComponent) {
            this.eventsSubComponent = eventsSubComponent;
            return this;
        }

        @Override
        protected Class<EventOverviewFragment> initClass() {
            return EventOverviewFragment.class;
        }
    }

}
