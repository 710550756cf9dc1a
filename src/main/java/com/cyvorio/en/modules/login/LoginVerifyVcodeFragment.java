/*
 * Screen where the user types the verification code sent to the phone number passed in the
 * arguments; the hint shows that number masked. The type_verify_type argument picks the flow. With
 * 1, the 60-second resend countdown starts at once. With 2, a code is first requested through
 * loadData(2, 1). onProcess turns each loadData id into a request: 1 and 2 ask for a code, and any
 * other id posts the typed code. onGet routes the reply by its bean type: a code reply restarts
 * the countdown, and a verify reply either opens a password page or shows the wrong-code hint.
 * phoneNum and verifyType are read in onViewCreatedImpl, before any click or request uses them.
 */
package com.cyvorio.en.modules.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineCheckPhoneInfo;
import com.cyvorio.en.beans.OnlineVerifyInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.utils.Post;
import com.cyvorio.en.utils.TimerHelper;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.rc.commons.xutils.UMengUtils;

/**
 * 类描述:登录－－> 输入验证码
 */
public class LoginVerifyVcodeFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.iv_back)
    private View backButton;

    @AttachViewId(R.id.tv_next)
    private View nextButton;

    @AttachViewId(R.id.iv_resend)
    private TextView resendText;

    @AttachViewId(R.id.tv_vcode_wrong)
    private View vcodeWrongView;

    @AttachViewId(R.id.et_vcode)
    private EditText vcodeEditText;

    @AttachViewId(R.id.tv_password_tips)
    private TextView passwordTipsText;

    private String phoneNum;

    /**
     * Created in onViewCreatedImpl and stopped in onDestroyImpl. Its listener switches the resend
     * text between a disabled seconds countdown and an enabled retry label.
     */
    private TimerHelper timerHelper;

    /**
     * 1 is the code-login flow and 2 the forgotten-password flow. Any other value starts no
     * countdown, requests nothing on resend, and opens no page after a successful check, though
     * the screen still finishes.
     */
    private int verifyType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_verify_vcode_login, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        phoneNum = getArguments().getString("phone_num");
        verifyType = getArguments().getInt("type_verify_type");

        backButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        resendText.setOnClickListener(clickListener);

        // An eleven-digit number keeps its first three and last four digits, and the middle is
        // replaced by four asterisks.
        passwordTipsText.setText("验证码已发送到" + phoneNum.substring(0, 3) + "****" +
                phoneNum.substring(phoneNum.length() - 4, phoneNum.length()));

        vcodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the wrong-code hint also disappears as soon as the input
                // changes.
                updateNextButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts disabled because the field is empty and the watcher only reacts to later edits.
        nextButton.setEnabled(false);

        timerHelper = new TimerHelper(new TimerHelper.TimerStateChangeListener() {
            @Override
            public void onStart(int millisInFuture) {
                resendText.setEnabled(false);
                // millisInFuture is in milliseconds, so 60000 is shown as 60 seconds.
                resendText.setText(millisInFuture / 1000 + "秒");
            }

            @Override
            public void onTick(int current, int total, boolean startFromProgress, boolean hasReset) {
                // Integer division truncates: 59999 ms is shown as 59.
                resendText.setText(current / 1000 + "秒");
            }

            @Override
            public void onFinish(int real) {
                resendText.setEnabled(true);
                resendText.setText("重新获取");
            }
        }, null);

        if(verifyType == 1) {
            //验证码登录统计
            resendText.setEnabled(false);
            // Code-login flow: the code is taken as already sent, so only the countdown starts and
            // no request is made here.
            timerHelper.startTimer(60 * 1000, 0);
            UMengUtils.onEvent("login_verification_show");
        } else if(verifyType == 2){
            //忘记密码统计
            loadData(2, 1);
            UMengUtils.onEvent("login_forget_verification_show");
        }
    }

    @Override
    public BaseObject onProcess(int from, int result, Object... objects) {
        BaseObject baseObject;
        if (1 == from) {
            String url = OnlineServices.getCheckMobileUrl(phoneNum);
            DataAcquirer<OnlineCheckPhoneInfo> acquirer = new DataAcquirer<>();
            baseObject = acquirer.get(url, new OnlineCheckPhoneInfo());
        } else if (2 == from) {
            String url = OnlineServices.getForgetVerifyCodeUrl(phoneNum);
            DataAcquirer<OnlineCheckPhoneInfo> acquirer = new DataAcquirer<>();
            baseObject = acquirer.get(url, new OnlineCheckPhoneInfo());
        } else {
            // The typed code is read from the field at request time, not when the button was
            // tapped.
            Post post = OnlineServices.buildVerifyCodePost(phoneNum, vcodeEditText.getText().toString());
            DataAcquirer<OnlineVerifyInfo> acquirer = new DataAcquirer<>();
            baseObject = acquirer.post(post.url, post.params, new OnlineVerifyInfo());
        }
        return baseObject;
    }

    @Override
    public void onGet(int from, int result, BaseObject baseObject, Object... objects) {
        super.onGet(from, result, baseObject, objects);
        // Both code-request replies restart the 60-second countdown, whether this was the first
        // request or a resend.
        if (baseObject instanceof OnlineCheckPhoneInfo) {
            timerHelper.startTimer(60 * 1000, 0);
        } else if (baseObject instanceof OnlineVerifyInfo) {
            if (((OnlineVerifyInfo) baseObject).isSuccess) {
                gotoResetPasswordPage();
            } else {
                // The hint stays until the next edit, where updateNextButtonState hides it again.
                vcodeWrongView.setVisibility(View.VISIBLE);
                //隐藏键盘
                ViewUtil.hideSoftInput(getActivity());
            }
        }
    }

    @Override
    public void onFail(int from, int result, BaseObject baseObject, Object... objects) {
        super.onFail(from, result, baseObject, objects);
        // Restores the content view before showing the server's error description as a toast.
        showContent();
        ToastUtil.showShortToast(getContext(),baseObject.getErrorDescription());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_next:
                    loadData(0, 1);
                    break;
                case R.id.iv_resend:
                    requestVcodeAgain();
                    break;
            }
        }
    };

    private void updateNextButtonState() {
        vcodeWrongView.setVisibility(View.INVISIBLE);
        // Concatenating with an empty string turns the Editable into text. Four or more characters
        // enable the button: 123 keeps it disabled and 1234 enables it.
        if (("" + vcodeEditText.getText()).length() < 4) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Guarded because the timer only exists once onViewCreatedImpl has run.
        if (timerHelper != null) {
            timerHelper.stopTimer();
        }
    }

    private void requestVcodeAgain() {
        // Resend chooses the request id by flow: 1 uses the check-mobile URL and 2 the
        // forgot-password code URL.
        if(verifyType == 1) {
            loadData(1, 1);
        } else if(verifyType == 2){
            loadData(2, 1);
        }
    }

    private void gotoResetPasswordPage() {
        ViewUtil.hideSoftInput(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("phone_num", phoneNum);
        // Flow 1 opens LoginSetPassWordFragment and flow 2 opens LoginResetPassWordFragment, each
        // given the phone number. This screen finishes in every case, even when no page was
        // opened.
        if(verifyType == 1) {
            LoginSetPassWordFragment resetPasswordFragment = (LoginSetPassWordFragment) BaseUIFragment.
                    newFragment(getContext(), LoginSetPassWordFragment.class);
            resetPasswordFragment.setArguments(bundle);
            showFragment(resetPasswordFragment);
        } else if(verifyType == 2){
            LoginResetPassWordFragment resetPasswordFragment = (LoginResetPassWordFragment) BaseUIFragment.
                    newFragment(getContext(), LoginResetPassWordFragment.class);
            resetPasswordFragment.setArguments(bundle);
            showFragment(resetPasswordFragment);
        }
        finish();
    }
}
