/*
 * Serializable answer record whose equality depends on its positive id together with its key.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

public class AnswerInfo implements Serializable {
    public int id;
    public String content;
    public String key;
    public String extra;

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        AnswerInfo that = (AnswerInfo) o;
        if(id > 0 && id == that.id && key != null && key.equals(that.key)) return true;
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * id + (key != null ? key.hashCode() : 0);
    }
}
