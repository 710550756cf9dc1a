/*
 * Opens a fragment for a module by turning a module key into a class name, loading that class and
 * pushing a new instance onto the parent fragment. Subclasses supply only the key-to-class-name
 * lookup; the three show methods share the same load, create, set-arguments and show sequence.
 * They differ only in the key they pass and in whether the new fragment is returned. When the
 * lookup yields an empty name or the class cannot be found, nothing is shown.
 */
package com.cyvorio.rc.commons.services.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.hyena.framework.annotation.NotProguard;
import com.hyena.framework.app.fragment.BaseUIFragment;

@NotProguard
public abstract class Module {

    /**
     * Maps a module key to a fully qualified fragment class name; returning null or an empty
     * string makes every show method do nothing.
     */
    protected abstract String findClassName(String module);

    /**
     * Does nothing here; subclasses may override it to handle named actions.
     */
    public void runAction(BaseUIFragment parent, String action, Bundle bundle) {

    }

    public void showModule(BaseUIFragment parent,Bundle bundle){
        // Looks up the class name with an empty key, so a subclass must map "" to its default
        // fragment for this overload to show anything.
        String className=findClassName("");
        if(!TextUtils.isEmpty(className)){
            try {
                Class subClass = Class.forName(className, true, this.getClass().getClassLoader());
                BaseUIFragment subFragment = BaseUIFragment.newFragment(parent.getContext(), subClass);
                subFragment.setArguments(bundle);
                parent.showFragment(subFragment);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    public void showModule(BaseUIFragment parent, String module, Bundle bundle) {
        String className = findClassName(module);
        if (!TextUtils.isEmpty(className)) {
            try {
                // Loads and initializes the class through the module's own class loader, so a
                // class visible only to that loader can still be found.
                Class subClass = Class.forName(className, true, this.getClass().getClassLoader());
                BaseUIFragment subFragment = BaseUIFragment.newFragment(parent.getContext(), subClass);
                subFragment.setArguments(bundle);
                parent.showFragment(subFragment);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }

    }
    /**
     * Returns the fragment that was shown, or null when the class name is empty or the class
     * cannot be loaded, so callers must check for null before using it.
     */
    public BaseUIFragment showModuleForResult(BaseUIFragment parent, String module, Bundle bundle) {
        String className = findClassName(module);
        BaseUIFragment subFragment=null;
        if (!TextUtils.isEmpty(className)) {
            try {
                Class subClass = Class.forName(className, true, this.getClass().getClassLoader());
                subFragment = BaseUIFragment.newFragment(parent.getContext(), subClass);
                subFragment.setArguments(bundle);
                parent.showFragment(subFragment);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();

            }

        }
        return subFragment;

    }
}
