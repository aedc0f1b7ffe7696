/*
 * Supplies the fragment side of the paginated list base. It reports the current items as a
 * snapshot of the adapter's list, turns on endless-scroll loading, and gives safe default handling
 * for scrolling to the top and for total counts.
 */
package com.zalviren.carbon.view.base.paginated

import androidx.recyclerview.widget.RecyclerView

import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter
import com.drarerex.frame.provider.helper.EndlessScrollListener
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.view.fragment.list.BaseListFragment

@Suppress("PrivatePropertyName", "NAME_SHADOWING")
abstract class BasePaginatedListFragment<BaseItemType,
        RecyclerViewType, ListAdapterType,
        BasePaginatedListViewType : BasePaginatedListFragmentView<BaseItemType>,
        BasePaginatedListPresenterType : BasePaginatedListFragmentPresenter<BaseItemType, BasePaginatedListViewType>>
    : BaseListFragment<BaseItemType, RecyclerViewType, ListAdapterType, BasePaginatedListViewType, BasePaginatedListPresenterType>(),
        BasePaginatedListFragmentView<BaseItemType> where RecyclerViewType : RecyclerView,
                                                          ListAdapterType : BaseRecyclerAdapter<BaseItemType, *> {

    /**
     * A new ArrayList is built on every read, so the presenter's addAll and duplicate removal
     * change this copy and not the adapter's own list.
     */
    override val wholeItemList: ArrayList<BaseItemType>
        get() = ArrayList(listadapter.getItemList())

    /**
     * Enables automatic pagination load through the endless scroll listener
     */
    override val isPageFetchingActive: Boolean
        get() = true

    /**
     * This default always reports 0, even after the presenter has passed in a real total through
     * setTotalItemCount.
     */
    override val totalItemCount: Long
        get() = 0

    /**
     * Because isPageFetchingActive is true here, the simple listener is installed unless a
     * subclass overrides the flag to false, which leaves no listener and so no scroll-driven
     * loadMore.
     */
    override fun initEndlessScrollListener(): EndlessScrollListener? = if (isPageFetchingActive) simpleEndlessScrollListener else null

    /**
     * The presenter calls this after a first page loads. Any exception from scrollToTop is logged
     * and swallowed, so a failed scroll never breaks the page delivery that triggered it.
     */
    override fun scrollTop() {
        try {
            scrollToTop()
        } catch (e: Exception) {
            Logger.error(this@BasePaginatedListFragment.TAG, "scrollTop: ", e)
        }

    }

    /**
     * This only logs the value. It does not store it, which is why totalItemCount stays 0.
     */
    override fun setTotalItemCount(totalItemCount: Long) {
        Logger.debug(TAG, "setTotalParticipantCount() called with: totalParticipantCount = $totalItemCount")
    }
}
