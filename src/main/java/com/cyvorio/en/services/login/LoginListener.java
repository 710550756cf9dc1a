/*
 * Login callbacks: a start, then success with the user or failure.
 */
package com.cyvorio.en.services.login;

import com.cyvorio.en.beans.UserItem;

public interface LoginListener {
    void onLoginStart();
    void onLoginSuccess(UserItem user);
    void onLoginFailed(String error,int errorCode);
}
