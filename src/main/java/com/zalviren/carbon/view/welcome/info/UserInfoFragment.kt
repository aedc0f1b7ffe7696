/*
 * Shows a profile form that either completes sign-up (form mode 1) or edits an existing profile
 * (any other mode, including null). The Builder copies the mode and provider info into fields, and
 * willSaveVariables keeps them across recreation. Name watchers and the terms checkbox call
 * validateButton, which enables the next button. Pressing it builds a User from the inputs plus
 * the picked location and photo fields, then hands it to the presenter. The presenter calls back
 * through fillUserInfo, setPhotoUrl, goToSplash and goBack, and results of the location picker
 * arrive in onActivityResult.
 */
package com.zalviren.carbon.view.welcome.info

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity

import butterknife.BindView

import com.zalviren.carbon.R
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.dagger.controller.welcome.DaggerWelcomeControllerComponent
import com.zalviren.carbon.dagger.controller.welcome.WelcomeControllerModule
import com.zalviren.carbon.model.entity.ProviderInfo
import com.zalviren.carbon.model.entity.User
import com.zalviren.carbon.view.splash.SplashScreenActivity
import com.bumptech.glide.request.RequestOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.drarerex.frame.extension.makeGone
import com.drarerex.frame.model.VariableHolder
import com.drarerex.frame.provider.builder.BottomSheetBuilder
import com.drarerex.frame.provider.helper.FrameLinkMovementMethod
import com.drarerex.frame.provider.helper.PlacesHelper
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.manager.GlideProvider
import com.drarerex.frame.provider.manager.OpenUriProvider
import com.drarerex.frame.provider.utils.KeyboardUtils
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout

import io.intercom.android.sdk.utilities.SimpleTextWatcher

import javax.inject.Inject

