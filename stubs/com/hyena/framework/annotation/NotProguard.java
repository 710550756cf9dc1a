// Stand-in for the maker's framework annotation com.hyena.framework.annotation.NotProguard:
// marks a class whose names must survive obfuscation.
package com.hyena.framework.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NotProguard {
}
