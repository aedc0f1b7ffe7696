/*
 * Builds a Learn More screen by inflating three clickable rows into a LinearLayout container once
 * the view exists. Each row opens a URL through the injected OpenUriProvider, and the refer row
 * also reports to telemetry first. The injections come from an EventsSubComponent. The Builder can
 * supply this component before the fragment is shown; otherwise one is created on demand from
 * HomeActivity's controller component. initDagger must run before any row is clicked, because the
 * click handlers read the lateinit fields.
 */
package com.zalviren.carbon.view.event.learnmore

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import butterknife.BindView
import com.zalviren.carbon.R
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsModule
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsSubComponent
import com.zalviren.carbon.provider.helper.EventHelper
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.zalviren.carbon.view.home.HomeActivity
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.manager.OpenUriProvider
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView
import com.drarerex.frame.view.fragment.toolbar.SimpleToolbarFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout
import javax.inject.Inject

/**
 * Fragment that lists the app help center, use and refer entries.
 */
class LearnMoreToolbarFragment : SimpleToolbarFragment<BaseToolbarFragmentView, BaseToolbarFragmentPresenter<BaseToolbarFragmentView>>() {
    /**
     * This field stays null until the Builder sets it or getEventsSubComponent creates one. After
     * that the same instance is reused.
     */
    private var eventsSubComponent: EventsSubComponent? = null


    @Inject
    lateinit var telemetry: CarbonTelemetryListener

    @Inject
    lateinit var openUriProvider: OpenUriProvider

    @BindView(R.id.multiStateFrameLayoutLearnMore)
    lateinit var multiStateFrameLayoutLearnMore: MultiStateFrameLayout

    /**
     * The component is created at most once per fragment. The first call builds it from
     * HomeActivity's component with a fresh EventsModule and caches it. Later calls, and any
     * component the Builder set, skip creation.
     */
    private fun getEventsSubComponent(): EventsSubComponent {
        if (eventsSubComponent == null) {
            eventsSubComponent = HomeActivity.getHomeControllerComponent()
                    .createEventsSubComponent(EventsModule())
        }
        return eventsSubComponent!!
    }

    override fun initLayoutId(): Int {
        return R.layout.fragment_learn_more
    }

    override fun initMultiStateLayout(): MultiStateFrameLayout? {
        return multiStateFrameLayoutLearnMore
    }

    override fun initNavigationIconRes(): Int {
        return R.drawable.ic_arrow_back
    }

    override fun initToolbarTitle(): String {
        return ResourceHelper.getString(R.string.event_sponsor_card_message)
    }

    private fun setEventsSubComponent(eventsSubComponent: EventsSubComponent) {
        this.eventsSubComponent = eventsSubComponent
    }

    /**
     * The base class setup runs first, and then this fragment's telemetry and openUriProvider
     * fields are filled. Reading either field before this point throws
     * UninitializedPropertyAccessException.
     */
    override fun initDagger() {
        super.initDagger()
        getEventsSubComponent().inject(this)
    }

    /**
     * Rows are appended in call order, so on screen they appear as help center, then use, then
     * refer. Each new view builds its rows again inside its own container.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAppHelpCenter()
        initUseSocio()
        initReferSocio()
    }

    /**
     * After the base navigation handling, the tap also triggers an activity back press.
     */
    override fun onNavigationClick() {
        super.onNavigationClick()
        activityBackPress()
    }

    override fun initBaseView(): LearnMoreToolbarFragment {
        return this
    }

    private fun initAppHelpCenter() {
        addView(R.drawable.ic_guide_learn_more, R.string.learn_more_app_help_center_title,
                R.string.learn_more_app_help_center_description, View.OnClickListener {
            openUriProvider.openUrl(ResourceHelper.getString(R.string.events_app_help_center_url))
        })
    }

    /**
     * Telemetry records the referral tap before the referral URL from EventHelper is opened.
     */
    private fun initReferSocio() {
        addView(R.drawable.ic_star_learn_more, R.string.events_popup_refer_socio_action,
                R.string.learn_more_refer_socio_description, View.OnClickListener {
            telemetry.trackAppRefer()
            openUriProvider.openUrl(EventHelper.getReferUrl())
        })
    }

    private fun initUseSocio() {
        addView(R.drawable.ic_calendar_learn_more, R.string.events_popup_use_socio_action,
                R.string.learn_more_use_socio_description, View.OnClickListener {
            openUriProvider.openUrl(ResourceHelper.getString(R.string.events_use_socio_url))
        })
    }

    /**
     * The container is passed only to supply layout params; attachToRoot is false, and the row is
     * then added to the container explicitly. This must run after the view exists, because the
     * cast to LinearLayout fails when the view or the container is missing.
     */
    private fun addView(@DrawableRes iconResId: Int, @StringRes titleResId: Int,
                        @StringRes descriptionResId: Int, listener: View.OnClickListener) {
        val itemView = layoutInflater.inflate(R.layout.item_learn_more,
                view?.findViewById<ViewGroup>(R.id.linearLearnMoreContainer), false)
        itemView.findViewById<ImageView>(R.id.imageIcon).setImageResource(iconResId)
        itemView.findViewById<TextView>(R.id.textTitle).setText(titleResId)
        itemView.findViewById<TextView>(R.id.textDescription).setText(descriptionResId)
        itemView.setOnClickListener(listener)
        (view?.findViewById<View>(R.id.linearLearnMoreContainer) as LinearLayout).addView(itemView)
    }

    /**
     * The Builder creates the fragment through the base CoreBuilder and attaches a caller-supplied
     * EventsSubComponent.
     */
    class Builder : BaseFragment.CoreBuilder<Builder, LearnMoreToolbarFragment>() {

        /**
         * build() reads this lateinit field, so eventsSubComponent(...) must be called before
         * build(); otherwise build throws.
         */
        private lateinit var eventsSubComponent: EventsSubComponent

        protected override fun initClass(): Class<LearnMoreToolbarFragment> {
            return LearnMoreToolbarFragment::class.java
        }

        fun eventsSubComponent(eventsSubComponent: EventsSubComponent): Builder {
            this.eventsSubComponent = eventsSubComponent
            return this
        }

        /**
         * The fragment first comes from the base builder, and then it receives the component, so
         * initDagger later injects from this component instead of creating one.
         */
        override fun build(): LearnMoreToolbarFragment {
            val fragment = super.build()
            fragment.setEventsSubComponent(eventsSubComponent)
            return fragment
        }
    }
}
