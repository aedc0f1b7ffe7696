/*
 * Lets the user enter an email address and ask for a password reset, passing the typed address to
 * the injected presenter. Dagger fills the presenter field, and initPresenter returns that field.
 * After the view is created, initView wires the email field's validator, keyboard action and text
 * watcher, fills the field with any email given through the Builder, and hooks up the reset
 * button. Both the button and the keyboard's done action lead to resetPassword, which sends a
 * request only when validateInputs passes.
 */
package com.zalviren.carbon.view.welcome.forgot

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import androidx.annotation.DrawableRes
import butterknife.BindView
import com.zalviren.carbon.R
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.dagger.controller.welcome.DaggerWelcomeControllerComponent
import com.zalviren.carbon.dagger.controller.welcome.WelcomeControllerModule
import com.google.android.material.textfield.TextInputLayout
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.utils.EmailChecker
import com.drarerex.frame.provider.utils.InputLayoutErrorChecker
import com.drarerex.frame.provider.utils.KeyboardUtils
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.provider.widget.FrameTextInputEditText
import com.drarerex.frame.provider.widget.OnAsyncGetter
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout
import io.intercom.android.sdk.utilities.SimpleTextWatcher
import javax.inject.Inject

class ForgotPasswordFragment : BaseToolbarFragment<ForgotPasswordFragmentView, ForgotPasswordFragmentPresenter>(), ForgotPasswordFragmentView {

    @Inject
    lateinit var presenterForgotPassword: ForgotPasswordFragmentPresenter
    @BindView(R.id.multiStateFrameLayoutForgotPassword)
    lateinit var multiStateFrameLayoutForgotPassword: MultiStateFrameLayout
    @DrawableRes
    private val checkMarkIcon = R.drawable.ic_check
    @DrawableRes
    private val errorIcon = R.drawable.ic_input_error

    /**
     * Set only by Builder.build and read once in initView to fill the email field; null when the
     * Builder was given no email.
     */
    private var email: String? = null

    override fun initPresenter(): ForgotPasswordFragmentPresenter = presenterForgotPassword

    override fun initBaseView(): ForgotPasswordFragment = this

    override fun initToolbarTitle(): String = ""

    override fun initNavigationIconRes(): Int = R.drawable.ic_arrow_back

    override fun initLayoutId(): Int = R.layout.fragment_forgot_password

    override fun initMultiStateLayout(): MultiStateFrameLayout = multiStateFrameLayoutForgotPassword

    override fun initDagger() {
        // Fills presenterForgotPassword. Because initPresenter reads that lateinit field, reading
        // it before injection would throw.
        DaggerWelcomeControllerComponent.builder()
                .appComponent(CarbonApp.getInstance().appComponent)
                .welcomeControllerModule(WelcomeControllerModule())
                .build()
                .inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        val etEmail = view!!.findViewById<FrameTextInputEditText>(R.id.textInputEmail)

        // Each run of this validator also refreshes the reset button's enabled state as a side
        // effect.
        etEmail.addValidator<String>(object : OnAsyncGetter<Boolean, String> {
            override fun onGet(value: String): Boolean {
                val result: Boolean = EmailChecker.isValidEmail(value)
                validateResetPasswordButton()
                return result
            }
        }, checkMarkIcon, view?.findViewById<TextInputLayout>(R.id.textInputLayoutEmail))
        // IME_NULL covers the Enter key on a hardware keyboard. Returning true consumes the
        // action; other actions fall through as unhandled.
        etEmail.setOnEditorActionListener { _, actionId: Int, _ ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                resetPassword()
                return@setOnEditorActionListener true
            }
            false
        }
        etEmail.addTextChangedListener(object : SimpleTextWatcher() {
            // Each edit clears the previous error text and end icon, so a result for old input
            // does not stay on screen.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(charSequence, start, before, count)
                view!!.findViewById<TextInputLayout>(R.id.textInputLayoutEmail).error = null
                view!!.findViewById<TextInputLayout>(R.id.textInputLayoutEmail).endIconDrawable = null

            }
        })

        // Runs after the watcher is attached, so filling the field also clears any error and end
        // icon.
        etEmail.setText(email)
        val btnResetPassword = view!!.findViewById<Button>(R.id.btnResetPassword)
        btnResetPassword.setOnClickListener {
            resetPassword()
        }
    }

    private fun resetPassword() {
        // On failure nothing is sent and the keyboard stays open.
        if (validateInputs()) {
            KeyboardUtils.hideKeyboard(baseActivity)
            val etEmail = view!!.findViewById<FrameTextInputEditText>(R.id.textInputEmail)
            // Sends the field's current text, not the email passed to the Builder.
            presenterForgotPassword.executeResetPassword(etEmail.text.toString())
        }
    }

    private fun validateInputs(): Boolean {
        val emailError: String = ResourceHelper.getString(R.string.valid_email_error)

        return InputLayoutErrorChecker.check(view?.findViewById<TextInputLayout>(R.id.textInputLayoutEmail),
                emailError, checkMarkIcon, errorIcon, object : InputLayoutErrorChecker.ValidateInputsCallback() {
            override fun onInputErrorAdded(textInputLayout: TextInputLayout) {

            }

            override fun onInputErrorRemoved(textInputLayout: TextInputLayout) {

            }
        })
    }

    private fun validateResetPasswordButton() {
        val btnResetPassword = view!!.findViewById<Button>(R.id.btnResetPassword)
        // The button is enabled for any non-empty text, even an invalid address. The format check
        // only happens in validateInputs when reset is tapped.
        btnResetPassword.isEnabled = TextUtilsFrame.isNotEmpty(view!!.findViewById<FrameTextInputEditText>(R.id.textInputEmail).text)
    }

    override fun onNavigationClick() {
        super.onNavigationClick()
        // The toolbar's back arrow behaves like the system back press.
        activityBackPress()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the keyboard when the view is torn down, so it does not stay open over the next
        // screen.
        KeyboardUtils.hideKeyboard(baseActivity)
    }

    /**
     * Builds the fragment with an optional email to prefill. Call email() before build() for it to
     * take effect.
     */
    class Builder : BaseFragment.CoreBuilder<Builder, ForgotPasswordFragment>() {

        private var email: String? = null

        fun email(email: String): Builder {
            this.email = email
            return this
        }

        override fun initClass(): Class<ForgotPasswordFragment> = ForgotPasswordFragment::class.java


        override fun build(): ForgotPasswordFragment {
            val fragment = super.build()
            // The email is set directly on the new instance after the base build, then read when
            // the view is created.
            fragment.email = email
            return fragment
        }
    }
}
