/*
 * Lets a user sign in by typing a password for a phone number that arrives in the fragment
 * arguments. onViewCreatedImpl reads that number and a first-register flag, picks the prompt text,
 * and wires one shared click listener plus a text watcher. Every keystroke re-runs
 * refreshLoginButton and refreshClearButton, which enable login only at six or more characters and
 * show the clear icon only while text exists. Tapping login hands the number and typed text to the
 * login service. Its listener either clears the fragment stack and opens the homework home screen,
 * or shows the wrong-password tip. The forgot link opens the verification-code screen.
 */
package com.cyvorio.en.modules.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.annotation.SystemService;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.services.login.LoginListener;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.rc.commons.xutils.UMengUtils;

public class LoginPassWordFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.iv_back)
    private View backView;

    @AttachViewId(R.id.tv_login)
    private View loginButton;

    @AttachViewId(R.id.tv_forget)
    private TextView forgetPasswordText;

    @AttachViewId(R.id.iv_delete)
    private ImageView clearButton;

    @AttachViewId(R.id.tv_password_wrong)
    private View wrongPasswordTip;

    @AttachViewId(R.id.et_pass_word)
    private EditText passwordInput;

    @AttachViewId(R.id.tv_password_tips)
    private TextView tipsText;

    @SystemService("login_srv")
    private LoginService loginService;

    /**
     * Read from the "phone_num" argument and reused for the prompt, the login request and the
     * forgot-password flow.
     */
    private String phoneNum;
    /**
     * 0, which is also the default when the argument is absent, selects the generic prompt; any
     * other value shows the masked number.
     */
    private int isFirstRegister;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_pass_word_login, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Arguments must be set before the view is created, since both keys are read only here.
        phoneNum = getArguments().getString("phone_num");
        isFirstRegister = getArguments().getInt("is_first_register", 0);

        if (isFirstRegister == 0){
            tipsText.setText("请输入学习助手账号对应的密码");
        } else {
            // Keeps the first three and last four characters, so "12345678901" becomes
            // "123****8901"; phoneNum must be non-null with at least seven characters for these
            // substring calls.
            tipsText.setText("请输入账号" + phoneNum.substring(0, 3) + "****"
                    + phoneNum.substring(phoneNum.length() - 4, phoneNum.length()) + "的密码");
        }

        // setFlags replaces every paint flag with underline alone, so antialiasing has to be
        // switched back on in the next call.
        forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPasswordText.getPaint().setAntiAlias(true);//抗锯齿

        backView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        forgetPasswordText.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        wrongPasswordTip.setOnClickListener(clickListener);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshLoginButton();
                refreshClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watcher only runs on edits, so this sets the starting state for the empty field.
        loginButton.setEnabled(false);

        UMengUtils.onEvent("login_password_show");
    }

    private void refreshLoginButton() {
        // Any edit hides the tip left by a failed login; five characters keeps login disabled, six
        // enables it.
        wrongPasswordTip.setVisibility(View.INVISIBLE);
        if (("" + passwordInput.getText()).length() < 6) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    private void refreshClearButton() {
        if (!TextUtils.isEmpty("" + passwordInput.getText())) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_back:
                    ViewUtil.hideSoftInput(getActivity());
                    finish();
                    break;
                case R.id.iv_delete:
                    // Clearing the field fires onTextChanged, which disables login and hides this
                    // icon again.
                    passwordInput.setText("");
                    break;
                case R.id.tv_login:
                    ViewUtil.hideSoftInput(getActivity());
                    // Sends the number and the typed text as a String; the callbacks below drive
                    // the loading view and the navigation.
                    loginService.loginWithCode(phoneNum, "" + passwordInput.getText(), new LoginListener() {
                        @Override
                        public void onLoginStart() {
                            getLoadingView().showLoading("正在登录");
                        }

                        @Override
                        public void onLoginSuccess(UserItem userItem) {
                            showContent();
                            // The stack is emptied before home is shown, so the login screens no
                            // longer sit beneath it.
                            removeAllFragment();
                            MainHomeworkFragment mainHomeworkFragment = (MainHomeworkFragment) BaseUIFragment.newFragment(getContext(), MainHomeworkFragment.class);
                            mainHomeworkFragment.setAnimationType(AnimType.ANIM_NONE);
                            showFragment(mainHomeworkFragment);
                        }

                        @Override
                        public void onLoginFailed(String errMsg, int errCode) {
                            // Login stays disabled until the next edit, which also hides this tip
                            // through refreshLoginButton.
                            wrongPasswordTip.setVisibility(View.VISIBLE);
                            loginButton.setEnabled(false);
                            ViewUtil.hideSoftInput(getActivity());
                            showContent();
                        }
                    });
                    break;
                case R.id.tv_forget:
                    ViewUtil.hideSoftInput(getActivity());
                    showVerifyVcodeFragment();
                    break;
                default:
                    break;
            }
        }
    };


    private void showVerifyVcodeFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("phone_num", phoneNum);
        // Hands the same phone number to the verification-code screen with verify type 2.
        bundle.putInt("type_verify_type", 2);
        LoginVerifyVcodeFragment loginVerifyVcodeFragment = (LoginVerifyVcodeFragment) BaseUIFragment.newFragment(getContext(), LoginVerifyVcodeFragment.class);
        loginVerifyVcodeFragment.setArguments(bundle);
        showFragment(loginVerifyVcodeFragment);
    }

}
