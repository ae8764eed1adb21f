/*
 * Keeps link navigation inside the same WebView by loading each requested URL into it and
 * reporting the load as handled.
 */
package com.priralio.smart002v;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebClientOmi extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
