/*
 * Logout callbacks; LoginServiceImpl posts exactly one to the UI thread.
 */
package com.cyvorio.en.services.login;

public interface LogoutListener {
    void onLogoutSuccess();
    void onLogoutFailed();
}
