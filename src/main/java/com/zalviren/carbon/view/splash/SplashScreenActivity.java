/*
 * Splash activity that acts as its own view and takes its presenter from the app's dependency
 * graph. Each navigation method starts the next screen with clearTask set and then finishes this
 * one. Home receives the launch intent's extras, welcome receives none, and the third method
 * starts a fresh splash. showUpdateAppDialog wraps a non-cancelable update prompt in a Completable
 * that is subscribed on the main thread.
 */
package com.zalviren.carbon.view.splash;

import com.zalviren.carbon.R;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.welcome.WelcomeActivity;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.view.activity.BaseActivity;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The launcher: its presenter checks the session and the app version, then this screen hands over
 * to home or welcome.
 */
public class SplashScreenActivity extends BaseActivity<SplashActivityView, SplashActivityPresenter>
        implements SplashActivityView {

    @Override
    protected int initLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected SplashActivityPresenter initPresenter() {
        // The presenter is obtained from the app component held by CarbonApp rather than built
        // here.
        return CarbonApp.getInstance().getAppComponent().splashActivityPresenter();
    }

    @Override
    protected SplashActivityView initBaseView() {
        return this;
    }

    @Override
    public void goToHome() {
        // Launch extras are forwarded so that data delivered with the start intent reaches home.
        new HomeActivity.Builder().extras(getIntent().getExtras()).clearTask(true).start(this);
        finishActivity();
    }

    @Override
    public void goToWelcome() {
        new WelcomeActivity.Builder().clearTask(true).start(this);
        finishActivity();
    }

    @Override
    public void goToSplash() {
        // Starts a new splash instance through its own Builder and finishes this one, so the
        // splash flow begins again.
        new Builder().clearTask(true).start(this);
        finishActivity();
    }

    /**
     * Shown on the main thread; completes once the store has been opened, so the start goes on.
     */
    @Override
    public Completable showUpdateAppDialog(String storeUrl) {
        // Nothing is emitted until the user taps the positive button. That listener is the only
        // place that opens the store link and completes, and no error is ever emitted here.
        return Completable.create(emitter -> dialogManager.showDialog(new AlertDialogBuilder()
                .setTitle(R.string.update_app_title)
                .setMessage(R.string.update_app_message)
                .setPositiveText(R.string.update_app_button)
                .setCancelable(false)
                .setPositiveListener((dialog, which) -> {
                    OpenUriProvider.openUri(this, storeUrl);
                    emitter.onComplete();
                }))).subscribeOn(AndroidSchedulers.mainThread());
    }

    public static class Builder extends BaseActivity.CoreBuilder<Builder, SplashScreenActivity> {

        @Override
        protected Class<SplashScreenActivity> initClass() {
            return SplashScreenActivity.class;
        }
    }
}
