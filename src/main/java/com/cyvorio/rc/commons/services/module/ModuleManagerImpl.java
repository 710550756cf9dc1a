/*
 * Routes show requests to Module objects kept in a map by module name. An unknown name shows a
 * toast to the user instead of a fragment. releaseAll empties the map.
 */
package com.cyvorio.rc.commons.services.module;

import android.os.Bundle;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.utils.ToastUtils;

import java.util.HashMap;

public class ModuleManagerImpl implements ModuleManager {
    private HashMap<String, Module> modules = new HashMap<String, Module>();

    @Override
    public void showModule(BaseUIFragment parent, String moduleName, String fragName, Bundle bundle) {
        // A name with no entry in the map, including null, gives null here and leads to the toast
        // branch.
        Module module = modules.get(moduleName);
        if (module==null){
            ToastUtils.showToast(parent.getContext(),"该模块暂未安装或安装失败！");
        }else {
            module.showModule(parent, fragName,bundle);
        }
    }
    @Override
    public void releaseAll() {
        // After clearing, every later showModule call takes the toast branch.
        modules.clear();
    }
}
