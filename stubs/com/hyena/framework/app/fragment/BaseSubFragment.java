// Stand-in for the maker's framework class com.hyena.framework.app.fragment.BaseSubFragment:
// a screen shown on the NavigateActivity stack.
package com.hyena.framework.app.fragment;

public class BaseSubFragment extends BaseFragment {
}
