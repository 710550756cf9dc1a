/*
 * Two display modes of the framework's empty view: a plain subclass that adds no behaviour, which
 * clients extend to customise showEmpty.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;

import com.hyena.framework.app.widget.EmptyView;

/**
 * 页面首次加载失败时显示的空页面，各端在子类中定制 showEmpty。
 */
public class BaseEmptyView extends EmptyView {

    public BaseEmptyView(Context context) {
        super(context);
    }
}
