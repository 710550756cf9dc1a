// Stand-in for the maker's framework class com.hyena.framework.app.fragment.BaseFragment:
// a fragment living on the NavigateActivity stack: it shows others on top, finishes itself,
// gets the back key first and looks services up by name.
package com.hyena.framework.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.hyena.framework.app.activity.NavigateActivity;
import com.hyena.framework.utils.BaseApp;

public class BaseFragment extends SafeFragment {

    /** Context the fragment was made with (see BaseUIFragment.newFragment). */
    Context mCreateContext;
    private AnimType mAnimType = AnimType.ANIM_FADE;
    private boolean mFinishing;

    public void setAnimationType(AnimType animType) {
        mAnimType = animType;
    }

    public AnimType getAnimationType() {
        return mAnimType;
    }

    private NavigateActivity getNavigateActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null && mCreateContext instanceof FragmentActivity) {
            activity = (FragmentActivity) mCreateContext;
        }
        return activity instanceof NavigateActivity ? (NavigateActivity) activity : null;
    }

    /** Puts the fragment on top of the stack. */
    public void showFragment(BaseFragment fragment) {
        NavigateActivity activity = getNavigateActivity();
        if (activity != null) {
            activity.showFragment(fragment);
        }
    }

    /** Takes this fragment off the stack; the one below shows again. */
    public void finish() {
        mFinishing = true;
        NavigateActivity activity = getNavigateActivity();
        if (activity != null) {
            activity.removeFragment(this);
        }
    }

    /** True once the fragment is finishing, or its activity is. */
    public boolean isFinishing() {
        return mFinishing || getActivity() == null || getActivity().isFinishing();
    }

    /** Does what the back key does: the fragment handles it, or else finishes. */
    public void handleBack() {
        if (!onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
            finish();
        }
    }

    /** Takes every page above the base page off the stack, this one included, so that what shows next lies on the base. */
    public void removeAllFragment() {
        NavigateActivity activity = getNavigateActivity();
        if (activity != null) {
            activity.removeAllFragment(activity.getBaseFragment());
        }
    }

    public Object getSystemService(String name) {
        Context context = getActivity() != null ? getActivity() : BaseApp.getAppContext();
        return context.getSystemService(name);
    }

    /** Called by the activity when this fragment gets covered (false) or shows again (true). */
    public void setVisibleToUser(boolean visible) {
    }

    /** Key events reach the top fragment first; true means handled. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** The activity's new intent, handed to the fragments of the stack. */
    public void onNewIntent(Intent intent) {
    }
}
