/*
 * A dialog fragment whose web view loads LinkedIn's authorization URL and catches navigation to
 * the redirect address. The outcome leaves through one SingleSubject. It is the code when one is
 * present and the state matches, an error when they do not, and a cancellation error if the dialog
 * closes before any redirect. Callers subscribe through getToken.
 */
package com.zalviren.carbon.view.welcome.linkedin

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zalviren.carbon.R
import com.zalviren.carbon.provider.manager.linkedinv2.LinkedInAuth2InteractorImpl
import com.drarerex.frame.provider.utils.exception.OnPurposeException
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragment
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragmentPresenter
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragmentPresenterImpl
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragmentView

import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

/**
 * Shows LinkedIn's authorization page and emits the code from the redirect once its state matches.
 */
class LinkedInLoginFragment : BaseDialogFragment<BaseDialogFragmentView, BaseDialogFragmentPresenter<BaseDialogFragmentView>>(),
    BaseDialogFragmentView {

    /**
     * Holds a single outcome and replays it to subscribers that arrive after it is set.
     */
    private val token = SingleSubject.create<String>()

    fun getToken(): Single<String> = token

    override fun initLayoutId(): Int = R.layout.fragment_linkedin_login

    override fun initPresenter(): BaseDialogFragmentPresenter<BaseDialogFragmentView> = BaseDialogFragmentPresenterImpl()

    override fun initBaseView(): BaseDialogFragmentView = this

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WebView>(R.id.webViewLinkedIn).apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                    // Any URL that does not start with the redirect address, including LinkedIn's
                    // own pages, loads in the web view as usual.
                    if (!url.startsWith(LinkedInAuth2InteractorImpl.REDIRECT_URI_VALUE)) return false
                    val uri = Uri.parse(url)
                    val code = uri.getQueryParameter(LinkedInAuth2InteractorImpl.CODE_TYPE_PARAM)
                    // Example: a redirect carrying code=abc and the expected state emits abc. A
                    // missing code, or any other state, fails with the error parameter's text, or
                    // with the whole URL when that parameter is absent.
                    if (code != null && uri.getQueryParameter(LinkedInAuth2InteractorImpl.STATE_PARAM) == LinkedInAuth2InteractorImpl.STATE_VALUE) {
                        token.onSuccess(code)
                    } else {
                        token.onError(OnPurposeException(uri.getQueryParameter(LinkedInAuth2InteractorImpl.ERROR_PARAM) ?: url))
                    }
                    // Dismissed after the outcome is set, so onDismiss finds a result and adds
                    // nothing.
                    dismiss()
                    return true
                }
            }
            loadUrl(LinkedInAuth2InteractorImpl.getAuthorizationUrl())
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Closing the dialog before a redirect, for example with Back, fails the subject with the
        // cancellation message, so subscribers are not left waiting.
        if (!token.hasValue() && !token.hasThrowable()) token.onError(OnPurposeException(getString(R.string.linkedin_login_cancelled)))
    }

    /**
     * Builder that creates this dialog fragment. It supplies only the class.
     */
    class Builder : BaseDialogFragment.CoreBuilder<Builder, LinkedInLoginFragment>() {

        override fun initClass(): Class<LinkedInLoginFragment> = LinkedInLoginFragment::class.java
    }
}
