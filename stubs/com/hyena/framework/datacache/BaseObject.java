// Stand-in for the maker's framework class com.hyena.framework.datacache.BaseObject: the base of
// every response bean. parse reads the server envelope {"status": "<code>", "message": "..."};
// "99999" means success. Beans override parse to read their "data".
package com.hyena.framework.datacache;

import org.json.JSONObject;

import java.io.Serializable;

public class BaseObject implements Serializable {

    private String rawResult = "";
    private String errorDescription = "";

    public void parse(JSONObject json) {
        if (json != null) {
            rawResult = json.optString("status");
            errorDescription = json.optString("message");
        }
    }

    public boolean isAvailable() {
        return "99999".equals(rawResult);
    }

    /** The status code the server sent ("" when no answer was parsed). */
    public String getRawResult() {
        return rawResult;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
