/*
 * Keeps the signed-in user in memory and in AppPreferences, and signs in or out through network
 * requests queued on the shared IO handler service. Each login method queues a task that posts
 * onLoginStart and sends its Post through DataAcquirer. On a usable result it merges the returned
 * user with updateUser, posts onLoginSuccess and notifies the observer; otherwise it posts
 * onLoginFailed with an error text. The user field is the shared state: getUser fills it lazily
 * from the stored JSON, updateUser merges and saves it, and logout and clearUser empty both the
 * field and its stored copy.
 */
package com.cyvorio.en.services.login;

import android.text.TextUtils;

import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.error.ErrorManager;
import com.hyena.framework.service.action.IOHandlerService;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.App;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineLoginInfo;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.utils.Post;

import org.json.JSONException;

public class LoginServiceImpl implements LoginService {

    /**
     * Cached current user; null means no session or not yet loaded, and getUser reloads it from
     * preferences when asked.
     */
    private UserItem user;
    /**
     * One observer per service instance; login tasks notify it from the IO task thread, not the UI
     * thread.
     */
    private LoginServiceObserver observer = new LoginServiceObserver();

    @Override
    public boolean isLoggedIn() {
        // Called for its side effect of loading a stored user into the field, so a session saved
        // by an earlier run counts as logged in.
        getUser();
        return user != null;
    }

