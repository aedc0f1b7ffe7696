/*
 * Shows the signed-in user's profile header and a QR image for one event component, and lets the
 * user share that QR through the toolbar's export action. The event and component ids arrive
 * through Builder, or are restored through willSaveVariables, and both must be set by
 * onViewCreated. Only then is the presenter asked for the QR, which comes back through fillQr.
 * Dependencies such as telemetry are injected in initDagger from the event landing subcomponent.
 * The export path checks storage permissions before it records telemetry and shares a bitmap of
 * imageQr.
 */
package com.zalviren.carbon.view.home.pages.events.qr.fragment

import android.Manifest
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.zalviren.carbon.R
import com.zalviren.carbon.R2
import com.zalviren.carbon.provider.helper.EventHelper
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment
import com.bumptech.glide.request.RequestOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.drarerex.frame.model.VariableHolder
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.helper.PermissionHelper
import com.drarerex.frame.provider.helper.ResourceHelper.getString
import com.drarerex.frame.provider.helper.ShareHelper
import com.drarerex.frame.provider.manager.GlideProvider
import com.drarerex.frame.provider.utils.TextUtilsFrame.setTextToView
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout
import javax.inject.Inject

class QrToolbarFragment : BaseToolbarFragment<QrView, QrPresenter>(), QrView {

    /**
     * Either id stays null unless its setter is called; a fragment built with one of them missing
     * closes itself in onViewCreated.
     */
    class Builder : BaseFragment.CoreBuilder<Builder, QrToolbarFragment>() {

        private var eventId: Long? = null
        private var componentId: Long? = null

        fun eventId(eventId: Long): Builder {
            this.eventId = eventId
            return this
        }

        fun componentId(componentId: Long): Builder {
            this.componentId = componentId
            return this
        }

        /**
         * Inside apply, this is the new fragment, so the builder's own fields must be read through
         * this@Builder.
         */
        override fun build(): QrToolbarFragment = super.build().apply {
            this.eventId = this@Builder.eventId
            this.componentId = this@Builder.componentId
        }

        override fun initClass(): Class<QrToolbarFragment> = QrToolbarFragment::class.java
    }

    @BindView(R2.id.image_avatar)
    protected lateinit var imageAvatar: ImageView

    @BindView(R2.id.text_full_name)
    protected lateinit var textFullName: TextView

    @BindView(R2.id.text_title)
    protected lateinit var textTitle: TextView

    @BindView(R2.id.text_company)
    protected lateinit var textCompany: TextView

    @BindView(R2.id.image_qr)
    protected lateinit var imageQr: ImageView

    @Inject
    protected lateinit var telemetry: CarbonTelemetryListener

    @BindView(R2.id.msfl_qr)
    protected lateinit var msflQr: MultiStateFrameLayout

    /**
     * Both ids are null until Builder or a restored VariableHolder sets them; the QR request needs
     * both.
     */
    private var eventId: Long? = null
    private var componentId: Long? = null

    override fun initMultiStateLayout(): MultiStateFrameLayout? = msflQr

    override fun initDagger() {
        super.initDagger()
        EventLandingFragment.getEventLandingSubComponent().inject(this)
    }

    override fun initLayoutId(): Int {
        return R.layout.fragment_qr_toolbar
    }

    override fun initToolbarTitle(): String {
        return getString(R.string.my_qr_title)
    }

    override fun initToolbarMenuResId(): Int {
        return R.menu.menu_qr
    }

    override fun initNavigationIconRes(): Int {
        return R.drawable.ic_arrow_back
    }

    override fun onNavigationClick() {
        super.onNavigationClick()
        activityBackPress()
    }

    /**
     * Only action_export is consumed here and returns true; every other item goes to the base
     * handling.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_export -> {
                Logger.debug(TAG, "onMenuItemClick: action_download has been clicked")
                requestPermissionAndShare()
                return true
            }
        }
        return super.onMenuItemClick(item)
    }

    /**
     * Both storage permissions are asked for together. If any is permanently denied,
     * PermissionHelper takes over. Only when all are granted are telemetry and the share run. A
     * plain denial with none permanent does nothing.
     */
    private fun requestPermissionAndShare() {
        Dexter.withContext(getBaseActivity())
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (report.isAnyPermissionPermanentlyDenied) {
                            PermissionHelper.onPermanentlyDenied(getBaseActivity())
                        } else if (report.areAllPermissionsGranted()) {
                            Logger.debug(TAG, "onPermissionsChecked: All permissions are granted!")
                            telemetry.trackQrShare(eventId, componentId)
                            // The shared image is a bitmap built from imageQr's current view, so
                            // it holds whatever fillQr last set on it.
                            ShareHelper.shareImage(getBaseActivity(), "",
                                    EventHelper.getBitmapFromView(imageQr))
                        }
                    }

                    // No rationale is shown; the request simply goes on to the system dialog.
                    override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>, token: PermissionToken) {
                        token.continuePermissionRequest()
                    }
                })
                .withErrorListener { showSnackbarError(R.string.please_try_again) }
                .onSameThread()
                .check()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing id is logged with a NullPointerException that is built but not thrown, and the
        // screen is then left through onNavigationClick. In the else branch the not-null
        // assertions hold, because the first branch already took every null case.
        when {
            eventId == null || componentId == null -> {
                Log.e(TAG, "onViewCreated: ", NullPointerException(
                        "eventId -> $eventId or componentId -> $componentId is null"))
                onNavigationClick()
            }
            else -> {
                presenter.executeQr(eventId!!, componentId!!)
                bindUserView()
            }
        }
    }

    /**
     * Inside apply, pictureUrl, fullName, title and company are read from the current session
     * user. The avatar is loaded with a placeholder and a circle crop. The full name is assigned
     * directly, while title and company go through setTextToView.
     */
    private fun bindUserView() {
        SessionManager.getCurrentUser().apply {
            GlideProvider.loadImage(getBaseActivity(),
                    pictureUrl,
                    imageAvatar,
                    RequestOptions.placeholderOf(R.drawable.ic_placeholder_avatar),
                    RequestOptions.circleCropTransform())
            textFullName.text = fullName
            setTextToView(title, textTitle)
            setTextToView(company, textCompany)
        }
    }

    override fun initPresenter(): QrPresenter = QrPresenterImpl()

    override fun initBaseView(): QrView = this

    /**
     * Called through QrView with the generated QR; it is set as the view's background, not as its
     * image drawable.
     */
    override fun fillQr(qrDrawable: Drawable) {
        Logger.debug(TAG, "fillQr() called with: qrDrawable = [$qrDrawable]")
        imageQr.background = qrDrawable
    }

    /**
     * Two holders are added after the base list's entries, eventId first and then componentId.
     * Each holder pairs the current value with a setter that casts the restored value back to
     * Long. A non-Long input would throw ClassCastException there.
     */
    override fun willSaveVariables(): MutableList<VariableHolder> {
        return super.willSaveVariables().apply {
            add(VariableHolder(eventId, object : OnAsyncSetter<Any> {

                override fun onObjectResult(input: Any) {
                    eventId = input as Long
                }
            }))

            add(VariableHolder(componentId, object : OnAsyncSetter<Any> {

                override fun onObjectResult(input: Any) {
                    componentId = input as Long
                }
            }))
        }
    }
}
