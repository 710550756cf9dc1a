/*
 * Collects a new password twice for the phone number passed in the "phone_num" argument, then logs
 * in with it. Two text watchers re-run the validation methods on every keystroke. Those methods
 * set the shared error label and decide whether the login button is enabled, and each field's
 * clear icon is shown or hidden to match. One click listener routes back, clear, agreement,
 * privacy and login taps by view id. A login tap first checks that both entries are identical,
 * then calls the login service, whose callbacks show a loading view, replace the fragment stack
 * with the homework home screen on success, or toast the error on failure.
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

public class LoginSetPassWordFragment extends BaseUIFragment<UIFragmentHelper> {
    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.tv_login)
    private View loginButton;
    @AttachViewId(R.id.tv_user_agreement)
    private TextView userAgreementView;
    @AttachViewId(R.id.tv_user_secretment)
    private TextView privacyView;
    @AttachViewId(R.id.tv_password_wrong)
    private TextView passwordWrongView;
    @AttachViewId(R.id.et_pass_word)
    private EditText passwordEdit;
    @AttachViewId(R.id.iv_delete)
    private ImageView deleteView;
    @AttachViewId(R.id.et_pass_word_again)
    private EditText passwordAgainEdit;
    @AttachViewId(R.id.iv_delete_again)
    private ImageView deleteAgainView;

    /**
     * Injected from the framework's service registry under the "login_srv" key and used only for
     * the password login call.
     */
    @SystemService("login_srv")
    private LoginService loginService;

    /**
     * Set once from the fragment arguments in onViewCreatedImpl and sent together with the
     * password on login.
     */
    private String phoneNum;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View groupView = View.inflate(getActivity(), R.layout.fragment_set_pass_word_login, null);
        return groupView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // getArguments() must be non-null here; a missing key gives null, which is passed
        // unchanged to the login call.
        phoneNum = getArguments().getString("phone_num");

        backView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        userAgreementView.setOnClickListener(clickListener);
        privacyView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
        deleteAgainView.setOnClickListener(clickListener);

        // setFlags replaces all paint flags with the underline flag alone, which is why
        // anti-aliasing has to be switched back on right after.
        userAgreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementView.getPaint().setAntiAlias(true);
        privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyView.getPaint().setAntiAlias(true);

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the first field re-runs the full four-case check and refreshes that
                // field's clear icon.
                checkPasswordInput();
                updateDeleteButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordAgainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the second field runs the shorter check, which only looks at lengths and
                // emptiness.
                checkPasswordAgain();
                updateDeleteAgainButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button starts disabled and is enabled only by the two check methods, once both
        // fields have equal lengths of at least six characters.
        loginButton.setEnabled(false);

        UMengUtils.onEvent("login_setPassword_show");
    }

    /**
     * Hides the error first, then picks one of four cases by which fields are empty. With only the
     * first field filled, a length of 5 or less shows the 6~18 rule message, and login stays
     * disabled either way. With both fields filled, equal lengths above 5 enable login, e.g.
     * "abc123" and "xyz789" (6 and 6); otherwise the mismatch message shows. With both fields
     * empty, only the error is hidden and the button keeps its state. With only the second field
     * filled, the button is disabled.
     */
    private void checkPasswordInput() {
        passwordWrongView.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(passwordEdit.getText().toString()) && TextUtils.isEmpty(passwordAgainEdit.getText().toString())) {
            if ((passwordEdit.getText() + "").length() > 5) {
                passwordWrongView.setVisibility(View.INVISIBLE);
            } else {
                passwordWrongView.setText("密码应为6~18位有效数字或字符，请重新输入");
                passwordWrongView.setVisibility(View.VISIBLE);
            }
            loginButton.setEnabled(false);
        } else if (!TextUtils.isEmpty(passwordEdit.getText().toString()) && !TextUtils.isEmpty(passwordAgainEdit.getText().toString())) {
            // Only lengths are compared here, so "abcdef" and "uvwxyz" enable login;
            // checkPasswordMatch compares the actual content on tap.
            if ((passwordAgainEdit.getText() + "").length() == (passwordEdit.getText() + "").length() && (passwordEdit.getText() + "").length() > 5) {
                loginButton.setEnabled(true);
            } else {
                passwordWrongView.setText("两次输入的密码不一致，请重新输入");
                passwordWrongView.setVisibility(View.VISIBLE);
                loginButton.setEnabled(false);
            }
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString()) && TextUtils.isEmpty(passwordAgainEdit.getText().toString())) {
            passwordWrongView.setVisibility(View.INVISIBLE);
        } else {
            passwordWrongView.setVisibility(View.INVISIBLE);
            loginButton.setEnabled(false);
        }
    }

    /**
     * Equal lengths of at least six enable login, and two empty fields just hide the error.
     * Anything else shows the mismatch message and disables login, including a second field typed
     * while the first is still empty (lengths 0 and 3, for example).
     */
    private void checkPasswordAgain() {
        passwordWrongView.setVisibility(View.INVISIBLE);
        if ((passwordAgainEdit.getText() + "").length() == (passwordEdit.getText() + "").length() && (passwordEdit.getText() + "").length() > 5) {
            loginButton.setEnabled(true);
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString()) && TextUtils.isEmpty(passwordAgainEdit.getText().toString())) {
            passwordWrongView.setVisibility(View.INVISIBLE);
        } else {
            passwordWrongView.setVisibility(View.VISIBLE);
            passwordWrongView.setText("两次输入的密码不一致，请重新输入");
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

    }

    /**
     * A single listener shared by every clickable view in this screen, dispatching on the tapped
     * view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    ViewUtil.hideSoftInput(getActivity());
                    finish();
                    break;
                case R.id.iv_delete:
                    // Clearing the text fires the field's watcher, which re-validates and hides
                    // the clear icon.
                    passwordEdit.setText("");
                    break;
                case R.id.tv_user_agreement:
                    ViewUtil.hideSoftInput(getActivity());
                    openUserAgreement();
                    break;
                case R.id.tv_user_secretment:
                    ViewUtil.hideSoftInput(getActivity());
                    openPrivacyPolicy();
                    break;
                case R.id.tv_login:
                    // checkPasswordMatch returns true when the entries differ, meaning login must
                    // not proceed; it has already shown a toast in that case.
                    boolean needReturn = checkPasswordMatch();
                    if (!needReturn) {
                        ViewUtil.hideSoftInput(getActivity());
                        // The password is sent exactly as typed, without trimming.
                        loginService.loginWithPassword(phoneNum, passwordEdit.getText() + "", new LoginListener() {
                            @Override
                            public void onLoginStart() {
                                getLoadingView().showLoading("正在登录");
                            }

                            @Override
                            public void onLoginSuccess(UserItem userItem) {
                                showContent();
                                // Existing fragments are removed first, and then the main screen
                                // is shown with no transition animation.
                                removeAllFragment();

                                MainHomeworkFragment mainFragment = (MainHomeworkFragment) BaseUIFragment.newFragment(getContext(), MainHomeworkFragment.class);
                                mainFragment.setAnimationType(AnimType.ANIM_NONE);
                                showFragment(mainFragment);
                            }

                            @Override
                            public void onLoginFailed(String error, int errorType) {
                                // On failure the loading view is dismissed and the error text
                                // is shown to the user.
                                showContent();
                                // A null or empty error string falls back to a generic failure
                                // message.
                                ToastUtil.showShortToast(getContext(), TextUtils.isEmpty(error) ? "登录失败" : error);
                            }
                        });
                    }


                    break;
                case R.id.iv_delete_again:
                    passwordAgainEdit.setText("");
                    break;
            }
        }
    };

    /**
     * The clear icon is visible only while its field has text; INVISIBLE keeps its layout space,
     * so the field does not shift.
     */
    private void updateDeleteButton() {
        if (TextUtils.isEmpty(passwordEdit.getText() + ""))
            deleteView.setVisibility(View.INVISIBLE);
        else
            deleteView.setVisibility(View.VISIBLE);
    }

    private void updateDeleteAgainButton() {
        if (TextUtils.isEmpty(passwordAgainEdit.getText() + ""))
            deleteAgainView.setVisibility(View.INVISIBLE);
        else
            deleteAgainView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when login should be blocked. Lengths are compared first, so a length mismatch
     * gets its own toast. Equal lengths with different content, e.g. "abc123" against "abc124",
     * reveal the error label with whatever text it last held and toast a mismatch. Identical
     * strings return false.
     */
    private boolean checkPasswordMatch() {
        boolean needreturn = false;
        if ((passwordAgainEdit.getText() + "").length() != (passwordEdit.getText() + "").length()) {
            ToastUtil.showShortToast(getContext(), "两次输入的密码长度不一致，请重新输入");
            needreturn = true;
        } else if (!TextUtils.equals(passwordAgainEdit.getText() + "", passwordEdit.getText() + "")) {
            passwordWrongView.setVisibility(View.VISIBLE);
            ToastUtil.showShortToast(getContext(), "两次输入的密码不一致，请重新输入");
            needreturn = true;
        }
        return needreturn;
    }

    /**
     * Opens the service agreement in a WebFragment, with the page address passed in the "weburl"
     * argument.
     */
    private void openUserAgreement() {
        Bundle bundle = new Bundle();
        bundle.putString("weburl", "https://www.app.example/service-protocl.html");
        WebFragment webFragment = (WebFragment) WebFragment.newFragment(getActivity(),
                WebFragment.class);
        webFragment.setArguments(bundle);
        showFragment(webFragment);
    }

    /**
     * Opens the privacy page with a "dont_show_agree" argument set to true.
     */
    private void openPrivacyPolicy() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("dont_show_agree", true);
        PrivacyProtoclFragment webFragment = (PrivacyProtoclFragment) PrivacyProtoclFragment.newFragment(getActivity(),
                PrivacyProtoclFragment.class);
        webFragment.setArguments(bundle);
        showFragment(webFragment);
    }
}
