/*
 * Builds the account settings screen: it fills in a masked phone number from the logged-in user
 * and relabels the password entry by login type. It then routes four click targets through one
 * shared listener. A click can close the page, open password reset, open the privacy page with a
 * flag argument, or start logout. On logout success the fragment stack is cleared and a welcome
 * page is shown without animation; on failure a toast is shown and the screen stays.
 */
package com.cyvorio.en.modules.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.annotation.SystemService;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.en.App;
import com.cyvorio.en.R;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.login.LoginWelcomeFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.services.login.LogoutListener;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;

public class AccountSettingFragment extends BaseUIFragment<UIFragmentHelper> {
    @AttachViewId(R.id.iv_back)
    private View backButton;

    @AttachViewId(R.id.account_password_container)
    private View passwordContainer;

    @AttachViewId(R.id.privacy_container)
    private View privacyContainer;

    @AttachViewId(R.id.account_password)
    private TextView passwordText;

    @AttachViewId(R.id.phone_number)
    private EnTextView phoneNumberText;

    @AttachViewId(R.id.account_logout)
    private View logoutButton;
    /**
     * Also reassigned from the fragment helper in onViewCreatedImpl before any click can reach the
     * logout branch that uses it.
     */
    @SystemService("login_srv")
    private LoginService loginService;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_account_setting, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Overwrites the annotated field with the helper's login_srv service, so the listener
        // below always sees the instance fetched here.
        loginService = (LoginService) getUIFragmentHelper().getService("login_srv");
        //返回按钮事件
        backButton.setOnClickListener(clickListener);
        //密码设置事件
        passwordContainer.setOnClickListener(clickListener);
        //隐私政策
        privacyContainer.setOnClickListener(clickListener);
        //退出登录事件
        logoutButton.setOnClickListener(clickListener);

        //加载用户信息
        if (loginService.getUser().mobile != null && loginService.getUser().mobile.length() >= 11) {
            // The length check above keeps both substrings in range, so the first three and last
            // four characters are kept, e.g. 13812345678 becomes 138****5678; a null or shorter
            // number leaves the layout's text unchanged.
            String mStrMobile = loginService.getUser().mobile;
            String maskNumber = mStrMobile.substring(0, 3) + "****" + mStrMobile.substring(mStrMobile.length() - 4, mStrMobile.length());
            phoneNumberText.setText(maskNumber);
        }

        // Any login type other than 0 keeps the label defined in the layout.
        if (Utils.getLoginType() == 0) {//登录类型为0时显示“修改密码”
            passwordText.setText("修改密码");
        }

    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    /**
     * Shared by all four click targets and dispatched on view id; a view with any other id falls
     * through and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.account_password_container:
                    openResetPassword();
                    break;
                case R.id.privacy_container:
                    openPrivacyPage();
                    break;
                case R.id.account_logout:
                    loginService.logout(new LogoutListener() {
                        @Override
                        public void onLogoutSuccess() {
                            // Clears all fragments first, then shows the welcome page with
                            // animation turned off.
                            removeAllFragment();
                            LoginWelcomeFragment loginWelcomeFragment = (LoginWelcomeFragment) newFragment(getContext(), LoginWelcomeFragment.class);
                            loginWelcomeFragment.setAnimationType(AnimType.ANIM_NONE);
                            showFragment(loginWelcomeFragment);
                        }

                        @Override
                        public void onLogoutFailed() {
                            // Uses the application context, and the account screen stays open so
                            // logout can be tried again.
                            ToastUtil.showShortToast(App.getAppContext(), "退出登录失败，请稍后再试");
                        }
                    });
                    break;
            }
        }
    };

    /**
     * 打开重置密码页面
     */
    private void openResetPassword() {
        ResetPassWordFragment resetPassWordFragment = (ResetPassWordFragment) newFragment(getContext(), ResetPassWordFragment.class);
        showFragment(resetPassWordFragment);
    }

    /**
     * 打开隐私政策页
     */
    private void openPrivacyPage() {
        Bundle args = new Bundle();
        // The flag goes into the arguments before showFragment, so it is set by the time the
        // privacy page is shown.
        args.putBoolean("dont_show_agree", true);
        PrivacyProtoclFragment fragment = (PrivacyProtoclFragment) PrivacyProtoclFragment.newFragment(getActivity(), PrivacyProtoclFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }
}
