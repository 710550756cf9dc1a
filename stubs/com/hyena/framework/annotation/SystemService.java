// Stand-in for the maker's framework annotation com.hyena.framework.annotation.SystemService:
// a fragment field filled with the service registered under this name.
package com.hyena.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SystemService {
    String value();
}
