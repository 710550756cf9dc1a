/*
 * Login entry screen where the user types a mobile number and goes on to password login or
 * SMS-code verification. Next validates the number and starts a privacy-consent request (type 3);
 * when the server reports consent, or once the privacy page is closed, a phone-check request (type
 * 0) follows and its status picks the next fragment. The guest button instead requests a visitor
 * account (type 1), copies it into the login service's user and opens the homework home screen.
 * onProcess builds each request, onGet or onFail handle its result, and back pressed twice within
 * two seconds exits the app.
 */
package com.cyvorio.en.modules.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.annotation.SystemService;
import com.hyena.framework.app.fragment.AnimType;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.app.widget.HSlidingPaneLayout;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.App;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineCheckPhoneInfo;
import com.cyvorio.en.beans.OnlinePrivacyInfo;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.modules.WebFragment;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.profile.PrivacyProtoclFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.rc.commons.xutils.UMengUtils;

public class LoginCheckPhoneFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Request types passed to loadData and handed back to onProcess and onGet; any other type,
     * such as the 0 used after consent, is the phone check.
     */
    private final int visitorRequestType = 1;
    private final int privacyRequestType = 3;
    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.tv_next)
    private TextView nextView;
    @AttachViewId(R.id.ed_phone)
    private EditText phoneEdit;
    @AttachViewId(R.id.iv_delete)
    private ImageView deleteView;
    @AttachViewId(R.id.tv_num_format)
    private View numFormatTips;
    @AttachViewId(R.id.tv_visitor)
    private TextView visitorView;
    @AttachViewId(R.id.tv_login_tips)
    private TextView loginTipsView;
    @AttachViewId(R.id.tv_user_agreement)
    private TextView userAgreementView;
    @AttachViewId(R.id.tv_user_secretment)
    private TextView privacyView;

    /**
     * Injected service used for updateUser; the guest button refuses to work when it is null.
     */
    @SystemService("login_srv")
    private com.cyvorio.en.services.login.LoginService loginService;

    /**
     * Fetched from the fragment helper in onViewCreatedImpl; its current user object receives the
     * visitor fields.
     */
    private com.cyvorio.en.services.login.LoginService uiLoginService;

    /**
     * Captured from the input when a privacy or phone request is built, and passed to the next
     * screen as phone_num.
     */
    private String phoneNumber;

    /**
     * Last phone-check result; showPasswordLogin reads isFirstRegister from it.
     */
    private OnlineCheckPhoneInfo checkPhoneInfo;

    private boolean requesting = false;
    /**
     * When opened from the tour the back button is shown and the guest entry hidden; otherwise the
     * reverse.
     */
    private boolean fromTour = false;


    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            // getBoolean yields false when the is_from_tour key is absent.
            fromTour = getArguments().getBoolean("is_from_tour");
        }
    }

    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_check_phone_login, null);
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Must run here, after the helper exists, because onGet's visitor branch relies on it.
        uiLoginService = (LoginService) getUIFragmentHelper().getService("login_srv");
        backView.setVisibility(fromTour ? View.VISIBLE : View.GONE);
        visitorView.setVisibility(fromTour ? View.GONE : View.VISIBLE);
        // setFlags replaces all paint flags with underline alone, so anti-aliasing is turned back
        // on right after; the same pair is applied to the two policy links.
        visitorView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        visitorView.getPaint().setAntiAlias(true);
        backView.setOnClickListener(clickListener);
        visitorView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
        nextView.setOnClickListener(clickListener);
        // Next stays disabled until the text watcher sees at least 11 characters.
        nextView.setEnabled(false);
        userAgreementView.setOnClickListener(clickListener);
        privacyView.setOnClickListener(clickListener);
        userAgreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementView.getPaint().setAntiAlias(true);
        privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyView.getPaint().setAntiAlias(true);

        // The tip text depends on whether the phone field has focus.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    loginTipsView.setText("微信购课用户需要使用购课手机号码登录");
                } else {
                    loginTipsView.setText("未注册的用户，将进入注册环节");
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both buttons are refreshed on each edit, including the clear from the delete
                // button.
                updateNextButton();
                updateDeleteButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        UMengUtils.onEvent("login_homePage_show");
    }

    /**
     * Builds the request for the given type and returns its result object for onGet or onFail.
     */
    public BaseObject onProcess(int type, int action, Object... params) {
        BaseObject result = null;
        if (type == visitorRequestType) {
            String url = OnlineServices.getVisitorLoginUrl();
            result = new DataAcquirer<UserItem>().get(url, new UserItem());
        } else if (type == privacyRequestType) {
            // Concatenating with an empty string turns the Editable into a plain String.
            phoneNumber = phoneEdit.getText() + "";
            String url = OnlineServices.getCheckPrivacyPolicyUrl(phoneNumber);
            result = new DataAcquirer<OnlinePrivacyInfo>().get(url, new OnlinePrivacyInfo());
        } else {
            // requesting covers the privacy and phone checks. It is set here and on tv_next,
            // cleared in onGet or onFail, and tv_next checks it.
            requesting = true;
            phoneNumber = phoneEdit.getText() + "";
            String url = OnlineServices.getCheckMobileUrl(phoneNumber);
            result = new DataAcquirer<OnlineCheckPhoneInfo>().get(url, new OnlineCheckPhoneInfo());
        }
        return result;
    }

    public void onGet(int type, int action, BaseObject result, Object... params) {
        super.onGet(type, action, result, params);
        if (type == visitorRequestType) {
            UserItem userItem = (UserItem) result;
            // Copies the visitor fields onto the existing user object rather than replacing it,
            // then passes the new item to updateUser.
            uiLoginService.getUser().nickName = userItem.nickName;
            uiLoginService.getUser().headPhoto = userItem.headPhoto;
            uiLoginService.getUser().mobile = userItem.mobile;
            uiLoginService.getUser().birthday = userItem.birthday;
            uiLoginService.getUser().sex = userItem.sex;
            uiLoginService.getUser().userId = userItem.userId;
            uiLoginService.getUser().teacherWechatId = userItem.teacherWechatId;
            uiLoginService.getUser().grade = userItem.grade;
            uiLoginService.getUser().learnDay = userItem.learnDay;
            uiLoginService.getUser().wordCnt = userItem.wordCnt;
            uiLoginService.getUser().talkCnt = userItem.talkCnt;
            loginService.updateUser(userItem);
            // Opens the homework home screen without animation and closes this screen.
            MainHomeworkFragment mAGuideFragment = (MainHomeworkFragment) newFragment(getContext(), MainHomeworkFragment.class);
            mAGuideFragment.setAnimationType(AnimType.ANIM_NONE);
            showFragment(mAGuideFragment);
            finish();
        } else if (type == privacyRequestType) {
            OnlinePrivacyInfo privacyInfo = (OnlinePrivacyInfo) result;
            ViewUtil.hideSoftInput(getActivity());
            // With consent the phone check (type 0) runs at once; without it, the privacy page
            // runs it when it is closed.
            if (privacyInfo.agreePrivacyPolicy) {
                loadData(0, 2);
            } else {
                showPrivacyPage();
            }
        } else {
            requesting = false;
            checkPhoneInfo = (OnlineCheckPhoneInfo) result;
            ViewUtil.hideSoftInput(getActivity());
            // Status 0 leads to password login and -1 to code verification; any other status only
            // clears requesting and stays on this screen.
            if (checkPhoneInfo.status == 0) {
                showPasswordLogin();
            } else if (checkPhoneInfo.status == -1) {
                showVerifyVcode();
            }
        }
    }

    /**
     * The privacy page is opened with a back button, and closing its sliding panel triggers the
     * phone check.
     */
    private void showPrivacyPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_back", true);
        PrivacyProtoclFragment fragment = (PrivacyProtoclFragment) newFragment(getActivity(), PrivacyProtoclFragment.class);
        fragment.setArguments(bundle);
        fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float v) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                loadData(0, 2);
            }
        });
        showFragment(fragment);
    }

    /**
     * The toast and keyboard hiding apply to the visitor request as well.
     */
    public void onFail(int type, int action, BaseObject result, Object... params) {
        super.onFail(type, action, result, params);
        // Every failed request, of any type, shows a failure toast and clears requesting.
        ToastUtil.showShortToast(getContext(), "网络异常，请稍后重试");
        ViewUtil.hideSoftInput(getActivity());
        requesting = false;

    }

    private void updateNextButton() {
        // Example: seven digits keep Next disabled and hide the format tip; eleven or more enable
        // it, and the full format check waits for the tap.
        if ((phoneEdit.getText() + "").length() < 11) {
            numFormatTips.setVisibility(View.INVISIBLE);
            nextView.setEnabled(false);
        } else {
            nextView.setEnabled(true);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    private void updateDeleteButton() {
        if (!TextUtils.isEmpty(phoneEdit.getText() + "")) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    private void showVerifyVcode() {
        Bundle bundle = new Bundle();
        bundle.putString("phone_num", phoneNumber);
        // Verify type 1 is passed along with the phone number to the code screen.
        bundle.putInt("type_verify_type", 1);
        LoginVerifyVcodeFragment fragment = (LoginVerifyVcodeFragment) newFragment(getContext(),
                LoginVerifyVcodeFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }


    private void showPasswordLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("phone_num", phoneNumber);
        // The password screen gets the phone number and the server's isFirstRegister value.
        bundle.putInt("is_first_register", checkPhoneInfo.isFirstRegister);
        LoginPassWordFragment fragment = (LoginPassWordFragment) newFragment(getContext(),
                LoginPassWordFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_visitor:
                    if (loginService != null) {
                        loadData(visitorRequestType, 2);
                        // The guest flag is stored and a freshly constructed UserItem is saved
                        // right after the request starts, before any response; onGet later saves
                        // the server's item.
                        UserItem item = new UserItem();
                        AppPreferences.setIntValue("user_ivs", 1);
                        loginService.updateUser(item);
                        ViewUtil.hideSoftInput(getActivity());
                    } else {
                        ToastUtil.showShortToast(getContext(), "游客模式暂不可用，可退出后重试");
                    }
                    break;
                case R.id.iv_delete:
                    phoneEdit.setText("");
                    break;
                case R.id.tv_next:
                    // Only a number that passes Utils.isPhoneNumber starts the privacy check.
                    if (Utils.isPhoneNumber("" + phoneEdit.getText())) {
                        // A tap while a privacy or phone check is still running is ignored.
                        if (!requesting) {
                            requesting = true;
                            loadData(privacyRequestType, 2);
                        }
                    } else {
                        // An invalid number disables Next and shows the format tip until an edit
                        // drops below 11 characters.
                        nextView.setEnabled(false);
                        numFormatTips.setVisibility(View.VISIBLE);
                        ViewUtil.hideSoftInput(getActivity());
                    }
                    break;
                case R.id.tv_user_agreement:
                    ViewUtil.hideSoftInput(getActivity());
                    showUserAgreement();
                    break;
                case R.id.tv_user_secretment:
                    ViewUtil.hideSoftInput(getActivity());
                    showPrivacyPolicy();
                    break;
            }
        }
    };

    /**
     * 显示用户协议
     */
    private void showUserAgreement() {
        Bundle bundle = new Bundle();
        // Opens the user agreement page in a web fragment through the weburl argument.
        bundle.putString("weburl", "https://www.eduapp.example/service-protocl.html");
        WebFragment webFragment = (WebFragment) newFragment(getActivity(), WebFragment.class);
        webFragment.setArguments(bundle);
        showFragment(webFragment);
    }

    /**
     * 显示隐私政策
     */
    private void showPrivacyPolicy() {
        Bundle bundle = new Bundle();
        // Opens the privacy page for reading only, without the agree option.
        bundle.putBoolean("dont_show_agree", true);
        PrivacyProtoclFragment fragment = (PrivacyProtoclFragment) newFragment(getActivity(), PrivacyProtoclFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }


    /**
     * True for two seconds after the first back press; a second press inside that window exits the
     * app.
     */
    private boolean exitPending = false;

    private final Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at time t shows the toast and schedules exitRunnable for t+2000 ms; a
        // press before then exits, a later one just starts the window again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (exitPending) {
                App app = (App) BaseApp.getApp();
                app.exitApp();
                getActivity().finish();
            } else {
                // The toast is skipped when the activity is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtil.showShortToast(getContext(), "再按一次后退键退出程序");
                }
                exitPending = true;
                UiThreadHandler.postDelayed(exitRunnable, 2000L);
            }
            // Every back press is consumed, so back never closes this screen on its own.
            return true;
        }
        // Other keys are left to the default handling.
        return false;
    }
}
