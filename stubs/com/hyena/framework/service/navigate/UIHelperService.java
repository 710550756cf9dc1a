// Stand-in for the maker's framework interface com.hyena.framework.service.navigate.UIHelperService:
// the service ("ui_helper_svs") that gives a fragment its UI helper.
package com.hyena.framework.service.navigate;

import com.hyena.framework.app.fragment.BaseFragment;
import com.hyena.framework.app.fragment.BaseUIFragmentHelper;

public interface UIHelperService {

    <T extends BaseUIFragmentHelper> T getUIFragmentHelper(BaseFragment fragment);
}
