/*
 * Presenter-facing calls on the question list screen beyond the base list view: anonymous toggle
 * visibility, refilling the input, copying the items, scroll checks, and snackbar or toast
 * messages.
 */
package com.zalviren.carbon.view.event.qanda

import androidx.annotation.StringRes
import com.zalviren.carbon.model.entity.Question
import com.drarerex.frame.view.fragment.list.BaseListFragmentView

interface QAListFragmentView : BaseListFragmentView<Question> {

    fun updateAnonymousViewVisibility(isVisible: Boolean)

    fun fillBackMessageInput(questionText: String)

    fun getItemList(): ArrayList<Question>

    fun scrollToFirstItem()

    fun isFirstItemCompletelyVisible(): Boolean

    fun showSnackbarError(@StringRes messageId: Int)

    fun showToast(@StringRes messageId: Int)
}
