/*
 * Dialog presenter for the access-code view with one added call that searches events by an access
 * code.
 */
package com.zalviren.carbon.view.home.pages.events.search.accesscode.dialog

import com.drarerex.frame.view.fragment.dialog.BaseDialogFragmentPresenter

interface AccessCodeDialogFragmentPresenter : BaseDialogFragmentPresenter<AccessCodeDialogFragmentView> {
    fun searchWithAccessCode(accessCode: String)
}
