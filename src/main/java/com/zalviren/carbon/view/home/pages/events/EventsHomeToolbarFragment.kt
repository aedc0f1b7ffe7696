/*
 * Shows the events home screen as a toolbar fragment with a search card, three child lists
 * (current and upcoming events, past events, communities) and a multi-state container with
 * pull-to-refresh. Dagger injection goes through a lazily created events sub-component, and the
 * same instance is handed to each child list fragment. Whether community content exists decides
 * the toolbar title, the search hint and the no-data message. That flag is read from EventHelper
 * when the views are first built, and later values arrive through updateViews. A refresh asks the
 * presenter to reload events and communities, while a scroll listener raises the search bar
 * whenever the content is scrolled down.
 */
package com.zalviren.carbon.view.home.pages.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView

import com.zalviren.carbon.R
import com.zalviren.carbon.dagger.controller.home.HomeControllerComponent
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsModule
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsSubComponent
import com.zalviren.carbon.model.entity.Event
import com.zalviren.carbon.provider.helper.CarbonAppInfoHelper
import com.zalviren.carbon.provider.helper.EventHelper
import com.zalviren.carbon.view.event.learnmore.LearnMoreActivity
import com.zalviren.carbon.view.event.overview.EventOverviewActivity
import com.zalviren.carbon.view.event.search.EventSearchActivity
import com.zalviren.carbon.view.home.HomeActivity
import com.zalviren.carbon.view.home.pages.events.list.community.CommunityListFragment
import com.zalviren.carbon.view.home.pages.events.list.past.PastEventListFragment
import com.zalviren.carbon.view.home.pages.events.list.upcoming.UpcomingEventListFragment
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.manager.OpenUriProvider
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout

import javax.inject.Inject

class EventsHomeToolbarFragment : BaseToolbarFragment<EventsHomeToolbarView, EventsHomeToolbarPresenter>(), EventsHomeToolbarView {

    //[injection]
    @Inject
    lateinit var presenterEventsToolbar: EventsHomeToolbarPresenter

    @Inject
    lateinit var openUriProvider: OpenUriProvider
    //[elements]
    @BindView(R.id.swipeRefreshEvents)
    lateinit var swipeRefreshEvents: SwipeRefreshLayout
    /**
     * Also read again by updateErrorMessage, which rewrites the message of the view registered for
     * state 4.
     */
    @BindView(R.id.multiStateFrameLayoutEvents)
    lateinit var multiStateFrameLayoutEvents: MultiStateFrameLayout
    //[variables]
    private var eventsSubComponent: EventsSubComponent? = null

    //[class]
    class Builder : BaseFragment.CoreBuilder<Builder, EventsHomeToolbarFragment>() {
        /**
         * Supplies the concrete class for the generic CoreBuilder to create.
         */
        override fun initClass(): Class<EventsHomeToolbarFragment> = EventsHomeToolbarFragment::class.java
    }

    //[override]
    override fun initBaseView(): EventsHomeToolbarFragment = this

    override fun initBackStackCountLimitOnBackPress(): Int = 2

    /**
     * Returns the injected presenter, so initDagger must have run first; reading the lateinit
     * property before injection throws UninitializedPropertyAccessException.
     */
    override fun initPresenter(): EventsHomeToolbarPresenter = presenterEventsToolbar

    override fun initLayoutId(): Int = R.layout.fragment_events_home_v2

    /**
     * The title is chosen from EventHelper at creation time; updateViews later switches it using
     * the flag it is given.
     */
    override fun initToolbarTitle(): String = ResourceHelper.getString(getToolbarTitle(EventHelper.hasCommunity()))

    override fun initSwipeRefreshLayout(): SwipeRefreshLayout = swipeRefreshEvents

    override fun initMultiStateLayout(): MultiStateFrameLayout {
        // Inflates the no-data layout once, with its message and support button already set up,
        // and registers it before handing the container to the base class.
        val hasCommunity = EventHelper.hasCommunity()
        // state 4 holds the "no data" view
        multiStateFrameLayoutEvents.setViewForState(inflateView(R.layout.layout_events_no_data, hasCommunity), 4)
        return multiStateFrameLayoutEvents
    }

