// Stand-in for the maker's framework class
// com.hyena.framework.service.navigate.exception.SceneNotFoundException: no scene has the asked name.
package com.hyena.framework.service.navigate.exception;

public class SceneNotFoundException extends Exception {

    public SceneNotFoundException(String sceneName) {
        super("Scene not found: " + sceneName);
    }
}
