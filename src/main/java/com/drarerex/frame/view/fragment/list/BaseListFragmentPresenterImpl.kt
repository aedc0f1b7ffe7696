package com.drarerex.frame.view.fragment.list

import com.drarerex.frame.view.fragment.BaseFragmentPresenterImpl
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The presenter of a list: counts the items and pages handed to the view and knows when the last
 * page has come.
 */
open class BaseListFragmentPresenterImpl<T, V : BaseListFragmentView<T>>
    : BaseFragmentPresenterImpl<V>(), BaseListFragmentPresenter<V> {

    /**
     * Items handed to the view so far.
     */
    var itemCount = 0
        protected set

    var pageCount = 0
        protected set

    private var moreDataFinished = false

    final override val isMoreDataFinished: Boolean
        get() = moreDataFinished

    /**
     * The item of the last pending update; a new update of the same item replaces the pending one.
     */
    @JvmField
    protected var lastUpdatedItemId: Long = -1L

    private val listOperationsDisposable = CompositeDisposable()
    private val updateItemDisposables = CompositeDisposable()
    private var updateItemDisposable = CompositeDisposable()

    /**
     * Where the next page starts.
     */
    open val offset: Int
        get() = pageCount * CONTENT_PER_PAGE

    /**
     * When true, a page shorter than [CONTENT_PER_PAGE] is taken as the last one.
     */
    protected open val isContentPerPageCheckEnabled: Boolean
        get() = true

    fun setMoreDataFinished(moreDataFinished: Boolean) {
        this.moreDataFinished = moreDataFinished
    }

    /**
     * Forgets the pages and the shown items; the next load starts from the first one.
     */
    open fun clear() {
        itemCount = 0
        pageCount = 0
        moreDataFinished = false
        view?.fillItemList(ArrayList())
    }

    open fun addItemList(inputList: ArrayList<T>) {
        itemCount += inputList.size
        view?.addItemList(inputList)
    }

    open fun fillItemList(list: ArrayList<T>) {
        itemCount = list.size
        view?.fillItemList(list)
    }

    /**
     * Hands a newly arrived page to the view and notes whether it was the last one.
     */
    fun checkAndFillMore(list: ArrayList<T>) {
        pageCount++
        if (list.isEmpty() || (isContentPerPageCheckEnabled && list.size < CONTENT_PER_PAGE)) {
            setMoreDataFinished(true)
        }
        addItemList(list)
    }

    // region [Pending work]

    /**
     * Work on the list (reordering, refreshing) that a newer request of the same kind replaces.
     */
    protected fun addListOperationsDisposable(disposable: Disposable) {
        listOperationsDisposable.add(disposable)
    }

    protected fun clearListOperationsDisposable() {
        listOperationsDisposable.clear()
    }

    protected fun addUpdateItemDisposable(disposable: Disposable) {
        updateItemDisposable.add(disposable)
    }

    /**
     * Drops the pending update of the current item.
     */
    protected fun clearUpdateItemDisposable() {
        updateItemDisposable.clear()
    }

    /**
     * Keeps the pending update of the previous item running and starts a group for the next one.
     */
    protected fun createNextUpdateItemDisposable() {
        updateItemDisposable = CompositeDisposable()
        updateItemDisposables.add(updateItemDisposable)
    }

    override fun detachView(isReleased: Boolean) {
        listOperationsDisposable.clear()
        updateItemDisposables.clear()
        updateItemDisposable.clear()
        updateItemDisposable = CompositeDisposable()
        super.detachView(isReleased)
    }

    // endregion

    override fun loadMore() {
        if (!isMoreDataFinished) {
            view?.onLoadMoreState()
        }
    }

    /**
     * Starts over: forgets the pages and loads the first one.
     */
    open fun refresh() {
        clear()
        initItemList()
    }

    /**
     * Loads the first page; lists that load override this.
     */
    open fun initItemList() {
    }

    companion object {
        const val CONTENT_PER_PAGE = 20
    }
}
