// Stand-in for the maker's framework class com.hyena.framework.bean.KeyValuePair: a name/value pair,
// e.g. one form field of a DataAcquirer post.
package com.hyena.framework.bean;

import java.io.Serializable;

public class KeyValuePair implements Serializable {

    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
