/*
 * Settings presenter contract covering logout, an account deletion check, sending app review
 * feedback and receiving activity results from the hosting screen.
 */
package com.zalviren.carbon.view.home.pages.me.settings;

import android.content.Intent;

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface SettingsPresenter extends BaseToolbarFragmentPresenter<SettingsView> {

    void checkDelete();

    void logout();

    void sendAppReview(boolean positive, String feedback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
