/*
 * Collects a new password twice for the phone number in the arguments, then signs in with it.
 * Edits to the first field run refreshPasswordHints and edits to the second run
 * refreshPasswordAgainHints. Both toggle the shared wrongPasswordTip and the login button, while
 * helper methods show each clear icon only when its field has text. Those live checks compare
 * lengths only. validatePasswords, run when login is tapped, also compares contents and blocks the
 * request when they differ. Success clears the stack and opens the homework home screen, failure
 * shows a toast, and two underlined links open the user agreement and privacy policy.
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
import com.cyvorio.en.modules.WebFragment;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.profile.PrivacyProtoclFragment;
import com.cyvorio.en.services.login.LoginListener;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.rc.commons.xutils.UMengUtils;

public class LoginResetPassWordFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.iv_back)
    private View backView;

    @AttachViewId(R.id.tv_login)
    private View loginButton;

    @AttachViewId(R.id.tv_user_agreement)
    private TextView userAgreementText;

    @AttachViewId(R.id.tv_user_secretment)
    private TextView privacyPolicyText;

    /**
     * A TextView here because its text switches between the length message and the mismatch
     * messages.
     */
    @AttachViewId(R.id.tv_password_wrong)
    private TextView wrongPasswordTip;


    @AttachViewId(R.id.et_pass_word)
    private EditText passwordInput;

    @AttachViewId(R.id.iv_delete)
    private ImageView clearButton;

    @AttachViewId(R.id.et_pass_word_again)
    private EditText passwordAgainInput;

    @AttachViewId(R.id.iv_delete_again)
    private ImageView clearAgainButton;

    @SystemService("login_srv")
    private LoginService loginService;

    /**
     * Read from the "phone_num" argument and passed unchanged to loginWithToken.
     */
    private String phoneNum;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_reset_pass_word_login, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        phoneNum = getArguments().getString("phone_num");

        backView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        userAgreementText.setOnClickListener(clickListener);
        privacyPolicyText.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        clearAgainButton.setOnClickListener(clickListener);
        wrongPasswordTip.setOnClickListener(clickListener);

        // As setFlags replaces every paint flag, antialiasing is turned back on after each
        // underline is set.
        userAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementText.getPaint().setAntiAlias(true);//抗锯齿

        privacyPolicyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyText.getPaint().setAntiAlias(true);//抗锯齿

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshPasswordHints();
                refreshClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordAgainInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshPasswordAgainHints();
                refreshClearAgainButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Watchers fire only on edits, so this sets the starting state for two empty fields.
        loginButton.setEnabled(false);

        UMengUtils.onEvent("login_forget_password_show");
    }

    /**
     * Runs on each edit of the first field and branches on which fields are empty. If only the
     * first has text, the tip shows the 6~18 length message at five characters or fewer, and login
     * stays off either way. If both have text, login turns on when the lengths match and exceed
     * five; otherwise the mismatch tip shows. If both are empty, the tip hides and the login
     * button is left as it is. If only the second has text, the tip hides and login is off.
     */
    private void refreshPasswordHints() {
        wrongPasswordTip.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(passwordInput.getText().toString()) && TextUtils.isEmpty(passwordAgainInput.getText().toString())) {
            if (("" + passwordInput.getText()).length() > 5) {
                wrongPasswordTip.setVisibility(View.INVISIBLE);
            } else {
                wrongPasswordTip.setText("密码应为6~18位有效数字或字符，请重新输入");
                wrongPasswordTip.setVisibility(View.VISIBLE);
            }
            loginButton.setEnabled(false);
        } else if (!TextUtils.isEmpty(passwordInput.getText().toString()) && !TextUtils.isEmpty(passwordAgainInput.getText().toString()) ) {//两次输入密码长度相同且大于5
            // Lengths alone decide here, so "abcdef" and "123456" enable login; their contents are
            // compared only by validatePasswords when login is tapped.
            if (("" + passwordAgainInput.getText()).length() == ("" + passwordInput.getText()).length() && ("" + passwordInput.getText()).length() > 5 ) {
                loginButton.setEnabled(true);
            } else {
                wrongPasswordTip.setText("两次输入的密码不一致，请重新输入");
                wrongPasswordTip.setVisibility(View.VISIBLE);
                loginButton.setEnabled(false);
            }
        } else if (TextUtils.isEmpty(passwordInput.getText().toString()) && TextUtils.isEmpty(passwordAgainInput.getText().toString())) {
            wrongPasswordTip.setVisibility(View.INVISIBLE);
        } else {
            wrongPasswordTip.setVisibility(View.INVISIBLE);
            loginButton.setEnabled(false);
        }
    }

    /**
     * Runs on each edit of the second field. Equal lengths over five enable login, and two empty
     * fields hide the tip without touching the button. Every other case shows the mismatch tip and
     * disables login. For example, first "abcdef" with second "abc" gives lengths 6 and 3, which
     * falls to the last branch.
     */
    private void refreshPasswordAgainHints() {
        wrongPasswordTip.setVisibility(View.INVISIBLE);
        if (("" + passwordAgainInput.getText()).length() == ("" + passwordInput.getText()).length() && ("" + passwordInput.getText()).length() > 5) {
            loginButton.setEnabled(true);
        } else if (TextUtils.isEmpty(passwordInput.getText().toString()) && TextUtils.isEmpty(passwordAgainInput.getText().toString() ) ) {
            wrongPasswordTip.setVisibility(View.INVISIBLE);
        }
        else {
            wrongPasswordTip.setVisibility(View.VISIBLE);
            wrongPasswordTip.setText("两次输入的密码不一致，请重新输入");
            loginButton.setEnabled(false);
        }
    }

    private void refreshClearButton() {
        if (!TextUtils.isEmpty("" + passwordInput.getText())) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshClearAgainButton(){
        // Same rule as refreshClearButton, applied to the second field and its own icon.
        if (!TextUtils.isEmpty("" + passwordAgainInput.getText())) {
            clearAgainButton.setVisibility(View.VISIBLE);
        } else {
            clearAgainButton.setVisibility(View.INVISIBLE);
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
                    // Clearing fires the first field's watcher, so refreshPasswordHints
                    // re-evaluates the tip and button.
                    passwordInput.setText("");
                    break;
                case R.id.iv_delete_again:
                    passwordAgainInput.setText("");
                    break;
                case R.id.tv_user_agreement:
                    ViewUtil.hideSoftInput(getActivity());
                    showUserAgreement();
                    break;
                case R.id.tv_user_secretment:
                    ViewUtil.hideSoftInput(getActivity());
                    showPrivacyPolicy();
                    break;
                case R.id.tv_login:
                    // True means a mismatch; the tip text set by validatePasswords stays visible
                    // and no request is sent.
                    boolean error = validatePasswords();
                    if (error)
                        break;

                    ViewUtil.hideSoftInput(getActivity());
                    // Only the first field is sent, because validatePasswords has already
                    // confirmed the second one equals it.
                    loginService.loginWithToken(phoneNum, "" + passwordInput.getText(), new LoginListener() {
                        @Override
                        public void onLoginStart() {
                            getLoadingView().showLoading("正在登录");
                        }

                        @Override
                        public void onLoginSuccess(UserItem userItem) {
                            enterHomePage();
                        }

                        @Override
                        public void onLoginFailed(String errMsg, int errCode) {
                            // On failure the loading view is dismissed and the error text is
                            // shown; both inputs keep their text.
                            showContent();
                            // Falls back to a fixed message when errMsg is null or empty.
                            ToastUtil.showShortToast(getContext(), TextUtils.isEmpty(errMsg) ? "登录失败" : errMsg);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The login screens are removed before home is shown without animation, so they no longer sit
     * beneath it.
     */
    private void enterHomePage() {
        showContent();
        removeAllFragment();
        MainHomeworkFragment mainHomeworkFragment = (MainHomeworkFragment) BaseUIFragment.newFragment(getContext(), MainHomeworkFragment.class);
        mainHomeworkFragment.setAnimationType(AnimType.ANIM_NONE);
        showFragment(mainHomeworkFragment);
    }

    //判断两次输入密码是否一致
    private boolean validatePasswords() {
        // Returns true on any difference. Unequal lengths give the length-mismatch message. Equal
        // lengths with different text, such as "abc123" against "abc124", fail TextUtils.equals
        // and give the general mismatch message.
        boolean hasError = false;
        if (("" + passwordAgainInput.getText()).length() != ("" + passwordInput.getText()).length()){
            wrongPasswordTip.setVisibility(View.VISIBLE);
            wrongPasswordTip.setText("两次输入的密码长度不一致，请重新输入");
            hasError = true;
        }else if (!TextUtils.equals("" + passwordAgainInput.getText(), "" + passwordInput.getText())){
            wrongPasswordTip.setVisibility(View.VISIBLE);
            wrongPasswordTip.setText("两次输入的密码不一致，请重新输入");
            hasError = true;
        }
        return hasError;
    }

    /**
     * 查看用户协议
     */
    private void showUserAgreement() {
        Bundle bundle = new Bundle();
        // WebFragment takes the page address from the "weburl" argument.
        bundle.putString("weburl", "https://www.app.example/service-protocl.html");
        WebFragment webFragment = (WebFragment) WebFragment.newFragment(getActivity(), WebFragment.class);
        webFragment.setArguments(bundle);
        showFragment(webFragment);
    }

    /**
     * 查看隐私政策
     */
    private void showPrivacyPolicy() {
        Bundle bundle = new Bundle();
        // Sets "dont_show_agree" to true in the arguments handed to the privacy page.
        bundle.putBoolean("dont_show_agree", true);
        PrivacyProtoclFragment privacyProtoclFragment = (PrivacyProtoclFragment) PrivacyProtoclFragment.newFragment(getActivity(), PrivacyProtoclFragment.class);
        privacyProtoclFragment.setArguments(bundle);
        showFragment(privacyProtoclFragment);
    }

}