    @Override
    public UserItem getUser() {
        if (user != null) {
            return user;
        }
        // An empty string, which clearUser and logout store, counts as no user. If the stored JSON
        // fails to parse, the error is printed and null returned, and the next call tries again.
        String userString = AppPreferences.getStringValue("user_ifs");
        if (!TextUtils.isEmpty(userString)) {
            try {
                user = new UserItem(userString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    @Override
    public void updateUser(final UserItem o) {
        if (o != null) {
            // The first user object is adopted as is; later updates copy fields into the existing
            // object, so references handed out earlier see the new values.
            if (user == null) {
                user = o;
            } else {
                user.nickName = o.nickName;
                user.headPhoto = o.headPhoto;
                user.mobile    = o.mobile;
                user.birthday  = o.birthday;
                user.sex       = o.sex;
                user.userId    = o.userId;
                user.teacherWechatId = o.teacherWechatId;
                user.grade           = o.grade;
                user.learnDay        = o.learnDay;
                user.wordCnt         = o.wordCnt;
                user.talkCnt         = o.talkCnt;
                // An empty token from the server keeps the current one; for example a stored token
                // "abc" and an incoming "" leave "abc" in place.
                if (!TextUtils.isEmpty(o.token)) {
                    user.token = o.token;
                }
            }
            // Every non-null update is saved so the merged user survives a restart; a null
            // argument changes nothing.
            AppPreferences.setStringValue("user_ifs", user.toJson());
        }
    }

    @Override
    public void loginWithPassword(final String userName, final String password, final LoginListener listener) {
        Runnable loginTask = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // onLoginStart is posted rather than called, so it runs on the UI thread while
                    // the request below may already be under way.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoginStart();
                        }
                    });
                }
                Post p = OnlineServices.buildRegisterPost(userName, password);
                DataAcquirer dataAcquirer = new DataAcquirer();
                OnlineLoginInfo old = new OnlineLoginInfo();
                // Blocks this IO task until the response arrives; the result is read as
                // OnlineLoginInfo whether or not the request succeeded.
                OnlineLoginInfo result = (OnlineLoginInfo) dataAcquirer.post(p.url, p.params, old);
                if (result.isAvailable()) {
                    // The merge happens before the success callback is posted, so the listener
                    // receives the updated, saved user.
                    updateUser(result.userItem);
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Resets the stored session version to 0 on the UI thread just
                                // before the listener runs.
                                AppPreferences.setIntValue("user_ivs", 0);
                                listener.onLoginSuccess(user);
                            }
                        });
                    }
                    // Runs on the IO thread right after posting, so observers may see the change
                    // before the listener's callback runs.
                    getObserver().notifyUserStateChanged(user);
                } else {
                    String error = "";
                    // A non-empty raw result is turned into a hint by ErrorManager; an empty one
                    // gets the fixed network-error message instead.
                    if(!TextUtils.isEmpty(result.getRawResult()))
                        error = ErrorManager.getInstance().getErrorHint(result.getRawResult(),result.getErrorDescription());
                    else
                        error = "网络连接异常，请稍候再试";
                    final String errorMsg = error;
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The error code passed is always -999, whatever the server
                                // returned.
                                listener.onLoginFailed(errorMsg, -999);
                            }
                        });
                    }
                }
            }
        };
        IOHandlerService ioHandlerService = (IOHandlerService) App.getAppContext().getSystemService("srv_io_handler_network");
        // The work is only queued here; the method returns at once, and every outcome arrives
        // through the listener.
        ioHandlerService.addTask(loginTask);
    }

    /**
     * Follows the same steps as loginWithPassword, differing only in the Post built from the
     * mobile number and check code.
     */
    @Override
    public void loginWithCode(final String mobile, final String checkNo, final LoginListener listener) {
        Runnable loginTask = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoginStart();
                        }
                    });
                }
                Post p = OnlineServices.buildLoginPost(mobile, checkNo);
                DataAcquirer dataAcquirer = new DataAcquirer();
                OnlineLoginInfo old = new OnlineLoginInfo();
                OnlineLoginInfo result = (OnlineLoginInfo) dataAcquirer.post(p.url, p.params, old);
                if (result.isAvailable()) {
                    updateUser(result.userItem);
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppPreferences.setIntValue("user_ivs", 0);
                                listener.onLoginSuccess(user);
                            }
                        });
                    }
                    getObserver().notifyUserStateChanged(user);
                } else {
                    String error = "";
                    if(!TextUtils.isEmpty(result.getRawResult()))
                        error = ErrorManager.getInstance().getErrorHint(result.getRawResult(),result.getErrorDescription());
                    else
                        error = "网络连接异常，请稍候再试";
                    final String errorMsg = error;
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoginFailed(errorMsg, -999);
                            }
                        });
                    }
                }
            }
        };
        IOHandlerService ioHandlerService = (IOHandlerService) App.getAppContext().getSystemService("srv_io_handler_network");
        ioHandlerService.addTask(loginTask);
    }

    /**
     * Same sequence again with the Post built from the user id and token; success merges the user,
     * resets the session version and notifies observers in the same order.
     */
    @Override
    public void loginWithToken(final String userId, final String token, final LoginListener listener) {
        Runnable loginTask = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoginStart();
                        }
                    });
                }
                Post p = OnlineServices.buildResetPasswordPost(userId, token);
                DataAcquirer dataAcquirer = new DataAcquirer();
                OnlineLoginInfo old = new OnlineLoginInfo();
                OnlineLoginInfo result = (OnlineLoginInfo) dataAcquirer.post(p.url, p.params, old);
                if (result.isAvailable()) {
                    updateUser(result.userItem);
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppPreferences.setIntValue("user_ivs", 0);
                                listener.onLoginSuccess(user);
                            }
                        });
                    }
                    getObserver().notifyUserStateChanged(user);
                } else {
                    String error = "";
                    if(!TextUtils.isEmpty(result.getRawResult()))
                        error = ErrorManager.getInstance().getErrorHint(result.getRawResult(),result.getErrorDescription());
                    else
                        error = "网络连接异常，请稍候再试";
                    final String errorMsg = error;
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onLoginFailed(errorMsg, -999);
                            }
                        });
                    }
                }
            }
        };
        IOHandlerService ioHandlerService = (IOHandlerService) App.getAppContext().getSystemService("srv_io_handler_network");
        ioHandlerService.addTask(loginTask);
    }

    @Override
    public void logout(final LogoutListener listener) {
        Runnable logoutTask = new Runnable() {
            @Override
            public void run() {
                // Logout is a GET with no parameters, and only a raw result equal to "99999"
                // counts as success.
                String url = OnlineServices.getUmengService();
                DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
                BaseObject old = new BaseObject();
                BaseObject result = dataAcquirer.get(url, old);
                if (result.getRawResult().equals("99999")) {
                    // Clears the field, the stored user and the session version together, so
                    // getUser cannot reload the old account.
                    user = null;
                    AppPreferences.setStringValue("user_ifs", "");
                    AppPreferences.setIntValue("user_ivs", 0);
                    // The listener is used without a null check and is posted to the UI thread.
                    UiThreadHandler.post(listener::onLogoutSuccess);
                } else {
                    // On failure the local session is left intact.
                    UiThreadHandler.post(listener::onLogoutFailed);
                }
            }
        };
        IOHandlerService ioHandlerService = (IOHandlerService) App.getAppContext().getSystemService("srv_io_handler_network");
        ioHandlerService.addTask(logoutTask);
    }

    @Override
    public void clearUser() {
        // Same local clearing as a successful logout, but done synchronously, with no network call
        // and no observer notification.
        user = null;
        AppPreferences.setStringValue("user_ifs", "");
        AppPreferences.setIntValue("user_ivs", 0);
    }

    @Override
    public void releaseAll() {
    }

    /**
     * Login tasks publish user changes through this observer, and callers reach it here.
     */
    public LoginServiceObserver getObserver() {
        return observer;
    }

    @Override
    public int getSessionVersion() {
        // Reads the stored version, 0 when none is saved; every write in this class stores 0.
        return AppPreferences.getIntValue("user_ivs", 0);
    }
}
