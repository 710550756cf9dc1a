/*
 * Screen fragment that, on creation, applies title style 1 and turns sliding off, then builds its
 * view exactly as BaseUIFragment does; LoadingDataListener declares no methods.
 */
package com.cyvorio.rc.commons.player;

import android.os.Bundle;
import android.view.View;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;

public class PlayLoadingFragment extends BaseUIFragment<CommonUIFragmentHelper> {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    public interface LoadingDataListener {
    }
}
