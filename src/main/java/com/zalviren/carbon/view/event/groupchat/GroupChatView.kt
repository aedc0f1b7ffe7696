/*
 * Declares what the group chat screen must offer on top of the toolbar fragment contract. The
 * message list holds nullable entries. Messages change in three ways: they are added (with flags
 * for automatic, initial-load and reorder cases), updated, or deleted by string id. Scrolling, the
 * visibility check on the last row, error snackbars, toasts and the no-data state complete the
 * contract.
 */
package com.zalviren.carbon.view.event.groupchat

import androidx.annotation.StringRes
import com.zalviren.carbon.model.entity.GroupChatMessage
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView

interface GroupChatView : BaseToolbarFragmentView {

    val itemList: ArrayList<GroupChatMessage?>

    fun getViewState(): Int

    fun isActive(): Boolean

    fun getBaseActivity(): BaseActivity<*, *>

    fun onBackPressed(): Boolean

    fun getSelf(): BaseFragment<*, *>

    fun notifyAdapter()

    fun fillBackMessageInput(questionText: String)

    /**
     * Callers may omit needOrderUpdate, which then defaults to false.
     */
    fun addItems(addedItems: ArrayList<GroupChatMessage?>, auto: Boolean, initialLoading: Boolean, needOrderUpdate: Boolean = false)

    fun updateItems(updatedItems: ArrayList<GroupChatMessage?>)

    /**
     * Items are matched by id strings, not by message objects, so a caller needs only the ids to
     * remove rows.
     */
    fun deleteItemsWithId(deletedItemIds: ArrayList<String?>)

    fun isLastItemCompletelyVisible() : Boolean

    fun scrollToBottom()

    fun showSnackbarError(@StringRes messageId: Int)

    fun showToast(@StringRes messageId: Int)

    fun onNoDataState()
}
