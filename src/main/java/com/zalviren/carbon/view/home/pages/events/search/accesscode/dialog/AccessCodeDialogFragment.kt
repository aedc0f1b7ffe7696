/*
 * A dialog that takes an access code from the user, hands it to the injected presenter and then
 * reacts to the presenter's callbacks. Dagger wiring is lazy. The events subcomponent comes from
 * the home controller component, the search subcomponent is built from it, and initDagger injects
 * the presenter through the search one. The Builder can pre-set hasCommunity and both
 * subcomponents, and hasCommunity is also registered with the base class's saved variables. Typed
 * text is forced to upper case, submit is enabled only for non-empty text, and the submit button,
 * Done or Enter all run checkValidity.
 */
package com.zalviren.carbon.view.home.pages.events.search.accesscode.dialog

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import butterknife.BindView
import com.zalviren.carbon.R
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsModule
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsSubComponent
import com.zalviren.carbon.dagger.controller.home.events.search.SearchModule
import com.zalviren.carbon.dagger.controller.home.events.search.SearchSubComponent
import com.zalviren.carbon.model.entity.Event
import com.zalviren.carbon.provider.helper.EventHelper
import com.zalviren.carbon.view.home.HomeActivity
import com.zalviren.carbon.view.home.pages.events.overview.EventOverviewFragment
import com.drarerex.frame.model.VariableHolder
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.utils.KeyboardUtils
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.intercom.android.sdk.utilities.SimpleTextWatcher
import javax.inject.Inject

