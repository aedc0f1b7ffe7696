/*
 * Splash presenter contract, typed to the splash activity view.
 */
package com.zalviren.carbon.view.splash;

import com.drarerex.frame.view.activity.BaseActivityPresenter;

public interface SplashActivityPresenter extends BaseActivityPresenter<SplashActivityView> {
}
