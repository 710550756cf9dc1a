// Stand-in for the maker's framework class com.hyena.framework.app.activity.bean.BasicUserInfo:
// the signed-in user the Application keeps (see BaseApp.onLogin / onExit).
package com.hyena.framework.app.activity.bean;

import java.io.Serializable;

public class BasicUserInfo implements Serializable {
    public String userId;
    public String token;
}
