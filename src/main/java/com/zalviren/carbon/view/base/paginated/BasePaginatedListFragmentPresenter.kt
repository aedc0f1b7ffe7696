/*
 * Adds to the list presenter contract the calls a paginated screen needs: starting a fresh paged
 * load, refreshing, loading further pages, and reporting when no more data remains.
 */
package com.zalviren.carbon.view.base.paginated

import com.drarerex.frame.view.base.BaseView
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter

import io.reactivex.disposables.CompositeDisposable

interface BasePaginatedListFragmentPresenter<BaseItemType, BaseViewType : BasePaginatedListFragmentView<BaseItemType>> : BaseListFragmentPresenter<BaseViewType> {

    val pageCount: Int

    fun executePaginatedList()

    fun activityBackPressDelayed()

    override fun attachView(view: BaseViewType, compositeDisposable: CompositeDisposable)

    fun initItemList()

    fun refresh()

    override fun loadMore()

    override val isMoreDataFinished: Boolean

    override fun detachView(isReleased: Boolean)
}
