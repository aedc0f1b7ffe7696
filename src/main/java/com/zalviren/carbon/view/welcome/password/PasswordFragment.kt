/*
 * Collects the password for an email in the welcome flow, in either login or sign-up mode. Builder
 * sets the mode and email on the instance before its view exists, and willSaveVariables carries
 * them across recreation. onViewCreated builds the layout for the chosen mode, then wires the
 * password field and fills in the email. Field validators re-run validateNextButton each time they
 * check input. Pressing Next, or the keyboard's done action in login mode, runs validateInputs and
 * only then passes the email and password fields' text to presenterPassword.executeFirebase.
 */
package com.zalviren.carbon.view.welcome.password

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.zalviren.carbon.R
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.dagger.controller.welcome.DaggerWelcomeControllerComponent
import com.zalviren.carbon.dagger.controller.welcome.WelcomeControllerModule
import com.zalviren.carbon.provider.helper.EventHelper
import com.zalviren.carbon.view.welcome.forgot.ForgotPasswordFragment
import com.google.android.material.textfield.TextInputLayout
import com.drarerex.frame.extension.makeGone
import com.drarerex.frame.extension.makeHidden
import com.drarerex.frame.extension.makeVisible
import com.drarerex.frame.model.VariableHolder
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.utils.InputLayoutErrorChecker
import com.drarerex.frame.provider.utils.KeyboardUtils
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.provider.widget.FrameTextInputEditText
import com.drarerex.frame.provider.widget.OnAsyncGetter
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment

import io.intercom.android.sdk.utilities.SimpleTextWatcher

import javax.inject.Inject

class PasswordFragment : BaseToolbarFragment<PasswordFragmentView, PasswordFragmentPresenter>(), PasswordFragmentView {

    /**
     * Set by Builder.build, so both hold their values before onViewCreated reads them; after
     * recreation willSaveVariables gives them back.
     */
    private var email: String? = null
    /**
     * Chooses the layout in onViewCreated and the rules in validateInputs and validateNextButton:
     * sign-up also requires the repeat field to match.
     */
    private var isSignUp = false

    /**
     * Shown on a field when its validator passes; errorIcon is only passed to
     * InputLayoutErrorChecker in validateInput.
     */
    @DrawableRes
    private val checkMarkIcon = R.drawable.ic_check

    @DrawableRes
    private val errorIcon = R.drawable.ic_input_error

    /**
     * Filled by initDagger's inject call and returned from initPresenter; as a lateinit, reading
     * it before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenterPassword: PasswordFragmentPresenter

    /**
     * Empty passwords never match, so "" and "" gives false while "abc" and "abc" gives true;
     * length is not checked here, and the six-character minimum is enforced only in
     * validateInputs.
     */
    private fun comparePasswords(password: String, repeatPassword: String): Boolean {
        return password.isNotEmpty() && password == repeatPassword
    }

    /**
     * The keyboard is hidden even when validation fails; the email sent is the current text of the
     * email field, so edits made on this screen override the email property.
     */
    private fun executeContinue(isSignUp: Boolean) {
        KeyboardUtils.hideKeyboard(baseActivity)

        if (validateInputs()) {
            val email = requireView().findViewById<FrameTextInputEditText>(R.id.textInputEmail).text.toString()
            val password = requireView().findViewById<FrameTextInputEditText>(R.id.textInputPassword).text.toString()
            presenterPassword.executeFirebase(email, password, isSignUp)
        }
    }

    /**
     * Passes whatever is typed in the email field to ForgotPasswordFragment, added into the
     * frameWelcomeOuter container.
     */
    private fun goToForgotPassword() {
        val email = requireView().findViewById<FrameTextInputEditText>(R.id.textInputEmail).text.toString()
        addFragmentToParent(R.id.frameWelcomeOuter, ForgotPasswordFragment.Builder().email(email).build())
    }

    private fun initEmailInput() {
        requireView().findViewById<FrameTextInputEditText>(R.id.textInputEmail).apply {
            setText(email)
        }
    }

