/*
 * Callbacks the presenter uses to drive the access-code dialog: a field error, opening the
 * overview, closing the parent screen, or a snackbar.
 */
package com.zalviren.carbon.view.home.pages.events.search.accesscode.dialog

import com.zalviren.carbon.model.entity.Event
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragmentView

interface AccessCodeDialogFragmentView : BaseDialogFragmentView {

    fun showEditTextError(message: String)

    fun openEventOverview(event: Event)

    /**
     * Close current parent screen
     */
    fun closeParentScreen()

    fun showSnackbar(message: String?)
}
