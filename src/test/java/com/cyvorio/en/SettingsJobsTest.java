/*
 * Drives three profile screens end to end under Robolectric: general settings (clearing the cache,
 * checking for a newer version), account settings (changing the password, logging out, logging
 * back in) and the personal teacher page (copying an id to the clipboard). Each test logs in with
 * its own mobile number, launches MainActivity and opens the profile. It then reaches each screen
 * by tapping, and checks visible text, files on disk, stored preferences and, in one place, the
 * server's own answer.
 */
package com.cyvorio.en;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.modules.login.LoginCheckPhoneFragment;
import com.cyvorio.en.modules.login.LoginPassWordFragment;
import com.cyvorio.en.modules.login.LoginWelcomeFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.modules.profile.AccountSettingFragment;
import com.cyvorio.en.modules.profile.GeneralSettingFragment;
import com.cyvorio.en.modules.profile.PersonalTeacherFragment;
import com.cyvorio.en.modules.profile.PrivacyProtoclFragment;
import com.cyvorio.en.modules.profile.ResetPassWordFragment;
import com.hyena.framework.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** I4 general settings, I5 account settings, I6 personal teacher. */
public class SettingsJobsTest extends ProfileJobsBase {

    @Test
    public void clearsTheCacheAndFindsNoNewerVersion() throws Exception {
        loginUser("13900000001", "secret1", "Amy");
        // External storage is set to mounted before getExternalCacheDir is read, so the external
        // cache counts as available when the video file is placed in it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        File video = new File(app.getExternalCacheDir(), "video.mp4");
        File book = new File(app.getFilesDir(), "books/book1.zip");
        // 1 << 20 is 1,048,576 bytes and 1 << 19 is 524,288 bytes, so the two files add 1.5 MiB
        // and the cache label cannot read "0M" before clearing.
        write(video, new byte[1 << 20]);
        write(book, new byte[1 << 19]);
        MainActivity activity = launch();
        profile(activity);
        GeneralSettingFragment general = tap(activity, R.id.mine_general_container, GeneralSettingFragment.class);
        // This precondition gives the later "0M" check meaning, since a label that was already
        // zero would pass without any clearing.
        assertNotEquals("0M", text(general, R.id.general_cache));
        // Tapping the size opens a confirmation dialog first, and nothing is deleted until its ok
        // button is clicked.
        CommonDialog confirm = tap(activity, R.id.general_cache, CommonDialog.class);
        assertTrue(texts(confirm.getView()).contains("确认清理缓存"));
        confirm.getView().findViewById(R.id.btn_ok).performClick();
        // The label is waited for rather than asserted at once, so the clearing and the relabel
        // may finish after the click returns.
        waitForText(general, R.id.general_cache, "0M");
        // Both the external cache and the books folder under the files directory count as cache,
        // so each file must be gone.
        assertFalse(video.exists());
        assertFalse(book.exists());

        general.getView().findViewById(R.id.general_version).performClick();
        assertEquals("当前已是最新版本", texts(ShadowToast.getLatestToast().getView()).trim());
    }

    @Test
    public void changesPasswordLogsOutAndLogsInWithTheNewOne() throws Exception {
        loginUser("13900000002", "secret1", "Amy");
        MainActivity activity = launch();
        profile(activity);
        AccountSettingFragment account = tap(activity, R.id.mine_account_container, AccountSettingFragment.class);
        // The number is masked by keeping the first three and last four digits: 13900000002
        // becomes "139****0002".
        assertEquals("139****0002", text(account, R.id.phone_number));
        // The privacy page is opened and closed with its back button, which returns to the account
        // page before the next tap.
        tap(activity, R.id.privacy_container, PrivacyProtoclFragment.class).getView().findViewById(R.id.iv_back).performClick();
        ResetPassWordFragment reset = tap(activity, R.id.account_password_container, ResetPassWordFragment.class);
        type(reset, R.id.et_pass_word, "newpass1");
        type(reset, R.id.et_confirm_pass_word, "newpass2");
        reset.getView().findViewById(R.id.tv_login).performClick();
        // Mismatched entries only show an error and leave the reset page in place, so the same
        // fragment can be retyped below.
        assertEquals("两次输入密码不一致！", text(reset, R.id.tv_password_wrong));
        type(reset, R.id.et_confirm_pass_word, "newpass1");
        // With matching passwords the login button saves the change and returns to the account
        // settings page.
        tap(activity, R.id.tv_login, AccountSettingFragment.class);
        // The old password is tried straight against the server, so the change is shown to have
        // reached the server and not only the screen.
        assertEquals("10002", api("/mvp/auth/login", "mobile", "13900000002", "password", "secret1").getString("status"));

        // Logging out must also empty the stored user, or the app would keep the old session.
        tap(activity, R.id.account_logout, LoginWelcomeFragment.class);
        assertEquals("", AppPreferences.getStringValue("user_ifs"));
        LoginCheckPhoneFragment phone = tap(activity, R.id.tv_start, LoginCheckPhoneFragment.class);
        type(phone, R.id.ed_phone, "13900000002");
        LoginPassWordFragment password = tap(activity, R.id.tv_next, LoginPassWordFragment.class);
        type(password, R.id.et_pass_word, "newpass1");
        tap(activity, R.id.tv_login, MainHomeworkFragment.class);
        // After logging in again with the new password, the nickname from registration still shows
        // on the home page.
        assertEquals("Amy", text(home(activity), R.id.tv_nickname));
    }

    @Test
    public void copiesTheTeachersWechatId() throws Exception {
        loginUser("13900000003", "secret1", "Amy");
        MainActivity activity = launch();
        profile(activity);
        PersonalTeacherFragment teacher = tap(activity, R.id.mine_teacher_container, PersonalTeacherFragment.class);
        assertEquals("cyvorio_teacher", text(teacher, R.id.wechart_id));
        teacher.getView().findViewById(R.id.tv_copy_weixin).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // getText returns a CharSequence, so String.valueOf turns it into a String for
        // assertEquals; a null clip would become "null" and fail the check.
        assertEquals("cyvorio_teacher", String.valueOf(clipboard.getText()));
    }
}
