// Stand-in for the maker's framework interface com.hyena.framework.error.ErrorMap: turns a server
// status code (and its message) into the text shown to the user.
package com.hyena.framework.error;

public interface ErrorMap {
    String getErrorHint(String errorType, String errorMsg);
}
