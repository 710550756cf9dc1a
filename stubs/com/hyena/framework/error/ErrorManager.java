// Stand-in for the maker's framework class com.hyena.framework.error.ErrorManager: asks the
// registered ErrorMap for the message of a status code.
package com.hyena.framework.error;

public class ErrorManager {

    private static final ErrorManager instance = new ErrorManager();
    private ErrorMap errorMap;

    public static ErrorManager getInstance() {
        return instance;
    }

    public void registerErrorMap(ErrorMap map) {
        errorMap = map;
    }

    /** The map's hint; without a map, the server's own message. */
    public String getErrorHint(String errorType, String errorMsg) {
        return errorMap == null ? errorMsg : errorMap.getErrorHint(errorType, errorMsg);
    }
}
