/*
 * A WebView that renders an HTML description and hands each navigation the page attempts to an
 * optional callback. The constructor installs a WebViewClient whose shouldOverrideUrlLoading asks
 * the callback, and since the client reads the field on each request, the callback can be set or
 * replaced at any time.
 */
package com.drarerex.frame.provider.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Shows a description written in HTML; its links go to the callback.
 */
public class DescriptionView extends WebView {

    /**
     * Gets each link the user opens.
     */
    public interface OverrideWebViewUrlCallback {
        /**
         * @return true when the link was handled and the view stays as it is.
         */
        boolean overrideUrl(WebView webView, String url);
    }

    private OverrideWebViewUrlCallback overrideWebViewUrlCallback;

    public DescriptionView(Context context) {
        this(context, null);
    }

    public DescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // With no callback, or when it returns false, the WebView goes on to load the link
                // itself.
                return overrideWebViewUrlCallback != null
                        && overrideWebViewUrlCallback.overrideUrl(view, request.getUrl().toString());
            }
        });
    }

    public void setOverrideWebViewUrlCallback(OverrideWebViewUrlCallback overrideWebViewUrlCallback) {
        this.overrideWebViewUrlCallback = overrideWebViewUrlCallback;
    }

    public void setDescriptionBackgroundColor(@ColorRes int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setDescription(String html) {
        // A null html is loaded as an empty page; base URL and history URL are both left null.
        loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "UTF-8", null);
    }
}