    /**
     * White-label builds get -1 instead of the events menu resource.
     */
    override fun initToolbarMenuResId(): Int = if (CarbonAppInfoHelper.isWhiteLabel()) -1 else R.menu.menu_events_home

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the search card and the no-data support button lead to openSearchScreen.
        view.findViewById<CardView>(R.id.cardSearch)!!.setOnClickListener { openSearchScreen() }
        // canScrollVertically(-1) is true while there is content above the viewport, e.g. after
        // scrolling down by any amount, so the search bar gets a small elevation; back at the top
        // it returns to 0.
        view.findViewById<NestedScrollView>(R.id.scrollView)!!.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { scrollView, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollView.canScrollVertically(-1)) {
                getView()?.findViewById<LinearLayout>(R.id.linearSearchContainer)!!.elevation = ResourceHelper.getDimension(R.dimen.margin_small).toFloat()
            } else {
                getView()?.findViewById<LinearLayout>(R.id.linearSearchContainer)!!.elevation = 0f
            }
        })
        // Uses the current EventHelper value, the same source initMultiStateLayout used for the
        // no-data message.
        initSearchBarText(EventHelper.hasCommunity())
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Consumes only the info action; every other item goes to the base handler.
        return if (item.itemId == R.id.action_info) {
            Logger.debug(TAG, "onMenuItemClick: actionInfo has been clicked")
            openLearnMoreScreen()
            true
        } else super.onMenuItemClick(item)
    }

    override fun onNoDataState() {
        super.onNoDataState()
        // Flattens the search bar, since the scroll listener can leave it raised from when content
        // was showing.
        getView()?.findViewById<LinearLayout>(R.id.linearSearchContainer)!!.elevation = 0f
    }

    override fun onErrorState() {
        super.onErrorState()
        // Same elevation reset as onNoDataState, applied when the error state is shown.
        getView()?.findViewById<LinearLayout>(R.id.linearSearchContainer)!!.elevation = 0f
    }

    override fun onRefresh() {
        super.onRefresh()
        // The base refresh runs first, then the presenter reloads events and communities.
        presenter.getEventsAndCommunities()
    }

    //[action]
    private fun applyColoredErrorMessage(textView: TextView, @StringRes firstTextResId: Int, @StringRes secondTextResId: Int) {
        // Clearing first makes repeated calls, such as those from updateErrorMessage, replace the
        // two lines instead of stacking them.
        textView.text = ""
        textView.append(TextUtilsFrame.coloredSpan(ResourceHelper.getString(firstTextResId), ResourceHelper.getColor(R.color.events_no_data_text_color), 1))
        // The newline puts the second message on its own line under the first.
        textView.append("\n")
        textView.append(TextUtilsFrame.coloredSpan(ResourceHelper.getString(secondTextResId), ResourceHelper.getColor(R.color.events_no_data_text_color), null))
    }

    private fun updateErrorMessage(hasCommunity: Boolean) {
        val resFind: Int
        val resSearch: Int
        // Picks the same string pair as inflateView; the two choices must stay in sync or the
        // message wording changes after updateViews.
        if (hasCommunity) {
            resFind = R.string.events_no_data_find_events_and_communities
            resSearch = R.string.events_no_data_search_events_and_communities
        } else {
            resFind = R.string.events_no_data_find_events
            resSearch = R.string.events_no_data_search_events
        }
        // If no view is registered for state 4, or it has no message text view, nothing is
        // changed.
        val viewErrorState: View? = multiStateFrameLayoutEvents.getViewForState(4)
        viewErrorState?.also {
            val textErrorState: AppCompatTextView? = it.findViewById(R.id.txt_msfl_error_message)
            textErrorState?.also {
                applyColoredErrorMessage(it, resFind, resSearch)
            }
        }
    }

    private fun initSearchBarText(hasCommunity: Boolean) {
        // Requires the fragment view to exist; view!! throws NullPointerException before
        // onViewCreated or after the view is destroyed.
        view!!.also {
            it.findViewById<TextView>(R.id.textSearch)!!.also {
                it.setText(if (hasCommunity) ResourceHelper.getString(R.string.search_events_and_communities_hint) else ResourceHelper.getString(R.string.search_events_hint))
            }
        }
    }

    private fun openSearchScreen() {
        Logger.debug(TAG, "openSearchScreen() called")
        // Reads hasCommunity at click time, so the search screen follows the latest EventHelper
        // value.
        EventSearchActivity.Builder()
                .hasCommunity(EventHelper.hasCommunity())
                .start(baseActivity)
    }

    private fun openLearnMoreScreen() {
        Logger.debug(TAG, "openLearnMoreScreen() called")
        LearnMoreActivity.Builder().start(baseActivity)
    }

    @StringRes
    private fun getToolbarTitle(hasCommunity: Boolean): Int {
        // For example, true gives R.string.bottom_home and false gives R.string.events_title.
        return if (hasCommunity) R.string.bottom_home else R.string.events_title
    }

    private fun inflateView(@LayoutRes layoutId: Int, hasCommunity: Boolean): View {
        val findId: Int
        val searchId: Int
        if (hasCommunity) {
            findId = R.string.events_no_data_find_events_and_communities
            searchId = R.string.events_no_data_search_events_and_communities
        } else {
            findId = R.string.events_no_data_find_events
            searchId = R.string.events_no_data_search_events
        }
        // Inflated against the multi-state container for its layout params but not attached here;
        // the result goes to setViewForState in initMultiStateLayout.
        return LayoutInflater.from(context)
                .inflate(layoutId, multiStateFrameLayoutEvents, false)
                .also {
                    val errorMessage = it.findViewById<AppCompatTextView>(R.id.txt_msfl_error_message)!!
                    applyColoredErrorMessage(errorMessage, findId, searchId)
                    val buttonSupport: Button = it.findViewById(R.id.button_error_support)!!
                    buttonSupport.setOnClickListener({ openSearchScreen() })
                }
    }

    private fun getHomeControllerComponent(): HomeControllerComponent {
        return HomeActivity.getHomeControllerComponent()
    }

    private fun getEventsSubComponent(): EventsSubComponent {
        // Created once and cached in eventsSubComponent, so later calls and the child list
        // builders reuse the same instance.
        if (eventsSubComponent == null) {
            eventsSubComponent = getHomeControllerComponent().createEventsSubComponent(EventsModule())
        }
        return eventsSubComponent!!
    }

    override fun initDagger() {
        super.initDagger()
        // Injection through the sub-component fills presenterEventsToolbar and openUriProvider.
        getEventsSubComponent().inject(this)
    }

    override fun initCurrentAndUpcomingEventsList() {
        // Each child list is built with isInsider true and animation off, and receives the
        // eventsSubComponent field as it stands, which holds a value once initDagger has called
        // getEventsSubComponent.
        replaceFragment(R.id.frameCurrentAndUpcomingEvents,
                UpcomingEventListFragment
                        .Builder()
                        .isInsider(true)
                        .isAnimationActive(false)
                        .eventsSubComponent(eventsSubComponent)
                        .build()
        )
    }

    override fun initPastEventsList() {
        // Same settings as the upcoming list, placed in framePastEvents.
        replaceFragment(R.id.framePastEvents,
                PastEventListFragment
                        .Builder()
                        .isInsider(true)
                        .isAnimationActive(false)
                        .eventsSubComponent(eventsSubComponent)
                        .build()
        )
    }

    override fun initCommunitiesList() {
        // Same settings again, placed in frameCommunities.
        replaceFragment(R.id.frameCommunities,
                CommunityListFragment
                        .Builder()
                        .isInsider(true)
                        .isAnimationActive(false)
                        .eventsSubComponent(eventsSubComponent)
                        .build()
        )
    }

    override fun openEventOverview(event: Event) {
        Logger.debug(TAG, "openEventOverview() called")
        // Passes only the event id and whether EventHelper classes the event as a community, not
        // the whole Event.
        EventOverviewActivity
                .Builder()
                .eventId(event.id)
                .isCommunity(EventHelper.isEventCommunity(event))
                .start(baseActivity)
    }

    override fun updateViews(hasCommunity: Boolean) {
        // Refreshes the three places that depend on the community flag: the search hint, the
        // no-data message and the toolbar title.
        initSearchBarText(hasCommunity)
        updateErrorMessage(hasCommunity)
        setToolbarTitle(getToolbarTitle(hasCommunity))
    }
}
