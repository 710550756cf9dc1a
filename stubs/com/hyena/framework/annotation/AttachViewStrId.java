// Stand-in for the maker's framework annotation com.hyena.framework.annotation.AttachViewStrId:
// like AttachViewId, but the view id is given by its resource name.
package com.hyena.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AttachViewStrId {
    String value();
}
