/*
 * Shows the personal teacher's WeChat id and copies it to the clipboard on request. The id is not
 * fetched here; it is read from the login service's cached user, which MineProfileFragment fills
 * in from its user-info response. The copy control does nothing while the displayed id is empty.
 */
package com.cyvorio.en.modules.profile;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.en.R;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.xutils.UMengUtils;

public class PersonalTeacherFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.tv_copy_weixin)
    private TextView copyWeixinView;
    @AttachViewId(R.id.wechart_id)
    private EnTextView wechatIdView;


    private LoginService loginService;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_copy_weixin:
                    // An empty text means no id was cached, so nothing is copied and no toast or
                    // analytics event is sent.
                    if (!wechatIdView.getText().toString().equals("")) {
                        // This is android.content.ClipboardManager, whose setText places the plain
                        // text on the system clipboard.
                        ClipboardManager cmb = (ClipboardManager) getSystemService("clipboard");
                        cmb.setText(wechatIdView.getText().toString());
                        ToastUtil.showShortToast(getContext(), "复制成功，可以发给朋友们了。");
                        UMengUtils.onEvent("me_teacher_copy_click");
                    }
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

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View portraitView = View.inflate(getActivity(), R.layout.fragment_personal_teacher, null);
        return portraitView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        loginService = (LoginService) getUIFragmentHelper().getService("login_srv");
        backView.setOnClickListener(clickListener);
        copyWeixinView.setOnClickListener(clickListener);
        // The view is left with its layout text when the cached user has no teacher id. That empty
        // text is what the copy handler checks.
        if (loginService.getUser().teacherWechatId!=null){
            wechatIdView.setText(loginService.getUser().teacherWechatId);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

    }
}
