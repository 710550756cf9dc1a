// Stand-in for the maker's framework class com.hyena.framework.app.fragment.BaseUIFragmentHelper:
// the per-fragment UI helper (given by NavigateActivity.getUIFragmentHelper): it supplies the
// ViewBuilder for the loading/empty views, the root height, service look-up and scene opening.
package com.hyena.framework.app.fragment;

import android.os.Bundle;
import android.view.ViewGroup;

import com.hyena.framework.service.navigate.exception.SceneNotFoundException;
import com.hyena.framework.service.navigate.impl.SceneManageImpl;

public class BaseUIFragmentHelper {

    private final BaseUIFragment<?> mBaseUIFragment;

    public BaseUIFragmentHelper(BaseUIFragment<?> baseUIFragment) {
        mBaseUIFragment = baseUIFragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return mBaseUIFragment;
    }

    /** Called when the fragment is created, before its onCreateImpl. */
    public void onCreate() {
    }

    public ViewBuilder createViewBuilder() {
        return new ViewBuilder();
    }

    /** Height of the fragment's root view. */
    public int getPreferredHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public Object getService(String name) {
        return mBaseUIFragment.getSystemService(name);
    }

    /** Opens the scene of that name (see SceneManageImpl) on top of the fragment. */
    public void showScene(String sceneName, Bundle args) throws SceneNotFoundException {
        SceneManageImpl sceneManager = (SceneManageImpl) getService("srv_scene_manager");
        if (sceneManager == null) {
            throw new SceneNotFoundException(sceneName);
        }
        sceneManager.showScene(mBaseUIFragment, sceneName, args);
    }
}
