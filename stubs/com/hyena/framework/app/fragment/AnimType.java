// Stand-in for the maker's framework enum com.hyena.framework.app.fragment.AnimType:
// how a fragment enters when shown (ANIM_NONE: no animation).
package com.hyena.framework.app.fragment;

public enum AnimType {
    ANIM_NONE,
    ANIM_FADE
}
