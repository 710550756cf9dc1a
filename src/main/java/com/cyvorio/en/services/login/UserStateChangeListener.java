/*
 * Receives the new user whenever LoginServiceObserver broadcasts a user change.
 */
package com.cyvorio.en.services.login;

import com.cyvorio.en.beans.UserItem;

public interface UserStateChangeListener {
    void onUserStateChanged(UserItem userItem);
}
