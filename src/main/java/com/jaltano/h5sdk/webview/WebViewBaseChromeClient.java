/*
 * Forwards WebView page-load progress to the H5IPageLoader given through setPageLoader.
 * setPageLoader must be called before loading starts, because onProgressChanged calls the loader
 * without a null check.
 */
package com.jaltano.h5sdk.webview;

import com.jaltano.h5sdk.iapi.H5IPageLoader;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class WebViewBaseChromeClient extends WebChromeClient {
    private H5IPageLoader pageLoader ;

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        // Called after the base handler, so its default progress behaviour still runs.
        pageLoader.onProgressChanged(progress);
    }

    public void setPageLoader(H5IPageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }
}
