/*
 * Welcome screen at the start of login. Tapping the start button closes this page and opens
 * LoginCheckPhoneFragment. The back key needs two presses within two seconds to leave the app:
 * onKeyDown and a delayed reset task share the exitPending flag to track the first press.
 */
package com.cyvorio.en.modules.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.App;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.xutils.UMengUtils;

/**
 * 类描述:登录 --> 欢迎页
 */
public class LoginWelcomeFragment extends BaseUIFragment<UIFragmentHelper> {

    private View startButton;

    /**
     * Set by a first back press and cleared by a task posted 2000 ms later; while it is true, a
     * back press exits.
     */
    private boolean exitPending = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_login_welcome, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        startButton = view.findViewById(R.id.tv_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                LoginCheckPhoneFragment loginCheckPhoneFragment = (LoginCheckPhoneFragment)
                        BaseUIFragment.newFragment(getContext(), LoginCheckPhoneFragment.class);
                showFragment(loginCheckPhoneFragment);
                UMengUtils.onEvent("login_start_click");
            }
        });
        UMengUtils.onEvent("login_show");
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Only the down action of the back key is handled. Returning true consumes that event, and
        // every other key returns false for default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (exitPending) {
                ((App) (BaseApp.getApp())).exitApp();
                getActivity().finish();
            } else {
                // The toast is shown only while the activity exists and is not finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtil.showShortToast(getContext(), "再按一次后退键退出程序");
                }
                exitPending = true;
                // The window is 2000 ms. Presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s
                // only show the toast again.
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000l);
            }
            return true;
        }
        return false;
    }
}