class AccessCodeDialogFragment :
        BaseDialogFragment<AccessCodeDialogFragmentView, AccessCodeDialogFragmentPresenter>(),
        AccessCodeDialogFragmentView {

    @Inject
    lateinit var presenterAccessCode: AccessCodeDialogFragmentPresenter

    @BindView(R.id.multiStateFrameLayoutAccessCode)
    lateinit var multiStateFrameLayoutAccessCode: MultiStateFrameLayout

    /**
     * Picks which description string initViews shows. It is set by Builder.build and written back
     * through the setter registered in willSaveVariables.
     */
    private var hasCommunity: Boolean = false

    /**
     * Both stay null until the matching getter creates them, unless the Builder supplied an
     * instance.
     */
    private var searchSubComponent: SearchSubComponent? = null
    private var eventsSubComponent: EventsSubComponent? = null

    /**
     * Each getter calls requireView and findViewById again on every access, so using any of them
     * before onViewCreated or after the view is destroyed throws.
     */
    private val textInputAccessCode get() = requireView().findViewById<TextInputEditText>(R.id.textInputAccessCode)!!
    private val textInputLayoutAccessCode get() = requireView().findViewById<TextInputLayout>(R.id.textInputLayoutAccessCode)!!
    private val textDescription get() = requireView().findViewById<TextView>(R.id.textDescription)!!
    private val btnSubmit get() = requireView().findViewById<Button>(R.id.btnSubmit)!!
    private val btnCancel get() = requireView().findViewById<Button>(R.id.btnCancel)!!

    override fun initDagger() {
        super.initDagger()
        // getSearchSubComponent builds the events subcomponent first when needed, so injection
        // works even if the Builder passed neither subcomponent.
        getSearchSubComponent().inject(this)
    }

    override fun initDialogStyle(): Int = R.style.CarbonDialogFragmentStyle

    override fun initLayoutId(): Int = R.layout.fragment_dialog_access_code

    override fun initBaseView(): AccessCodeDialogFragment = this

    override fun initMultiStateLayout(): MultiStateFrameLayout = multiStateFrameLayoutAccessCode

    override fun initPresenter(): AccessCodeDialogFragmentPresenter = presenterAccessCode

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Adds hasCommunity to the base list with a setter that casts the stored value back to
     * Boolean. The cast fails if anything other than a Boolean is handed back.
     */
    override fun willSaveVariables(): List<VariableHolder> {
        val list = super.willSaveVariables()
        list.add(
                VariableHolder(
                        hasCommunity,
                        object : OnAsyncSetter<Any> {
                            override fun onObjectResult(input: Any) {
                                hasCommunity = (input as Boolean)
                            }
                        }
                )
        )

        return list
    }

    /**
     * Hides the keyboard and clears the previous error before searching, so an old message does
     * not stay visible while a new code is checked.
     */
    private fun checkValidity() {
        KeyboardUtils.hideKeyboardFromView(getBaseActivity(), textInputAccessCode)
        textInputLayoutAccessCode.error = null
        presenterAccessCode.searchWithAccessCode(textInputAccessCode.text.toString())
    }

    override fun showEditTextError(message: String) {
        textInputLayoutAccessCode.error = message
    }

    /**
     * Dismisses the dialog first, then adds the overview fragment to the parent container. It
     * passes the same events subcomponent this dialog used, so both share one instance.
     */
    override fun openEventOverview(event: Event) {
        closeDialog()
        addFragmentToParent(parentBaseContainerId, EventOverviewFragment.Builder()
                .event(event)
                .eventId(event.id)
                .isCommunity(EventHelper.isEventCommunity(event))
                .eventsSubComponent(getEventsSubComponent())
                .build())
    }

    /**
     * Finishes the hosting activity, not just this dialog.
     */
    override fun closeParentScreen() {
        getBaseActivity().finishActivity()
    }

    private fun closeDialog() {
        KeyboardUtils.hideKeyboard(getBaseActivity())
        dismiss()
    }

    private fun initViews() {
        // For example, hasCommunity true shows access_code_description_with_community, and false
        // shows access_code_description.
        textDescription.text = ResourceHelper.getString(if (hasCommunity) R.string.access_code_description_with_community else R.string.access_code_description)

        btnSubmit.setOnClickListener { checkValidity() }
        btnCancel.setOnClickListener { closeDialog() }

        textInputAccessCode.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int,
                                       count: Int) {
                super.onTextChanged(charSequence, start, before, count)
                // Runs on every edit. Deleting the last character gives empty text and disables
                // submit, and typing one character enables it again.
                btnSubmit.isEnabled = TextUtilsFrame.isNotEmpty(charSequence)
            }
        })

        //to handle the enter key and the done button
        textInputAccessCode.imeOptions = EditorInfo.IME_ACTION_DONE
        // Returning true consumes the action. Any other action ID falls through to false, so the
        // default handling still runs.
        textInputAccessCode.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_UNSPECIFIED,
                EditorInfo.IME_ACTION_DONE -> {
                    checkValidity()
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        // Assigning filters replaces any filters set in the layout, so AllCaps is the only filter
        // left on this field.
        textInputAccessCode.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
    }

    /**
     * Created once from the events subcomponent and reused on later calls, including the one from
     * initDagger.
     */
    private fun getSearchSubComponent(): SearchSubComponent {
        if (null == searchSubComponent) {
            searchSubComponent = getEventsSubComponent().createSearchSubComponent(SearchModule())
        }

        return searchSubComponent!!
    }

    private fun getEventsSubComponent(): EventsSubComponent {
        if (null == eventsSubComponent) {
            eventsSubComponent = HomeActivity.getHomeControllerComponent()
                    .createEventsSubComponent(EventsModule())
        }

        return eventsSubComponent!!
    }

    /**
     * A fluent builder whose setters return the builder so calls can be chained. Anything left
     * unset stays false or null.
     */
    class Builder : BaseDialogFragment.CoreBuilder<Builder, AccessCodeDialogFragment>() {

        private var hasCommunity: Boolean = false

        private var searchSubComponent: SearchSubComponent? = null
        private var eventsSubComponent: EventsSubComponent? = null

        override fun initClass(): Class<AccessCodeDialogFragment> =
                AccessCodeDialogFragment::class.java

        fun hasCommunity(hasCommunity: Boolean): Builder {
            this.hasCommunity = hasCommunity
            return this
        }

        fun searchSubComponent(searchSubComponent: SearchSubComponent): Builder {
            this.searchSubComponent = searchSubComponent
            return this
        }

        fun eventsSubComponent(eventsSubComponent: EventsSubComponent): Builder {
            this.eventsSubComponent = eventsSubComponent
            return this
        }

        /**
         * Copies the builder's values onto the instance that the base builder creates. Null
         * subcomponents leave creation to the lazy getters when initDagger runs.
         */
        override fun build(): AccessCodeDialogFragment {
            val instance = super.build()
            instance.hasCommunity = hasCommunity

            instance.eventsSubComponent = this.eventsSubComponent
            instance.searchSubComponent = this.searchSubComponent
            return instance
        }
    }
}
