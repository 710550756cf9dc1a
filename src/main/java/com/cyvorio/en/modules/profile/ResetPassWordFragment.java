/*
 * Lets the user type a new password twice and submits it through the login service. Text watchers
 * on both fields re-check the submit button and the clear icons on every change, so the button
 * stays disabled until both fields hold at least six characters. A click on submit first compares
 * the two entries; only if they match does it pass the stored mobile number and the confirmed
 * password to LoginService.loginWithToken. The listener passed to that call shows a loading view,
 * then on success toasts and closes the screen, and on failure toasts the returned message.
 */
package com.cyvorio.en.modules.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.services.login.LoginListener;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.ToastUtil;

public class ResetPassWordFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * View fields are bound from the layout by id through the AttachViewId annotation, so each id
     * must exist in fragment_reset_pass_word.
     */
    @AttachViewId(R.id.iv_back)
    private ImageView backIcon;
    @AttachViewId(R.id.et_pass_word)
    private EditText passwordInput;
    @AttachViewId(R.id.et_confirm_pass_word)
    private EditText confirmPasswordInput;
    @AttachViewId(R.id.tv_login)
    private TextView loginButton;
    @AttachViewId(R.id.iv_delete_pwd)
    private ImageView deletePasswordIcon;
    @AttachViewId(R.id.iv_delete_confirm_pwd)
    private ImageView deleteConfirmPasswordIcon;
    @AttachViewId(R.id.tv_password_wrong)
    private TextView passwordWrongText;
    @AttachViewId(R.id.bind_mobile_num)
    private TextView bindMobileText;

    private LoginService loginService;


    /**
     * One shared listener handles every clickable view by switching on its id; ids without a case
     * are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_login:
                    submitResetPassword();
                    break;
                case R.id.iv_delete_pwd:
                    passwordInput.setText("");
                    break;
                case R.id.iv_delete_confirm_pwd:
                    confirmPasswordInput.setText("");
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_reset_pass_word, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The service must be fetched here before the watchers below can fire, because the
        // watchers' submit path and the mobile display both read the user from it.
        loginService = (LoginService) getUIFragmentHelper().getService("login_srv");
        backIcon.setOnClickListener(onClickListener);
        loginButton.setOnClickListener(onClickListener);
        deletePasswordIcon.setOnClickListener(onClickListener);
        deleteConfirmPasswordIcon.setOnClickListener(onClickListener);
        loginButton.setOnClickListener(onClickListener);

        passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState();
                updateDeletePasswordVisibility();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmLoginButtonState();
                updateDeleteConfirmPasswordVisibility();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // The button stays disabled until a watcher sees both fields reach the minimum length.
        loginButton.setEnabled(false);

        // Masks the middle of the bound number: for "12345678901", characters 0–2 and 7–10 give
        // "123****8901". Numbers shorter than 11 characters or null leave the text unchanged.
        if (loginService.getUser().mobile != null && loginService.getUser().mobile.length() >= 11) {
            bindMobileText.setText(
                    loginService.getUser().mobile.substring(0, 3)
                            + "****" + loginService.getUser().mobile.substring(7, 11));
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public BaseObject onProcess(int jobType, int retryCount, Object... params) {
        return super.onProcess(jobType, retryCount, params);
    }

    @Override
    public void onGet(int jobType, int resultType, BaseObject object, Object... infos) {
        super.onGet(jobType, resultType, object, infos);
    }

    /**
     * 更新登录按钮的状态（高亮或者灰色）
     */
    private void updateLoginButtonState() {
        // Any edit hides an earlier mismatch message, so the error shows only until the user
        // changes either field.
        passwordWrongText.setVisibility(View.INVISIBLE);
        // Concatenating with "" turns the Editable into a String. Both lengths must be at least 6:
        // with 5 and 6 characters the button is disabled, and with 6 and 6 it is enabled.
        if (("" + passwordInput.getText()).length() >= 6
                && ("" + confirmPasswordInput.getText()).length() >= 6) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    private void updateDeletePasswordVisibility() {
        // The clear icon is INVISIBLE rather than GONE, so it keeps its layout space while hidden.
        if (!TextUtils.isEmpty("" + passwordInput.getText())) {
            deletePasswordIcon.setVisibility(View.VISIBLE);
        } else {
            deletePasswordIcon.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 更新登录按钮的状态（高亮或者灰色）
     */
    private void updateConfirmLoginButtonState() {
        passwordWrongText.setVisibility(View.INVISIBLE);
        // Same check as updateLoginButtonState with the operands swapped, so either field's
        // watcher yields the same enabled state.
        if (("" + confirmPasswordInput.getText()).length() >= 6
                && ("" + passwordInput.getText()).length() >= 6) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    private void updateDeleteConfirmPasswordVisibility() {
        if (!TextUtils.isEmpty("" + confirmPasswordInput.getText())) {
            deleteConfirmPasswordIcon.setVisibility(View.VISIBLE);
        } else {
            deleteConfirmPasswordIcon.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 执行重置密码
     */
    private void submitResetPassword() {
        // Nothing is sent when the entries differ; checkPasswordsMatch shows the mismatch text
        // instead.
        if (checkPasswordsMatch()) {
            loginService.loginWithToken(loginService.getUser().mobile,
                    "" + confirmPasswordInput.getText(),
                    new LoginListener() {
                        @Override
                        public void onLoginStart() {
                            // The loading view is raised when the service reports the start, and
                            // both outcome callbacks call showContent to take it down.
                            getLoadingView().showLoading("密码正在重置");
                        }

                        @Override
                        public void onLoginSuccess(UserItem userItem) {
                            showContent();
                            ToastUtil.showShortToast(getContext(), "修改成功");
                            // Closes the screen after the toast, so the user returns to the
                            // previous page on success.
                            finish();
                        }

                        @Override
                        public void onLoginFailed(String s, int errorCode) {

                            // The failure message from the service is shown as is, and the form
                            // stays open for another try.
                            ToastUtil.showShortToast(getActivity(), s);

                            showContent();
                        }
                    });
        }
    }


    private boolean checkPasswordsMatch() {
        boolean result = false;
        // The comparison is exact, so a case difference or a trailing space counts as a mismatch.
        if (!confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())) {
            passwordWrongText.setVisibility(View.VISIBLE);
            passwordWrongText.setText("两次输入密码不一致！");
        } else {
            result = true;
        }
        return result;
    }

}
