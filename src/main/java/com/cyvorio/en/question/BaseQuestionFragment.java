/*
 * Base screen for questions. It forces landscape and reads lesson_day. The back press asks for
 * confirmation; on exit it submits progress through subclass hooks and logs an analytics event. An
 * invalid session is broadcast as tokenInvalid, and a failed action 1000 offers a retry dialog
 * that reloads it. The default hooks return null, so a subclass that overrides none of them
 * submits nothing.
 */
package com.cyvorio.en.question;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.dubbing.PlayDubbingFragment;
import com.cyvorio.en.modules.dubbing.PlayPicDubbingFragment;
import com.cyvorio.en.services.submit.SubmitService;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.util.HashMap;

public class BaseQuestionFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Read from the lesson_day argument; sent with lesson-day notifications and used as the
     * section parameter of analytics events.
     */
    protected String lessonDay;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Requests landscape only when the activity does not already request it.
        if (getActivity() != null && getActivity().getRequestedOrientation()
                != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        if (getArguments() != null) {
            lessonDay = getArguments().getString("lesson_day");
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        callSceneResult(true, null);
    }

    /**
     * Tells other screens that user info changed and includes the current lessonDay.
     */
    protected void notifyLessonDayChanged() {
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.userInfoChange);
        bundle.putString("lesson_day", lessonDay);
        notifyFriendsDataChange(bundle);
    }

    private void notifyStateReset() {
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.tokenInvalid);
        notifyFriendsDataChange(bundle);
    }

    /**
     * token 无效时通知并返回 true
     */
    private boolean handleSessionInvalid(BaseObject result) {
        // The session counts as invalid when login type 0 has no token, or when the raw result is
        // exactly "20003".
        if ((Utils.getLoginType() == 0 && TextUtils.isEmpty(Utils.getToken())) || TextUtils.equals(result.getRawResult(), "20003")) {
            notifyStateReset();
            return true;
        }
        return false;
    }

    @Override
    public void onFail(int action, int id, BaseObject result, Object... objects) {
        /**服务器token无效，重新登录**/
        if (!handleSessionInvalid(result)) {
            // Action 1000 is the request loaded by reload and submitProgress(true). Its failure
            // shows the retry dialog instead of the base handling; an invalid session skips both.
            if (action == 1000) {
                showReconnectDialog();
            } else super.onFail(action, id, result, objects);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        //android返回键被点击
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitDialog();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    protected void showExitDialog() {
        DialogUtils.showCommonDialog(getContext(), "确认退出？", "退出课程将会丢失当前进度\n是否确认退出", "退出", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int whichButton) {
                if (whichButton == 0) {
                    // Button 0 finishes the page, and dubbing fragments skip the progress submit
                    // and the event log; the dialog is dismissed for either button.
                    if (!(BaseQuestionFragment.this instanceof PlayDubbingFragment) && !(BaseQuestionFragment.this instanceof PlayPicDubbingFragment)) {
                        submitProgress(false);
                        logUmengEvent(getExitEventId());
                    }
                    finish();
                }
                dialog.dismiss();
            }
        }).show(BaseQuestionFragment.this);
    }

    /**
     * 重试连接
     */
    private void showReconnectDialog() {

        DialogUtils.showCommonDialog(getContext(), "布克连接不到信号了", "", "重试连接", "", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int whichButton) {
                if (whichButton == 0) {
                    reload();
                }
                dialog.dismiss();
            }
        }).show(BaseQuestionFragment.this);
    }

    private void reload() {
        // Repeats action 1000 with id 2; another failure shows the dialog again.
        loadData(1000, 2);
    }

    protected void logUmengEvent(String eventId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("section", lessonDay);
        UMengUtils.onEventWithParams(eventId, map);
    }

    /**
     * true reloads action 1000. false hands getSubmitAction(0) to the subclass's SubmitService,
     * since isQuit is always false in that branch; with the default null service nothing is
     * submitted.
     */
    protected void submitProgress(boolean isQuit) {
        if (isQuit) {
            loadData(1000, 2);
        } else {
            SubmitService submitService = getSubmitService();
            if (submitService != null) {
                submitService.submitData(getSubmitAction(isQuit ? 1 : 0));
            }
        }
    }

    /**
     * Default hooks return null; subclasses override them to submit progress and to name the exit
     * event.
     */
    protected SubmitService getSubmitService() {
        return null;
    }

    protected String getSubmitAction(int type) {
        return null;
    }

    protected String getExitEventId() {
        return null;
    }
}
