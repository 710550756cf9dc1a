/*
 * Supplies the framework's ViewBuilder with this app's loading and empty-page views, each built on
 * the fragment's activity and bound back to that fragment.
 */
package com.cyvorio.rc.commons.xutils;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.fragment.ViewBuilder;
import com.hyena.framework.app.widget.EmptyView;
import com.hyena.framework.app.widget.LoadingView;
import com.cyvorio.rc.commons.widgets.BaseEmptyView;
import com.cyvorio.rc.commons.widgets.BoxLoadingView;

/**
 * 页面的加载中与空页面视图。
 */
public class BoxViewBuilder extends ViewBuilder {

    /**
     * Each call creates a new view, so no view is shared between fragments.
     */
    @Override
    public LoadingView createLoadingView(BaseUIFragment<?> fragment) {
        LoadingView loadingView = new BoxLoadingView(fragment.getActivity());
        loadingView.setBaseUIFragment(fragment);
        return loadingView;
    }

    @Override
    public EmptyView createEmptyView(BaseUIFragment<?> fragment) {
        EmptyView emptyView = new BaseEmptyView(fragment.getActivity());
        emptyView.setBaseUIFragment(fragment);
        return emptyView;
    }
}
