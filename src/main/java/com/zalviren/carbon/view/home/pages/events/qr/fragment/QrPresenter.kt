/*
 * Toolbar presenter for QrView whose one added call starts loading the QR image for an event.
 */
package com.zalviren.carbon.view.home.pages.events.qr.fragment

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter

interface QrPresenter : BaseToolbarFragmentPresenter<QrView> {
    fun executeQr(eventId: Long, componentId: Long)
}
