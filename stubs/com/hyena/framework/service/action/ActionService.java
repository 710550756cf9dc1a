// Stand-in for the maker's framework class com.hyena.framework.service.action.ActionService
// ("action_event_srv"): sends an app event, as a local broadcast whose action is the event name.
package com.hyena.framework.service.action;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.hyena.framework.service.BaseService;
import com.hyena.framework.utils.BaseApp;

public class ActionService implements BaseService {

    public void a(String action, Bundle data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtras(data);
        }
        LocalBroadcastManager.getInstance(BaseApp.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void releaseAll() {
    }
}
