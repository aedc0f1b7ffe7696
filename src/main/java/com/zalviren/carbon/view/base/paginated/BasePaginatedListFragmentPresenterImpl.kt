/*
 * Drives paged loading for a list fragment. executePaginatedList clears state and runs
 * initialLoadTask, and loadMore runs loadMoreTask. Subclasses map each server page through
 * handlePaginationData, which records the next-page link, the total count and the first-request
 * flag. Page results reach ItemListPageObserver, while addItemList and fillItemList merge,
 * deduplicate and sort on the io scheduler before MergeListObserver passes the list back to the
 * view. Errors show a snackbar when items are already loaded, and the no-data state otherwise.
 */
package com.zalviren.carbon.view.base.paginated

import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder
import com.drarerex.frame.provider.utils.ListUtils
import com.drarerex.frame.provider.utils.NetworkUtil
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

open class BasePaginatedListFragmentPresenterImpl<BaseItemType, BaseViewType : BasePaginatedListFragmentView<BaseItemType>>
    : BaseListFragmentPresenterImpl<BaseItemType, BaseViewType>(),
        BasePaginatedListFragmentPresenter<BaseItemType, BaseViewType> {

    /**
     * This is set once a page response has been handled and reset by executePaginatedList.
     * loadMore reads it to choose between refresh and loading the next page.
     */
    @get:Synchronized
    @set:Synchronized
    protected open var isFirstRequestMade = false

    /**
     * This holds the next-page link from the last response. Subclasses read it through
     * getDynamicUrl to build the following request.
     */
    private var dynamicUrl: String = ""

    protected fun getDynamicUrl(): String {
        return dynamicUrl
    }

    /**
     * The next page starts after the items already loaded. With 20 items in the list, the offset
     * is 20.
     */
    override val offset: Int
        get() = itemCount

    /**
     * Resetting the link here passes false, so clearing never marks the data as finished by
     * itself.
     */
    override fun clear() {
        super.clear()
        setDynamicUrl("")
    }

    /**
     * The view's snapshot, the new items, deduplication and sorting all run on the io scheduler.
     * The result is delivered on the main thread to MergeListObserver, which hands the whole
     * merged list to view.fillItemList.
     */
    override fun addItemList(inputList: ArrayList<BaseItemType>) {
        addDisposable(Single
                .fromCallable { view.wholeItemList }
                .flatMap { itemList ->
                    itemList.addAll(inputList)
                    ListUtils.removeDuplicates(itemList)
                    Single.just<ArrayList<BaseItemType>>(itemList)
                }
                .flatMap { itemList -> handleSort(itemList) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(MergeListObserver()))
    }

    protected open fun executeLoadMoreTask() {
        addDisposable(loadMoreTask.observeOn(AndroidSchedulers.mainThread()).subscribeWith(ItemListPageObserver()))
    }

    /**
     * clear runs first so old links and items cannot leak into the new load. The flag is then
     * reset, and the observer is built to scroll to the top once the first page arrives.
     */
    override fun executePaginatedList() {
        clear()
        isFirstRequestMade = false
        addDisposable(initialLoadTask.observeOn(AndroidSchedulers.mainThread()).subscribeWith(ItemListPageObserver(true)))
    }

    /**
     * By default this waits 750 ms and then emits an empty list. Subclasses override it, together
     * with loadMoreTask, to make real requests.
     */
    protected open val initialLoadTask: Single<ArrayList<BaseItemType>>
        get() = Completable.timer(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).andThen(Single.just<ArrayList<BaseItemType>>(ArrayList<BaseItemType>()))

    protected open val loadMoreTask: Single<ArrayList<BaseItemType>>
        get() = Completable.timer(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).andThen(Single.just<ArrayList<BaseItemType>>(ArrayList<BaseItemType>()))

    override fun fillItemList(list: ArrayList<BaseItemType>) {
        addDisposable(handleSort(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(MergeListObserver()))
    }

    /**
     * This passes true to setDynamicUrl, so a response without a usable next link also marks the
     * data as finished. The total count, when present, is forwarded to the view, and the emitted
     * list is a copy of the page data.
     */
    protected open fun handlePaginationData(paginationHolder: PaginationHolder<List<BaseItemType>>): Single<ArrayList<BaseItemType>> {

        return Single.create { emitter ->
            if (!isFirstRequestMade) {
                isFirstRequestMade = true
            }
            setDynamicUrl(paginationHolder.linkJsonApi?.next ?: "", true)
            paginationHolder.metaJsonApi?.pagination?.totalCount?.also { view.setTotalItemCount(it) }
            emitter.onSuccess(ArrayList(paginationHolder.paginatedData))
        }
    }

    /**
     * Nothing is requested while offline. If items exist but no page response has been handled
     * yet, a full refresh replaces the next-page load.
     */
    override fun loadMore() {
        super.loadMore()

        if (!NetworkUtil.isConnected()) {
            return
        }

        if (!isFirstRequestMade && itemCount > 0) {
            refresh()
        } else {
            executeLoadMoreTask()
        }
    }

    @Synchronized
    protected fun setDynamicUrl(dynamicUrl: String) {
        setDynamicUrl(dynamicUrl, false)
    }

    @Synchronized
    protected fun setDynamicUrl(dynamicUrl: String, checkMoreDataFinished: Boolean) {
        this.dynamicUrl = dynamicUrl
        // Only the paged path checks the link. When it fails TextUtilsFrame.isValid, further
        // loading is flagged finished.
        if (checkMoreDataFinished && !TextUtilsFrame.isValid(dynamicUrl)) {
            setMoreDataFinished(true)
        }
    }

    /**
     * Returning null keeps the incoming order, and subclasses return a comparator to sort every
     * merged or filled list.
     */
    protected open fun initComparatorToSort(): Comparator<BaseItemType>? {

        return null
    }

    override val isContentPerPageCheckEnabled: Boolean
        get() = false

    @Synchronized
    private fun handleSort(itemList: ArrayList<BaseItemType>): Single<ArrayList<BaseItemType>> {

        return Single.fromCallable<ArrayList<BaseItemType>> {
            val comparator = this.initComparatorToSort()
            // sortedWith yields a new sorted list. Without a comparator, the same list instance
            // passes through unchanged.
            comparator?.let { ArrayList(itemList.sortedWith(it)) } ?: itemList
        }
    }

    /**
     * The default of true lets the base observer switch the view to its content state on success.
     * Subclasses can pass false instead.
     */
    open inner class BasePaginatedListObserver @JvmOverloads constructor(changeContentStateOnSuccess: Boolean = true)
        : WorkerDisposableSingleObserver<ArrayList<BaseItemType>>(view, changeContentStateOnSuccess) {

        override fun onError(e: Throwable) {
            super.onError(e)

            // A non-zero offset means items are already shown, so the error only appears in a
            // snackbar instead of replacing the list with the no-data state.
            if (offset != 0) {
                view?.showSnackbarError(e.message)
            } else {
                view?.onNoDataState()
            }
        }
    }

    /**
     * This passes false, so the content state is not switched automatically for page results. Only
     * the initial load from executePaginatedList scrolls to the top.
     */
    open inner class ItemListPageObserver @JvmOverloads constructor(private val scrollToTop: Boolean = false) : BasePaginatedListObserver(false) {

        override fun onSuccess(items: ArrayList<BaseItemType>) {
            super.onSuccess(items)
            if (scrollToTop) view?.scrollTop()
            checkAndFillMore(items)
        }
    }

    open inner class MergeListObserver : BasePaginatedListObserver() {

        override fun onSuccess(items: ArrayList<BaseItemType>) {
            super.onSuccess(items)
            view.fillItemList(items)
        }
    }
}
