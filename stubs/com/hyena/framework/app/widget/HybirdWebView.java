// Stand-in for the maker's framework class com.hyena.framework.app.widget.HybirdWebView:
// the web view pages are shown in, with JavaScript and DOM storage on.
package com.hyena.framework.app.widget;

import android.content.Context;
import android.webkit.WebView;

public class HybirdWebView extends WebView {

    public HybirdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
