package com.drarerex.frame.view.fragment.list

import com.drarerex.frame.view.fragment.BaseFragmentPresenter

interface BaseListFragmentPresenter<V : BaseListFragmentView<*>> : BaseFragmentPresenter<V> {

    /**
     * True once the last page has arrived; no more pages are asked for.
     */
    val isMoreDataFinished: Boolean

    /**
     * Asks for the next page (the list's end came into sight).
     */
    fun loadMore()
}
