/*
 * Supplies the loading and empty views that a fragment's helper shows. The loading view class is
 * picked from a style number in the fragment's arguments, and both views are bound back to the
 * fragment that asked for them.
 */
package com.cyvorio.en.modules.base;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.widget.EmptyView;
import com.hyena.framework.app.widget.LoadingView;
import com.cyvorio.en.base.widget.EnBoxLoadingView;
import com.cyvorio.en.widgets.EnEmptyView;
import com.cyvorio.rc.commons.widgets.BoxLoadingView;
import com.cyvorio.rc.commons.xutils.BoxViewBuilder;

public class EnBoxViewBuilder extends BoxViewBuilder {
    @Override
    public LoadingView createLoadingView(BaseUIFragment<?> fragment) {
        LoadingView loadingView;
        // Style 0 is the default when the fragment or its arguments are missing or the key is
        // unset.
        int loadingViewStyle = 0;
        if (fragment != null && fragment.getArguments() != null) {
            loadingViewStyle = fragment.getArguments().getInt("args_loading_view_style", 0);
        }
        // Only style 0 gets EnBoxLoadingView; any other stored value, such as 1 or -1, falls
        // through to BoxLoadingView.
        switch (loadingViewStyle) {
            case 0:
                loadingView = new EnBoxLoadingView(fragment.getActivity());
                break;
            default:
                loadingView = new BoxLoadingView(fragment.getActivity());
                break;
        }

        // Both branches bind the new view to the fragment it was built for.
        loadingView.setBaseUIFragment(fragment);
        return loadingView;
    }

    @Override
    public EmptyView createEmptyView(BaseUIFragment<?> fragment) {
        EnEmptyView emptyView = new EnEmptyView(fragment.getActivity());
        emptyView.setBaseUIFragment(fragment);
        return emptyView;
    }
}
