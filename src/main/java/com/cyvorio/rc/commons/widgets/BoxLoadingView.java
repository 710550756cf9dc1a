/*
 * A plain subclass of the framework's loading view that adds no behaviour of its own.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;

import com.hyena.framework.app.widget.LoadingView;

/**
 * 页面加载中的遮罩（框架默认的进度样式）。
 */
public class BoxLoadingView extends LoadingView {

    public BoxLoadingView(Context context) {
        super(context);
    }
}
