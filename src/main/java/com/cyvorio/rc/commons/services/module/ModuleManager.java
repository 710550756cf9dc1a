/*
 * Declares a service that opens a named fragment inside a named module, taking the parent fragment
 * and a Bundle of arguments.
 */
package com.cyvorio.rc.commons.services.module;

import android.os.Bundle;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.service.BaseService;

public interface ModuleManager extends BaseService {
    public void showModule(BaseUIFragment parent,String moduleName,String fname, Bundle bundle);
}
