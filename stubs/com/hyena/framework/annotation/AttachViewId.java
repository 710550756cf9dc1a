// Stand-in for the maker's framework annotation com.hyena.framework.annotation.AttachViewId:
// a fragment field bound by reflection to the view with this id once the fragment's view is created.
package com.hyena.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AttachViewId {
    int value();
}
