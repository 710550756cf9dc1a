// Stand-in for the maker's framework class com.hyena.framework.service.navigate.impl.SceneManageImpl:
// the scene manager ("srv_scene_manager") that finds a scene (a fragment class marked with @Scene)
// by its name and opens it.
package com.hyena.framework.service.navigate.impl;

import android.os.Bundle;

import com.hyena.framework.annotation.Scene;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.service.navigate.exception.SceneNotFoundException;

import java.util.HashMap;
import java.util.Map;

public class SceneManageImpl {

    private final Map<String, Class<? extends BaseUIFragment>> mScenes = new HashMap<String, Class<? extends BaseUIFragment>>();

    /** Makes a fragment class marked with @Scene known under its scene name. */
    public void registerScene(Class<? extends BaseUIFragment> sceneClass) {
        mScenes.put(sceneClass.getAnnotation(Scene.class).value(), sceneClass);
    }

    /** Opens the named scene on top of the given fragment. */
    public void showScene(BaseUIFragment<?> from, String sceneName, Bundle args) throws SceneNotFoundException {
        Class<? extends BaseUIFragment> sceneClass = mScenes.get(sceneName);
        if (sceneClass == null) {
            throw new SceneNotFoundException(sceneName);
        }
        BaseUIFragment<?> scene = BaseUIFragment.newFragment(from.getActivity(), sceneClass);
        scene.setArguments(args);
        from.showFragment(scene);
    }
}