class UserInfoFragment : BaseToolbarFragment<UserInfoFragmentView, UserInfoFragmentPresenter>(),
    UserInfoFragmentView {

    /**
     * Filled by initDagger and returned from initPresenter, so it can only be read after injection
     * has run.
     */
    @Inject
    lateinit var presenterUserInfo: UserInfoFragmentPresenter

    @BindView(R.id.multi_state_user_info)
    lateinit var multiStateFrameLayoutUserInfo: MultiStateFrameLayout

    @Inject
    lateinit var openUriProvider: OpenUriProvider

    /**
     * Set only by Builder.build or restored from saved state; 1 selects the sign-up branch in
     * initView, validateButton and executeAction.
     */
    private var formMode: Int? = null
    /**
     * Must be set when formMode is 1, because executeAction passes it to continueSignUp with a
     * non-null assertion.
     */
    private var providerInfo: ProviderInfo? = null

    /**
     * Last value given to setPhotoUrl; sent as pictureUrl on submit.
     */
    private var photoUrl: String? = null
    /**
     * These two location fields, not the text of the location input, are what executeAction puts
     * into the User. They are filled from a picked place or from fillUserInfo.
     */
    private var locationId: String? = null
    private var locationAddress: String? = null

    override fun initLayoutId(): Int = R.layout.fragment_user_info

    /**
     * Builds the welcome component on top of the application component and injects this fragment,
     * which fills presenterUserInfo and openUriProvider.
     */
    override fun initDagger() {
        DaggerWelcomeControllerComponent.builder()
            .appComponent(CarbonApp.getInstance().appComponent)
            .welcomeControllerModule(WelcomeControllerModule()).build().inject(this)
    }

    override fun initNavigationIconRes(): Int = R.drawable.ic_arrow_back

    override fun initMultiStateLayout(): MultiStateFrameLayout = multiStateFrameLayoutUserInfo

    override fun initToolbarTitle(): String = ""

    override fun initPresenter(): UserInfoFragmentPresenter = presenterUserInfo

    override fun initBaseView(): UserInfoFragment = this

    /**
     * The mode and the provider live only in fields; they are saved here and written back after
     * recreation.
     */
    override fun willSaveVariables(): MutableList<VariableHolder> {
        val variableHolderList = super.willSaveVariables()
        // Each holder pairs the current value with a setter that casts the restored value back to
        // the field's type.
        variableHolderList.add(VariableHolder(formMode, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                formMode = input as Int
            }
        }))
        variableHolderList.add(VariableHolder(providerInfo, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                providerInfo = input as ProviderInfo
            }
        }))
        return variableHolderList
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Hides the keyboard left over from the picker, then routes by request code. A Places address
     * result fills the location, a Places place result shows a toast, and every other code goes to
     * the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        KeyboardUtils.hideKeyboard(activity)

        val placesHelper = PlacesHelper
        if (placesHelper.isAddressRequest(requestCode)) {
            // Null data or a null place skips the update. A place with an empty address also
            // leaves the previous location and field text untouched.
            data?.let { placesHelper.getAddressResult(requestCode, resultCode, it) }?.let { place ->
                val address = place.address
                if (TextUtilsFrame.isNotEmpty(address)) {
                    locationId = place.id
                    locationAddress = address
                    requireView().findViewById<EditText>(R.id.textInputLocation).setText(locationAddress)
                }
            }
        } else if (placesHelper.isPlaceRequest(requestCode)) {
            data?.let { placesHelper.getPlaceResult(requestCode, resultCode, it) }?.let { place ->
                Toast.makeText(context, "You selected the place: ${place.name}", Toast.LENGTH_SHORT).show()
            }
        } else {
            presenter.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        KeyboardUtils.hideKeyboard(activity)
        super.onDestroyView()
    }

    override fun onNavigationClick() {
        super.onNavigationClick()
        activityBackPress()
    }

    private fun initView() {
        val actionMessage: String
        // form mode 1 is the sign-up flow, any other value edits an existing profile
        if (formMode != 1) {
            requireView().findViewById<CheckBox>(R.id.checkboxTerms).makeGone()
            requireView().findViewById<TextView>(R.id.textSpannableTerms).makeGone()
            // Edit mode validates at once so the button matches prefilled names; the sign-up
            // branch sets no initial state here and waits for the first change.
            validateButton()
            actionMessage = ResourceHelper.getString(R.string.update)
        } else {
            initTermsAndConditions()
            actionMessage = ResourceHelper.getString(R.string.welcome_continue)
        }
        requireView().findViewById<Button>(R.id.btnNext).apply {
            text = actionMessage
            // The click re-runs validation rather than trusting the enabled flag, and shows a
            // snackbar when it fails.
            setOnClickListener {
                if (validateButton()) {
                    executeAction()
                } else {
                    dialogManager.showSnackbar(ResourceHelper.getString(R.string.info_next_error))
                }
            }
        }
        initInputFields()
        requireView().findViewById<ImageView>(R.id.imageAvatar).setOnClickListener { showImageDialog() }
    }

    // <editor-fold desc="Init Avatar">

    override fun setPhotoUrl(photoUrl: String?) {
        this.photoUrl = photoUrl
        if (TextUtilsFrame.isNotEmpty(photoUrl)) {
            GlideProvider.loadImage(
                context,
                photoUrl, requireView().findViewById<ImageView>(R.id.imageAvatar), RequestOptions.circleCropTransform(),
                RequestOptions.placeholderOf(R.drawable.ic_placeholder_avatar)
            )
        }
    }

    private fun showImageDialog() {
        // Four items delegate to presenter photo actions; the red cancel item has no click
        // handler.
        dialogManager.showBottomSheetDialog(
            BottomSheetBuilder()
                .addItem(R.string.info_take_profile_photo)
                .setOnClick { presenter.takePhoto() }.add()
                .addItem(R.string.info_choose_from_library)
                .setOnClick { presenter.chooseFromLibrary() }.add()
                .addItem(R.string.info_retrieve_from_facebook)
                .setOnClick { presenter.retrieveFromFacebook() }.add()
                .addItem(R.string.info_retrieve_from_linkedin)
                .setOnClick { presenter.retrieveFromLinkedIn() }.add()
                .addItem(R.string.cancel)
                .setTextColor(android.R.color.holo_red_light)
                .add()
        )
    }

    //endregion

    // <editor-fold desc="Init Inputs">

    private fun initInputFields() {
        // Each edit of the first or last name re-runs validateButton. Title, company and bio are
        // not watched because validation does not use them.
        requireView().findViewById<EditText>(R.id.textInputFirstName).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                validateButton()
            }
        })
        requireView().findViewById<EditText>(R.id.textInputLastName).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                validateButton()
            }
        })
        // The location input opens the picker on click, and its text is set only from picked or
        // loaded data.
        requireView().findViewById<EditText>(R.id.textInputLocation).setOnClickListener {
            pickLocation()
        }
    }

    private fun pickLocation() {
        KeyboardUtils.hideKeyboard(activity)
        // Asks only for ID, NAME and ADDRESS, filtered to cities; the chosen place comes back
        // through onActivityResult.
        PlacesHelper.startAutocomplete(
            activity as FragmentActivity,
            Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN,
                listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS)
            ).setTypeFilter(TypeFilter.CITIES)
        )
    }
    //endregion

    //region Init Button

    private fun validateButton(): Boolean {
        // Both names must pass TextUtilsFrame.isValid, and in sign-up the terms box must also be
        // checked. For example, first "Ann", last "" gives false and disables the button. The same
        // value is returned to the click handler.
        val textFirstName = requireView().findViewById<EditText>(R.id.textInputFirstName).text.toString()
        val textLastName = requireView().findViewById<EditText>(R.id.textInputLastName).text.toString()
        val buttonIsEnable: Boolean
        if (formMode != 1) {
            buttonIsEnable = isValid(textFirstName) && isValid(textLastName)
        } else {
            val isTermsChecked = requireView().findViewById<CheckBox>(R.id.checkboxTerms).isChecked
            buttonIsEnable = isValid(textFirstName) && isValid(textLastName) && isTermsChecked
        }
        requireView().findViewById<Button>(R.id.btnNext).isEnabled = buttonIsEnable
        return buttonIsEnable
    }

    private fun isValid(text: String?): Boolean {
        return TextUtilsFrame.isValid(text)
    }
    //endregion

    private fun initTermsAndConditions() {
        val termsText = requireView().findViewById<TextView>(R.id.textSpannableTerms)
        val termsOfServiceText = ResourceHelper.getString(R.string.terms_of_service)
        val privacyPolicyText = ResourceHelper.getString(R.string.privacy_policy)
        setTermsTextPartialClickable(termsText, termsOfServiceText, privacyPolicyText)
        // Toggling the box re-validates so the button follows its state.
        requireView().findViewById<CheckBox>(R.id.checkboxTerms).setOnCheckedChangeListener { _, _ ->
            validateButton()
        }
    }

    private fun setTermsTextPartialClickable(
        textView: TextView,
        termsOfService: String,
        privacyPolicy: String
    ) {
        // Links the first occurrence of each phrase in the acceptance text to the standard URL.
        // When the custom flag is on and both custom URLs are non-empty, it appends ". " and a
        // second copy of the text with name_socio replaced by the app name. It then links the
        // phrases in that copy to the custom URLs.
        val fullAcceptanceText = ResourceHelper.getString(R.string.terms_full_acceptance_text)
        val termsAndConditionsBuilder = SpannableStringBuilder(fullAcceptanceText)

        val termsTextStartIndex = termsAndConditionsBuilder.setTermsSpan(
            termsOfService,
            R.string.terms_of_service_url
        )

        val privacyTextStartIndex = termsAndConditionsBuilder.setTermsSpan(
            privacyPolicy,
            R.string.privacy_policy_url
        )

        if (ResourceHelper.getBoolean(R.bool.is_custom_privacy_terms)) {
            val termsOfServiceUrlCustom = R.string.terms_of_service_url_custom
            val privacyPolicyUrlCustom = R.string.privacy_policy_url_custom

            val termsUrl = ResourceHelper.getString(termsOfServiceUrlCustom)
            val privacyUrl = ResourceHelper.getString(privacyPolicyUrlCustom)

            if (TextUtilsFrame.isNotEmpty(termsUrl) && TextUtilsFrame.isNotEmpty(privacyUrl)) {
                var appName = ResourceHelper.getString(R.string.custom_privacy_app_name)
                termsAndConditionsBuilder.append(".").append(" ")
                val name = ResourceHelper.getString(R.string.name_socio)
                // An empty custom app name falls back to app_name.
                if (!TextUtilsFrame.isNotEmpty(appName)) {
                    appName = ResourceHelper.getString(R.string.app_name)
                }
                val replace = fullAcceptanceText.replace(name, appName)
                termsAndConditionsBuilder.append(replace)

                // Searching from one past the first match skips the phrase already linked and
                // finds the next one. For example, with the phrase at 10 in a 60-character text
                // and no replacement before it, the copy starts at 62 and the match is at 72.
                var index = termsAndConditionsBuilder.indexOf(termsOfService, termsTextStartIndex + 1)
                termsAndConditionsBuilder.setTermsSpanFrom(
                    termsOfService,
                    index,
                    termsOfServiceUrlCustom
                )
                index = termsAndConditionsBuilder.indexOf(privacyPolicy, privacyTextStartIndex + 1)
                termsAndConditionsBuilder.setTermsSpanFrom(
                    privacyPolicy,
                    index,
                    privacyPolicyUrlCustom
                )
            }
            // Runs whenever the custom flag is on, even if the custom URLs were empty.
            val customLastText = ResourceHelper.getString(R.string.terms_custom_last)
            if (TextUtilsFrame.isNotEmpty(customLastText)) {
                termsAndConditionsBuilder.append(".").append(" ").append(customLastText)
            }
        }

        // The movement method lets the clickable spans receive taps, and the transparent highlight
        // hides the tap background.
        textView.movementMethod = FrameLinkMovementMethod.getInstance()
        textView.setText(termsAndConditionsBuilder, TextView.BufferType.SPANNABLE)
        textView.highlightColor = ResourceHelper.getColor(android.R.color.transparent)
    }

    private fun SpannableStringBuilder.setTermsSpanFrom(
        termsText: String,
        startFromIndex: Int,
        @StringRes clickUrlId: Int
    ) {
        // Same as setTermsSpan but searches from startFromIndex; no match adds no span.
        val termsIndex = toString().indexOf(termsText, startIndex = startFromIndex)
        val isContainsText = termsIndex > -1
        if (isContainsText) {
            setSpan(
                TermsClickableSpan(clickUrlId),
                termsIndex,
                termsIndex + termsText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun SpannableStringBuilder.setTermsSpan(
        termsText: String,
        @StringRes clickUrlId: Int
    ): Int {
        // Returns the match start, or -1 when the phrase is absent and no span is set.
        val termsIndex = toString().indexOf(termsText)
        val isContainsText = termsIndex > -1
        if (isContainsText) {
            setSpan(
                TermsClickableSpan(clickUrlId),
                termsIndex,
                termsIndex + termsText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return termsIndex
    }

    /**
     * Inner so it can reach activity and openUriProvider; the URL is read from the resource id
     * only when tapped.
     */
    private inner class TermsClickableSpan(
        @StringRes
        private val clickUrlId: Int
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            KeyboardUtils.hideKeyboard(activity)
            openUriProvider.openUrl(ResourceHelper.getString(clickUrlId))
        }

        /**
         * Draws the phrase in the paint's link colour with an underline.
         */
        override fun updateDrawState(textPaint: TextPaint) {
            super.updateDrawState(textPaint)
            textPaint.color = textPaint.linkColor
            textPaint.isUnderlineText = true
        }
    }


    private fun executeAction() {
        // Name, title, company and bio come from the inputs, while location and picture come from
        // the fields. Mode 1 continues sign-up with providerInfo, and any other mode sends an
        // update.
        val title = requireView().findViewById<EditText>(R.id.textInputTitle).text.toString()
        val company = requireView().findViewById<EditText>(R.id.textInputCompany).text.toString()
        val user = User().apply {
            firstName = requireView().findViewById<EditText>(R.id.textInputFirstName).text.toString()
            lastName = requireView().findViewById<EditText>(R.id.textInputLastName).text.toString()
            bio = requireView().findViewById<EditText>(R.id.textInputBio).text.toString()
            this.title = title
            this.company = company
            placeAddress = locationAddress
            placeId = locationId
            pictureUrl = photoUrl
        }
        if (formMode != 1) {
            presenter.update(user)
        } else {
            presenter.continueSignUp(user, providerInfo!!)
        }
    }

    override fun fillUserInfo(user: User?) {
        // A null user leaves the form unchanged. Null properties become empty strings, and setting
        // the name texts fires the watchers, which re-validates the button.
        if (null == user) {
            return
        }
        // Stored so that submitting without picking a new place sends the loaded location back.
        locationId = user.placeId
        locationAddress = user.placeAddress
        requireView().findViewById<EditText>(R.id.textInputFirstName).setText(user.firstName.orEmpty())
        requireView().findViewById<EditText>(R.id.textInputLastName).setText(user.lastName.orEmpty())
        requireView().findViewById<EditText>(R.id.textInputTitle).setText(user.title.orEmpty())
        requireView().findViewById<EditText>(R.id.textInputCompany).setText(user.company.orEmpty())
        requireView().findViewById<EditText>(R.id.textInputBio).setText(user.bio.orEmpty())
        requireView().findViewById<EditText>(R.id.textInputLocation).setText(locationAddress.orEmpty())
        setPhotoUrl(user.pictureUrl)
    }

    override fun goToSplash() {
        // Starts the splash screen with the task cleared.
        SplashScreenActivity.Builder()
            .clearTask(true)
            .start(context)
    }

    override fun goBack() {
        // Uses the same path as the toolbar back arrow.
        onNavigationClick()
    }


    /**
     * Keeps mode and provider until build, then copies them onto the fragment created by the base
     * builder. Values left unset stay null, which selects edit mode.
     */
    class Builder : BaseFragment.CoreBuilder<Builder, UserInfoFragment>() {

        private var providerInfo: ProviderInfo? = null
        private var formMode: Int? = null

        fun providerInfo(providerInfo: ProviderInfo) = apply { this.providerInfo = providerInfo }

        fun formMode(formMode: Int) = apply { this.formMode = formMode }

        override fun build(): UserInfoFragment {
            val fragment = super.build()
            fragment.providerInfo = providerInfo
            fragment.formMode = formMode
            return fragment
        }

        override fun initClass(): Class<UserInfoFragment> = UserInfoFragment::class.java
    }
}
