/*
 * Search screen toolbar view that can also show an error snackbar taken from a string resource id.
 */
package com.zalviren.carbon.view.home.pages.events.search;

import androidx.annotation.StringRes;

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

public interface SearchFragmentView extends BaseToolbarFragmentView {
    void showSnackbarError(@StringRes int messageRes);
}
