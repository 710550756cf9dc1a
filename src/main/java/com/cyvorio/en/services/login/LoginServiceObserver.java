/*
 * Passes a user change to each registered listener in list order, synchronously on the calling
 * thread.
 */
package com.cyvorio.en.services.login;

import com.cyvorio.en.beans.UserItem;

import java.util.ArrayList;
import java.util.List;

public class LoginServiceObserver {
    private List<UserStateChangeListener> listeners = new ArrayList<>();

    public void notifyUserStateChanged(UserItem user) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onUserStateChanged(user);
        }
    }
}
