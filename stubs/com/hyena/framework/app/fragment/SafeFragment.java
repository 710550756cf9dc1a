// Stand-in for the maker's framework class com.hyena.framework.app.fragment.SafeFragment:
// the support-library fragment every framework fragment extends; DEBUG is the framework's debug switch.
package com.hyena.framework.app.fragment;

import android.support.v4.app.Fragment;

public class SafeFragment extends Fragment {

    public static boolean DEBUG = false;
}
