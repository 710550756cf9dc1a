/*
 * Shows the logged-in user's nickname, birthday, gender and account id, and lets the user change
 * the first three. Each edit path (the nickname dialog, the date picker, the gender options) calls
 * loadData with updateRequestType and three string parameters: nickname, birthday and sex. The
 * unchanged fields come from the cached user. onProcess turns those parameters into a POST body
 * and fetches a UserItem. onGet copies the returned fields into the shared user from LoginService,
 * redraws the views and notifies the friend fragments named in getFriendsTags.
 */
package com.cyvorio.en.modules.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.DateUtil;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.dialog.base.FrameDialog;
import com.cyvorio.en.dialog.base.CyvoRioEditDialog;
import com.cyvorio.en.dialog.base.customizedDialog.DatePickerDialog;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;

public class UserInfoFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Job id that onProcess uses to tell profile updates apart from other jobs, which it hands to
     * the base class.
     */
    private static int updateRequestType = 1;

    @AttachViewId(R.id.iv_back)
    private View backIcon;
    @AttachViewId(R.id.info_user_name_container)
    private View userNameContainer;
    @AttachViewId(R.id.user_name)
    private EnTextView userNameText;
    @AttachViewId(R.id.info_birthday_container)
    private View birthdayContainer;
    @AttachViewId(R.id.birthday_txt)
    private EnTextView birthdayText;
    @AttachViewId(R.id.female)
    private View femaleOption;
    @AttachViewId(R.id.male)
    private View maleOption;
    @AttachViewId(R.id.accountId)
    private EnTextView accountIdText;
    @AttachViewId(R.id.info_sex_container)
    private RelativeLayout sexContainer;

    private DatePickerDialog birthdayPickerDialog;


    private LoginService loginService;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.info_user_name_container:
                    showNicknameEditDialog();
                    break;
                case R.id.info_birthday_container:
                    showBirthdayPicker();
                    break;
                case R.id.male:
                case R.id.female:
                    updateGender(v.getId());
                    break;
                default:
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
        View view = View.inflate(getActivity(), R.layout.fragment_user_info, null);
        // Renders this screen's view tree with a software layer instead of hardware acceleration.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The gender row is hidden, though its options still get click listeners below.
        sexContainer.setVisibility(View.GONE);

        backIcon.setOnClickListener(onClickListener);
        userNameContainer.setOnClickListener(onClickListener);
        birthdayContainer.setOnClickListener(onClickListener);
        femaleOption.setOnClickListener(onClickListener);
        maleOption.setOnClickListener(onClickListener);

        // Default selection before refreshUserInfoViews, which overwrites it from the cached
        // user's sex value.
        femaleOption.setSelected(true);
        maleOption.setSelected(false);

        // Must be set before refreshUserInfoViews and before any click, since every path reads the
        // cached user from this service.
        loginService = (LoginService) getUIFragmentHelper().getService("login_srv");

        refreshUserInfoViews();

    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public BaseObject onProcess(int jobType, int retryCount, Object... params) {
        BaseObject baseObject = null;
        if (jobType == updateRequestType) {
            String url = OnlineServices.getSetUserInfoUrl();
            // Parameter order must match every loadData call: nickname, birthday, sex. Each is
            // cast to String, so a non-String value here would throw ClassCastException.
            String nickName = (String) params[0];
            String birthday = (String) params[1];
            String sex = (String) params[2];


            String data = OnlineServices.buildSetUserInfoBody(nickName, birthday, sex);

            // An empty body skips the request and returns null.
            baseObject = TextUtils.isEmpty(data) ? null : new DataAcquirer<UserItem>().post(url, data, new UserItem());
        } else {
            baseObject = super.onProcess(jobType, retryCount, params);
        }
        return baseObject;
    }

    @Override
    public void onGet(int jobType, int resultType, BaseObject object, Object... infos) {
        super.onGet(jobType, resultType, object, infos);

        // Copies the server's sex, birthday and nickname into the shared user object, so later
        // reads through the login service see the saved values.
        UserItem userItem = (UserItem) object;
        loginService.getUser().sex = userItem.sex;
        loginService.getUser().birthday = userItem.birthday;
        loginService.getUser().nickName = userItem.nickName;
        ToastUtil.showShortToast(getContext(), "修改成功");

        // Redraws from the updated cache, which also corrects any gender selection set
        // optimistically before the response.
        refreshUserInfoViews();

        notifyFriendsDataChange2();

    }

    private void showNicknameEditDialog() {
        final CyvoRioEditDialog editDialog = (CyvoRioEditDialog) FrameDialog.createDialog(getActivity(), CyvoRioEditDialog.class, 125, null);
        editDialog.setHint("请输入需要修改的昵称");
        editDialog.setInitialText(loginService.getUser().nickName);
        editDialog.setMaxLength(20);
        editDialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered nickname is taken from the clicked view's tag.
                String name = (String) v.getTag();
                // Sends the new nickname with the current birthday and sex, so only the name
                // changes on the server.
                loadData(updateRequestType, 2, name, loginService.getUser().birthday, "" + loginService.getUser().sex);
                editDialog.dismiss();
            }
        });
        editDialog.show(this);
    }

    private void updateGender(int id) {
        // Clears both options, then selects the tapped one right away, before the request returns.
        // Code "2" is female and "1" is male, matching refreshUserInfoViews.
        maleOption.setSelected(false);
        femaleOption.setSelected(false);
        if (id == R.id.female) {
            femaleOption.setSelected(true);
            loadData(updateRequestType, 2, loginService.getUser().nickName, loginService.getUser().birthday, "2");

        } else {
            maleOption.setSelected(true);
            loadData(updateRequestType, 2, loginService.getUser().nickName, loginService.getUser().birthday, "1");
        }

    }

    private void showBirthdayPicker() {
        // The picker opens on today's date. The millisecond clock is divided by 1000 before
        // formatting.
        String bt = DateUtil.formatDate(System.currentTimeMillis() / 1000);
        birthdayPickerDialog = DialogUtils.showDatePickerDialog(this.getActivity(), bt,
                "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(com.cyvorio.rc.commons.xutils.FrameDialog frameDialog, int which) {
                        // Only which == 0 updates the birthday text and sends the request; any
                        // other button just closes the dialog.
                        if (which == 0) {
                            birthdayText.setText(birthdayPickerDialog.getDate());
                            loadData(updateRequestType, 2, loginService.getUser().nickName, birthdayPickerDialog.getDate(), loginService.getUser().sex);
                        }
                        frameDialog.dismiss();
                    }
                });
        birthdayPickerDialog.setCanceledOnTouchOutside(true);
        birthdayPickerDialog.show(this);
    }

    private void refreshUserInfoViews() {
        if (loginService.getUser().birthday != null && loginService.getUser().birthday.length() >= 10) {
            // Keeps the first ten characters and swaps dashes for dots, so "2001-05-09 00:00:00"
            // shows as "2001.05.09". Values shorter than ten characters keep the old text.
            birthdayText.setText(loginService.getUser().birthday.substring(0, 10).replace("-", "."));
        }
        // Sex "1" selects male, "2" selects female, and any other value clears both options.
        if (loginService.getUser().sex.equals("1")) {
            maleOption.setSelected(true);
            femaleOption.setSelected(false);
        } else if (loginService.getUser().sex.equals("2")) {
            maleOption.setSelected(false);
            femaleOption.setSelected(true);
        } else {
            maleOption.setSelected(false);
            femaleOption.setSelected(false);
        }
        userNameText.setText(loginService.getUser().nickName);
        accountIdText.setText(loginService.getUser().userId);
    }


    /**
     * Tags the bundle with the user-info-changed action so the friend fragments can tell this
     * update from other notifications.
     */
    private void notifyFriendsDataChange2() {
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.userInfoChange);
        notifyFriendsDataChange(bundle);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // The home-work screen and the profile screen are the fragments that receive
        // notifyFriendsDataChange bundles from here.
        return new Class[]{MainHomeworkFragment.class, MineProfileFragment.class};
    }

}
