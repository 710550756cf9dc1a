/*
 * Fragment helper that supplies a BoxViewBuilder for its views and opens the vipCenter scene on
 * request. On creation it passes "action.fragment.create" to the fragment's action_event_srv
 * service.
 */
package com.cyvorio.rc.commons.xutils;

import com.hyena.framework.app.fragment.BaseUIFragmentHelper;
import com.hyena.framework.app.fragment.ViewBuilder;
import com.hyena.framework.service.action.ActionService;
import com.hyena.framework.service.navigate.exception.SceneNotFoundException;

public class CommonUIFragmentHelper extends BaseUIFragmentHelper {	
	
	public static interface SceneCloseListener {
	}

	@Override
	public ViewBuilder createViewBuilder() {
		return new BoxViewBuilder();
	}

	public void showVipCenter() {
		// A missing vipCenter scene is only logged, so callers get no error.
		try {
			showScene("vipCenter", null);
		}catch (SceneNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	protected CommonUIFragmentHelper() {
		super(null);
	}

	@Override
	public void onCreate() {
		super.onCreate();
        ActionService actionService = (ActionService)
			getBaseUIFragment().getSystemService("action_event_srv");
        actionService.a("action.fragment.create", null);
	}
	
}
