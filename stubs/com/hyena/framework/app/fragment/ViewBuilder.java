// Stand-in for the maker's framework class com.hyena.framework.app.fragment.ViewBuilder:
// makes a fragment's loading and empty views (built in code).
package com.hyena.framework.app.fragment;

import com.hyena.framework.app.widget.EmptyView;
import com.hyena.framework.app.widget.LoadingView;

public class ViewBuilder {

    public LoadingView createLoadingView(BaseUIFragment<?> fragment) {
        LoadingView loadingView = new LoadingView(fragment.getActivity());
        loadingView.setBaseUIFragment(fragment);
        return loadingView;
    }

    public EmptyView createEmptyView(BaseUIFragment<?> fragment) {
        EmptyView emptyView = new EmptyView(fragment.getActivity());
        emptyView.setBaseUIFragment(fragment);
        return emptyView;
    }
}
