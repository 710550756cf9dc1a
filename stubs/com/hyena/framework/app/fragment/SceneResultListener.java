// Stand-in for the maker's framework interface com.hyena.framework.app.fragment.SceneResultListener:
// receives the result a fragment reports with callSceneResult.
package com.hyena.framework.app.fragment;

import android.os.Bundle;

public interface SceneResultListener {

    void onSceneResult(boolean result, Bundle data);
}