    /**
     * Login mode removes the repeat field and its layout, shows the forgot-password link, and
     * points both the Next button and the password field's editor action at
     * executeContinue(false).
     */
    private fun initLoginView() {
        val loginText = getString(R.string.log_in)
        requireView().findViewById<TextView>(R.id.textDescription).text = loginText
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword).hint =
            getString(R.string.password_hint)
        requireView().findViewById<View>(R.id.textInputRepeatPassword).makeGone()
        requireView().findViewById<View>(R.id.textInputLayoutRepeatPassword).makeGone()
        requireView().findViewById<TextView>(R.id.textForgotPassword).apply {
            makeVisible()
            setOnClickListener { goToForgotPassword() }
        }
        requireView().findViewById<Button>(R.id.btnNext).apply {
            text = loginText
            setOnClickListener { executeContinue(false) }
        }
        requireView().findViewById<FrameTextInputEditText>(R.id.textInputPassword).apply {
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    // IME_NULL is the action id for an Enter key press, so a hardware Enter
                    // submits too; returning true consumes the event, and other actions fall
                    // through with false.
                    EditorInfo.IME_NULL,
                    EditorInfo.IME_ACTION_DONE -> {
                        executeContinue(false)
                        true
                    }
                    else -> false
                }
            }
        }
    }

    /**
     * Used in both modes: the validator counts a value of six or more characters as valid and
     * refreshes the Next button on each check. The watcher clears the end icon and error on every
     * keystroke, so a stale check mark or error never stays beside edited text.
     */
    private fun initPasswordInput() {
        requireView().findViewById<FrameTextInputEditText>(R.id.textInputPassword).apply {
            addValidator(object : OnAsyncGetter<Boolean?, String> {
                override fun onGet(passwordValue: String): Boolean {
                    val validCount = (passwordValue.length >= 6)
                    validateNextButton()
                    return validCount
                }
            }, checkMarkIcon, requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword))
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword).endIconDrawable = null
                    requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword).error = null
                }
            })
        }
        // Opens the keyboard on the password field, as it is the first input the user needs on
        // this screen.
        KeyboardUtils.showKeyboard(baseActivity, requireView().findViewById<FrameTextInputEditText>(R.id.textInputPassword))
    }

    /**
     * Sign-up only: the repeat value counts as valid when it equals the password field's current
     * text, and each check also refreshes the Next button.
     */
    private fun initRepeatPasswordInput() {
        requireView().findViewById<FrameTextInputEditText>(R.id.textInputRepeatPassword).apply {
            addValidator(object : OnAsyncGetter<Boolean?, String> {
                override fun onGet(confirmValue: String): Boolean {
                    val validMatch =
                        (confirmValue == requireView().findViewById<FrameTextInputEditText>(R.id.textInputPassword).text.toString())
                    validateNextButton()
                    return validMatch
                }
            }, checkMarkIcon, requireView().findViewById<TextInputLayout>(R.id.textInputLayoutRepeatPassword))
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    requireView().findViewById<TextInputLayout>(R.id.textInputLayoutRepeatPassword).endIconDrawable =
                        null
                    requireView().findViewById<TextInputLayout>(R.id.textInputLayoutRepeatPassword).error = null
                }
            })
        }
    }

    /**
     * Sign-up mode shows the repeat field and its layout, wires them before use, and hides the
     * forgot-password link; unlike login mode, no editor action is set on the password field here.
     */
    private fun initSignUpView() {
        val signUpText = getString(R.string.sign_up)
        requireView().findViewById<TextView>(R.id.textDescription).text = signUpText
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword).hint =
            getString(R.string.create_password_hint)
        requireView().findViewById<View>(R.id.textInputRepeatPassword).makeVisible()
        requireView().findViewById<View>(R.id.textInputLayoutRepeatPassword).makeVisible()
        initRepeatPasswordInput()
        requireView().findViewById<View>(R.id.textForgotPassword).makeHidden()
        requireView().findViewById<Button>(R.id.btnNext).apply {
            text = signUpText
            setOnClickListener { executeContinue(true) }
        }
    }

    /**
     * Wraps the Kotlin lambda in the OnAsyncGetter that InputLayoutErrorChecker.check expects,
     * passing the error text and both icons, and returns check's result.
     */
    private fun validateInput(
        inputLayout: TextInputLayout,
        errorMessage: String,
        validation: (String) -> Boolean,
    ): Boolean = InputLayoutErrorChecker.check(
        inputLayout, errorMessage, checkMarkIcon, errorIcon,
        object : OnAsyncGetter<Boolean?, String> {
            override fun onGet(input: String): Boolean = validation(input)
        }
    )

    /**
     * Errors and icons on both layouts are cleared first so earlier results don't linger. The
     * repeat field is checked only after the password passes, so a short password shows only the
     * length error. For example, in sign-up "abc12" twice fails on length, "abcdef" and "abcdeg"
     * fails on the match, and in login "abcdef" passes without touching the repeat field.
     */
    private fun validateInputs(): Boolean {
        var validMatch = false

        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword).error = null
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword).endIconDrawable = null
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutRepeatPassword).error = null
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutRepeatPassword).endIconDrawable = null

        // The 6 put into the message must stay equal to the length limit used here and in
        // initPasswordInput.
        val passwordLengthErrorText =
                ResourceHelper.getFormattedString(R.string.valid_password_length_error, 6)
        val isPasswordValid = validateInput(requireView().findViewById<TextInputLayout>(R.id.textInputLayoutPassword),
            passwordLengthErrorText, { value: String ->
                val validPassword = value.length >= 6
                validPassword
            })

        // validMatch starts false, so any failed password check falls through and returns false.
        if (isSignUp && isPasswordValid) {
            validMatch =
                validateInput(
                    requireView().findViewById<TextInputLayout>(R.id.textInputLayoutRepeatPassword),
                    ResourceHelper.getString(R.string.passwords_do_not_match), { confirmValue: String ->
                val validMatch = confirmValue ==
                        requireView().findViewById<FrameTextInputEditText>(R.id.textInputPassword).text.toString()
                validMatch
            })
        } else if (!isSignUp && isPasswordValid) {
            validMatch = true
        }

        return validMatch

    }

    /**
     * Controls only whether Next is enabled, not whether the input is accepted. In login mode a
     * one-character password enables the button, and validateInputs then rejects it on click with
     * the length error.
     */
    private fun validateNextButton() {
        val isEnabled: Boolean = if (isSignUp) {
            val password = requireView().findViewById<FrameTextInputEditText>(R.id.textInputPassword).text.toString()
            val confirmPassword =
                requireView().findViewById<FrameTextInputEditText>(R.id.textInputRepeatPassword).text.toString()
            comparePasswords(password, confirmPassword)
        } else {
            TextUtilsFrame.isNotEmpty(requireView().findViewById<FrameTextInputEditText>(R.id.textInputPassword).text)
        }
        requireView().findViewById<Button>(R.id.btnNext).setEnabled(isEnabled)
    }

    /**
     * Builds the welcome component from the app-wide component and a fresh
     * WelcomeControllerModule, then injects presenterPassword.
     */
    override fun initDagger() {
        DaggerWelcomeControllerComponent.builder()
            .appComponent(CarbonApp.getInstance().appComponent)
            .welcomeControllerModule(WelcomeControllerModule())
            .build()
            .inject(this)
    }

    override fun initLayoutId(): Int = R.layout.fragment_password

    override fun initNavigationIconRes(): Int = R.drawable.ic_arrow_back

    override fun initPresenter(): PasswordFragmentPresenter = presenterPassword

    override fun initBaseView(): PasswordFragmentView = this

    /**
     * The toolbar shows no title text, only the back icon from initNavigationIconRes.
     */
    override fun initToolbarTitle(): String? = ""

    /**
     * The keyboard is closed before the back press, so it does not stay open over the previous
     * screen.
     */
    override fun onNavigationClick() {
        super.onNavigationClick()

        KeyboardUtils.hideKeyboard(baseActivity)
        activityBackPress()
    }

    /**
     * The mode layout is set up before initPasswordInput, so in sign-up mode the repeat validator
     * is already attached when the password field is wired and the keyboard opens.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isSignUp) {
            initSignUpView()
        } else {
            initLoginView()
        }
        EventHelper.initAppLogoForWelcome(baseActivity, requireView().findViewById<ImageView>(R.id.imageAppLogo))
        initPasswordInput()
        initEmailInput()
    }

    /**
     * Appends email and isSignUp to the base list, each with a setter that casts the restored
     * value back to its type, so both mode and email survive recreation.
     */
    override fun willSaveVariables(): MutableList<VariableHolder> {
        val variableHolderList = super.willSaveVariables()
        variableHolderList.add(VariableHolder(email, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                email = input as String
            }
        }))
        variableHolderList.add(VariableHolder(isSignUp, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                isSignUp = input as Boolean
            }
        }))
        return variableHolderList
    }

    /**
     * build() writes email and isSignUp straight onto the new instance, so they reach the fragment
     * through these fields and not through its arguments.
     */
    class Builder : BaseFragment.CoreBuilder<Builder, PasswordFragment>() {

        private var email: String? = null
        private var isSignUp = false

        /**
         * Only a non-null email can be set; if email() is never called the fragment keeps null and
         * the email field starts with no text from it.
         */
        fun email(email: String): Builder {
            this.email = email
            return this
        }

        fun isSignUp(isSignUp: Boolean): Builder {
            this.isSignUp = isSignUp
            return this
        }

        override fun build(): PasswordFragment {
            val fragment = super.build()
            fragment.isSignUp = isSignUp
            fragment.email = email
            return fragment
        }

        override fun initClass() = PasswordFragment::class.java

    }

}
