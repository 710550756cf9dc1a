/*
 * Declares the account service: a cached current user, three asynchronous login routes reporting
 * through LoginListener, logout through LogoutListener, local clearing, and a stored session
 * version number. The shown implementation runs network work on an IO task and posts callbacks to
 * the UI thread.
 */
package com.cyvorio.en.services.login;

import com.hyena.framework.service.BaseService;
import com.cyvorio.en.beans.UserItem;

public interface LoginService extends BaseService {

    /**
     * 查询登陆状态
     */
    boolean isLoggedIn();

    /**
     * 用户信息
     */
    UserItem getUser();

    /**
     * 更新用户信息
     */
    void updateUser(UserItem result);

    /**
     * 用户使用用户名登陆
     */
    void loginWithPassword(String username, String password, LoginListener listener);

    /**
     * 用户验证码登陆
     */
    void loginWithCode(String mobile, String checkNo, LoginListener listener);

    /**
     * 用户使用token登录
     */
    void loginWithToken(String userId, String token, LoginListener listener);

    /**
     * 用户退出登陆
     */
    void logout(LogoutListener listener);

    /**
     * 清除本地保存的用户信息
     */
    void clearUser();

    /**
     * 获取用户会话期的种子
     */
    int getSessionVersion();

}
