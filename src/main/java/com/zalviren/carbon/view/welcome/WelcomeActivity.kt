/*
 * Signed-out entry activity. It gets its presenter from a Dagger component and sends each button
 * tap to one of the presenter's sign-in methods. The presenter answers through the WelcomeView
 * calls: these add the user info or password page as a fragment on R.id.frameWelcomeOuter, or
 * start the splash screen in a cleared task. Google sign-in is started with
 * startActivityForResult. Every activity result is forwarded to the presenter.
 */
package com.zalviren.carbon.view.welcome

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.app.ActivityCompat
import com.zalviren.carbon.R
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.dagger.controller.welcome.DaggerWelcomeControllerComponent
import com.zalviren.carbon.dagger.controller.welcome.WelcomeControllerModule
import com.zalviren.carbon.model.entity.ProviderInfo
import com.zalviren.carbon.view.splash.SplashScreenActivity
import com.zalviren.carbon.view.welcome.info.UserInfoFragment
import com.zalviren.carbon.view.welcome.password.PasswordFragment
import com.drarerex.frame.provider.utils.EmailChecker
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.fragment.BaseFragment

/**
 * The signed-out start: an e-mail or a sign-in service, then the welcome pages in
 * R.id.frameWelcomeOuter.
 */
class WelcomeActivity : BaseActivity<WelcomeView, WelcomePresenter>(), WelcomeView {

    override fun initLayoutId(): Int = R.layout.activity_welcome

    /**
     * Each call builds a new component from the application component and asks it for the welcome
     * presenter.
     */
    override fun initPresenter(): WelcomePresenter = DaggerWelcomeControllerComponent.builder()
        .appComponent(CarbonApp.getInstance().appComponent)
        .welcomeControllerModule(WelcomeControllerModule())
        .build()
        .welcomePresenter()

    override fun initBaseView(): WelcomeView = this

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findView<View>(R.id.btnWelcomeContinue).setOnClickListener {
            // An address that fails the check shows a toast and never reaches the presenter. The
            // field is read and trimmed again for the sign-in call.
            if (EmailChecker.isValidEmail(getEmail())) {
                presenter.signInWithEmail(getEmail())
            } else {
                showToast(R.string.valid_email_error)
            }
        }
        findView<View>(R.id.btnWelcomeGoogle).setOnClickListener {
            // The request code 9001 comes back unchanged in onActivityResult, which hands it to
            // the presenter.
            startActivityForResult(presenter.getGoogleSignInIntent(), 9001)
        }
        findView<View>(R.id.btnWelcomeFacebook).setOnClickListener { presenter.signInWithFacebook() }
        findView<View>(R.id.btnWelcomeLinkedIn).setOnClickListener { presenter.signInWithLinkedIn() }
        findView<View>(R.id.btnWelcomeSso).setOnClickListener { presenter.signInWithSso() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded whatever their request code, so the presenter must pick out the
        // codes it started.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun goToUserInfoPage(providerInfo: ProviderInfo) {
        addPage(UserInfoFragment.Builder().providerInfo(providerInfo).formMode(1).build())
    }

    override fun goToSplashPage() {
        // The splash screen starts in a cleared task, and this activity then finishes.
        SplashScreenActivity.Builder().clearTask(true).start(this)
        finishActivity()
    }

    override fun goToPasswordPage(isSignUp: Boolean) {
        // The password page receives the e-mail as it stands in the field at this moment, trimmed.
        addPage(PasswordFragment.Builder().email(getEmail()).isSignUp(isSignUp).build())
    }

    private fun getEmail(): String = findView<EditText>(R.id.textInputWelcomeEmail).text.toString().trim()

    /**
     * requireViewById throws IllegalArgumentException when the id is not in this activity's views,
     * instead of returning null.
     */
    private fun <T : View> findView(id: Int): T = ActivityCompat.requireViewById(this, id)

    private fun addPage(fragment: BaseFragment<*, *>) {
        // Pages are added on top, not replaced, and pushed on the back stack, so Back removes the
        // newest page. Each page is tagged with its class's simple name.
        supportFragmentManager.beginTransaction()
            .add(R.id.frameWelcomeOuter, fragment, fragment.javaClass.simpleName)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Start builder for this activity. It supplies only the class to start.
     */
    class Builder : BaseActivity.CoreBuilder<Builder, WelcomeActivity>() {

        override fun initClass(): Class<WelcomeActivity> = WelcomeActivity::class.java
    }
}
