/*
 * Fragment helper that makes each fragment using it build its loading and empty views through
 * EnBoxViewBuilder and report a preferred height of -1.
 */
package com.cyvorio.en.modules.base;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.fragment.BaseUIFragmentHelper;
import com.hyena.framework.app.fragment.ViewBuilder;

public class UIFragmentHelper extends BaseUIFragmentHelper {
    public UIFragmentHelper(BaseUIFragment<?> baseUIFragment) {
        super(baseUIFragment);
    }

    @Override
    public ViewBuilder createViewBuilder() {
        return new EnBoxViewBuilder();
    }

    @Override
    public int getPreferredHeight() {
        return -1;
    }
}
