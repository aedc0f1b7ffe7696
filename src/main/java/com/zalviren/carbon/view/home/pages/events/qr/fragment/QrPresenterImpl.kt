/*
 * Loads the QR image for an event off the main thread and hands it to the view. executeQr first
 * puts the view into its loading state. It then builds the drawable from the stored QR item's code
 * on the io scheduler and delivers it on the main thread to QrView.fillQr. If no QR item is stored
 * for the event, the !! throws inside fromCallable, so RxJava routes the failure to the observer's
 * error path instead of the caller. The subscription is passed to addDisposable.
 */
package com.zalviren.carbon.view.home.pages.events.qr.fragment

import android.graphics.drawable.Drawable
import com.zalviren.carbon.provider.helper.EventHelper
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The QR item is stored with the event when the event is loaded; its code is drawn here.
 */
class QrPresenterImpl : BaseToolbarFragmentPresenterImpl<QrView>(), QrPresenter {

    override fun executeQr(eventId: Long, componentId: Long) {
        view.onLoadState()
        addDisposable(Single.fromCallable { EventHelper.generateQrDrawable(EventHelper.getEventQrItem(eventId)!!.code) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : WorkerDisposableSingleObserver<Drawable>(view, true) {
                    override fun onSuccess(drawable: Drawable) {
                        super.onSuccess(drawable)
                        view.fillQr(drawable)
                    }
                }))
    }
}
