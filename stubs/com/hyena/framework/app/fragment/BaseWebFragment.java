// Stand-in for the maker's framework class com.hyena.framework.app.fragment.BaseWebFragment:
// a fragment showing a web page; webViewClient shows loading while a page loads, the content when
// it has loaded, and reports load errors to onPageError.
package com.hyena.framework.app.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebFragment<T extends BaseUIFragmentHelper> extends BaseUIFragment<T> {

    protected WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (getLoadingView() != null) {
                getLoadingView().showLoading(null);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            showContent();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onPageError(errorCode, description, failingUrl);
        }
    };

    public void onPageError(int errorCode, String description, String failingUrl) {
    }
}
