/*
 * Sets out everything a paginated list fragment must offer its presenter: access to the host
 * activity and fragment, reads of the current items and counts, overloads for adding, filling,
 * inserting and updating items, feedback through dialogs, snackbars and toasts, multi-state layout
 * switches, and back-press and menu hooks. The presenter implementation reads wholeItemList and
 * isActive, and it calls fillItemList, scrollTop, setTotalItemCount, showSnackbarError and
 * onNoDataState while it loads pages.
 */
package com.zalviren.carbon.view.base.paginated

import androidx.annotation.StringRes

import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.list.BaseListFragmentView

interface BasePaginatedListFragmentView<BaseItemType> : BaseListFragmentView<BaseItemType> {

    fun getBaseActivity(): BaseActivity<*, *>?
    fun getSelf(): BaseFragment<*, *>

    /**
     * The presenter appends to and deduplicates the returned list, so implementations should
     * return a copy, as BasePaginatedListFragment does.
     */
    val wholeItemList: ArrayList<BaseItemType>
    fun getItemCount(): Int
    val totalItemCount: Long
    fun isActive(): Boolean

    /**
     * In BasePaginatedListFragment this decides whether the endless scroll listener is created at
     * all.
     */
    val isPageFetchingActive: Boolean

    override fun addItemList(items: ArrayList<BaseItemType>)
    /**
     * Each overload that takes changeContentState lets the caller choose whether adding items also
     * switches the layout to its content state.
     */
    fun addItemList(items: ArrayList<BaseItemType>, changeContentState: Boolean)
    fun addItemList(position: Int, items: ArrayList<BaseItemType>)
    fun addItemList(position: Int, items: ArrayList<BaseItemType>, changeContentState: Boolean)
    /**
     * MergeListObserver passes the complete merged and sorted list here, not just the newly loaded
     * items.
     */
    override fun fillItemList(items: ArrayList<BaseItemType>)
    fun fillItemList(items: ArrayList<BaseItemType>, changeContentState: Boolean)
    fun addItemListToStart(items: ArrayList<BaseItemType>)
    fun addItemListToStart(items: ArrayList<BaseItemType>, changeContentState: Boolean)
    fun insertItem(position: Int, item: BaseItemType): Boolean
    fun updateItem(item: BaseItemType): Boolean
    fun updateItem(item: BaseItemType, isSetDirtyFlag: Boolean): Boolean
    fun notifyAdapter()
    /**
     * ItemListPageObserver calls this only after the first page of a fresh paginated load.
     */
    fun scrollTop()
    fun runOnMainThread(runnable: Runnable)

    override fun showInfoDialog(@StringRes titleId: Int, @StringRes messageId: Int, setter: OnAsyncSetter<Int>)
    fun showInfoDialog(@StringRes titleId: Int)
    fun showInfoDialog(@StringRes titleId: Int, @StringRes messageId: Int)
    fun showInfoDialog(title: String)
    fun showInfoDialog(title: String, message: String)
    fun showInfoDialog(title: String, message: String, setter: OnAsyncSetter<Int>)
    fun showErrorDialog(@StringRes messageId: Int)
    fun showErrorDialog(@StringRes messageId: Int, setter: OnAsyncSetter<Int>)
    fun showErrorDialog(message: String)
    fun showErrorDialog(message: String, setter: OnAsyncSetter<Int>)
    override fun showSnackbarError(message: String?)
    fun showSnackbarError(message: String, actionBtn: Boolean)
    fun showSnackbarError(@StringRes messageId: Int)
    fun showSnackbar(message: String)
    fun showSnackbar(@StringRes messageId: Int)
    fun showToast(@StringRes messageId: Int)
    fun showToast(message: String)
    fun setMultiStateFrameLayoutState(state: Int)
    override fun onLoadState()
    fun onNoDataState()
    fun onNoDataState(msg: String)
    fun onErrorState()
    fun onErrorState(msg: String)
    override fun onContentState()
    override fun onLoadMoreState()
    override fun onRetry()
    fun getViewState(): Int
    override fun activityBackPress()
    override fun setMenuVisibility(isVisible: Boolean)
    fun onBackPressed(): Boolean
    override fun isInsider(): Boolean
    override fun onResumeOnReturn()

    /**
     * handlePaginationData calls this with the pagination total count from each response that
     * carries one.
     */
    fun setTotalItemCount(totalItemCount: Long)

    override fun initBackStackCountLimitOnBackPress(): Int
}
