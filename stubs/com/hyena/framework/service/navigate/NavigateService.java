// Stand-in for the maker's framework interface com.hyena.framework.service.navigate.NavigateService:
// the fragment stack seen as a service ("navigate_svs", answered by NavigateActivity).
package com.hyena.framework.service.navigate;

import com.hyena.framework.app.fragment.BaseFragment;

public interface NavigateService {

    /** Removes every fragment of the stack except the given one. */
    void removeAllFragment(BaseFragment fragment);
}
