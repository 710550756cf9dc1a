// Stand-in for the maker's framework class com.hyena.framework.app.activity.NavigateActivity:
// the activity hosting the fragment stack in a container view made in code. showFragment puts a
// fragment on top, removeFragment (a fragment's finish) takes it off and shows the one below again,
// the back key goes to the top fragment first and otherwise pops it; removeAllFragment keeps only the
// given fragment (a fragment's own removeAllFragment keeps the base page). getSystemService answers the
// services registered through ServiceProvider first, and "navigate_svs" with the activity itself.
package com.hyena.framework.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseFragment;
import com.hyena.framework.app.fragment.BaseSubFragment;
import com.hyena.framework.app.fragment.BaseUIFragmentHelper;
import com.hyena.framework.service.ServiceProvider;
import com.hyena.framework.service.navigate.NavigateService;
import com.hyena.framework.service.navigate.UIHelperService;

import java.util.ArrayList;
import java.util.List;

public class NavigateActivity extends FragmentActivity implements NavigateService {

    private final List<BaseFragment> mFragmentStack = new ArrayList<BaseFragment>();
    private FrameLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        mContainer.setId(View.generateViewId());
        setContentView(mContainer);
    }

    @Override
    public Object getSystemService(String name) {
        if ("navigate_svs".equals(name)) {
            return this;
        }
        Object service = ServiceProvider.getInstance().getService(name);
        if (service != null) {
            return service;
        }
        return super.getSystemService(name);
    }

    /** The UI helper of a fragment; by default the one of the "ui_helper_svs" service, if any. */
    public <T extends BaseUIFragmentHelper> T getUIFragmentHelper(BaseFragment baseFragment) {
        UIHelperService helperService = (UIHelperService) getSystemService("ui_helper_svs");
        return helperService == null ? null : helperService.<T>getUIFragmentHelper(baseFragment);
    }

    public BaseFragment getTopFragment() {
        return mFragmentStack.isEmpty() ? null : mFragmentStack.get(mFragmentStack.size() - 1);
    }

    /** The page at the bottom of the stack, the one the others were opened over. */
    public BaseFragment getBaseFragment() {
        return mFragmentStack.isEmpty() ? null : mFragmentStack.get(0);
    }

    public void showFragment(BaseFragment fragment) {
        BaseFragment covered = getTopFragment();
        mFragmentStack.add(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment.getAnimationType() != AnimType.ANIM_NONE) {
            transaction.setCustomAnimations(android.R.anim.fade_in, 0);
        }
        transaction.add(mContainer.getId(), fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        if (covered != null) {
            covered.setVisibleToUser(false);
        }
    }

    public void addSubFragment(BaseSubFragment fragment) {
        showFragment(fragment);
    }

    /** Takes the fragment off the stack; if it was on top, the one below is told it shows again. */
    public void removeFragment(BaseFragment fragment) {
        boolean wasTop = fragment == getTopFragment();
        if (!mFragmentStack.remove(fragment)) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        BaseFragment top = getTopFragment();
        if (wasTop && top != null) {
            top.setVisibleToUser(true);
        }
    }

    @Override
    public void removeAllFragment(BaseFragment fragment) {
        for (BaseFragment other : new ArrayList<BaseFragment>(mFragmentStack)) {
            if (other != fragment) {
                removeFragment(other);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        if (top != null) {
            if (top.onKeyDown(keyCode, event)) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && mFragmentStack.size() > 1) {
                top.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (BaseFragment fragment : new ArrayList<BaseFragment>(mFragmentStack)) {
            fragment.onNewIntent(intent);
        }
    }
}
