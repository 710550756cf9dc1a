// Stand-in for the maker's framework enum com.hyena.framework.imageloader.base.LoadedFrom: where a
// bitmap handed to an ImageDisplayer came from.
package com.hyena.framework.imageloader.base;

public enum LoadedFrom {
    NETWORK, DISC
}
