/*
 * Drives the profile screens of a registered or visitor user through the running app, then checks
 * what the API server holds afterwards. Each test logs in its own mobile number with loginUser, or
 * logs in a visitor, then launches MainActivity and reaches screens by taps, waiting for
 * server-backed texts before asserting. The editing test changes the nickname and birthday and
 * reads them back over get-user-info, and again after a relaunch. The avatar test answers the
 * gallery-pick and crop intents itself with a generated JPEG and compares the bytes the server
 * then serves.
 */
package com.cyvorio.en;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.dialog.base.CyvoRioEditDialog;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.dialog.base.customizedDialog.DatePickerDialog;
import com.cyvorio.en.dialog.photo.ChangeFaceDialog;
import com.cyvorio.en.modules.login.LoginCheckPhoneFragment;
import com.cyvorio.en.modules.profile.MineProfileFragment;
import com.cyvorio.en.modules.profile.UserInfoFragment;
import com.cyvorio.en.widgets.numberpicker.NumberPicker;
import com.hyena.framework.utils.AppPreferences;
import com.mob.tools.utils.DeviceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** I1 profile, I2 avatar, I3 user info, for a user logged in over the API stand-in. */
public class ProfileJobsTest extends ProfileJobsBase {

    @Test
    public void profileShowsTheServersUserInfo() throws Exception {
        loginUser("13800000001", "secret1", "Tom");
        MineProfileFragment profile = profile(launch());
        assertEquals("Tom", text(profile, R.id.tv_profile));
        // These are the values a freshly registered user gets from the server.
        assertEquals("Level 1", text(profile, R.id.mine_class));
        assertEquals("0", text(profile, R.id.mine_study_day));
        assertEquals("0", text(profile, R.id.mine_study_words));
        assertEquals("0", text(profile, R.id.mine_study_exercise_times));
    }

    @Test
    public void visitorIsAskedToLogInBeforeEditing() throws Exception {
        // The same device value goes to both visitor calls, so set-user-info names the account
        // that visitor-login made.
        String device = DeviceHelper.a(RuntimeEnvironment.getApplication()).h();
        api("/mvp/auth/visitor-login", "deviceId", device);
        JSONObject user = api("/mvp/auth/set-user-info", "deviceId", device, "isVisitor", "1", "nickName", "Guest").getJSONObject("data");
        AppPreferences.setStringValue("user_ifs", new UserItem(user.toString()).toJson());
        // A value of 1 marks the stored user as a visitor; loginUser stores 0.
        AppPreferences.setIntValue("user_ivs", 1);
        MainActivity activity = launch();
        profile(activity);
        // For a visitor the edit tap opens a prompt dialog instead of UserInfoFragment.
        CommonDialog prompt = tap(activity, R.id.mine_edit, CommonDialog.class);
        assertTrue(texts(prompt.getView()).contains("登录后会解锁更精彩的内容哦"));
        LoginCheckPhoneFragment login = tap(activity, R.id.btn_ok, LoginCheckPhoneFragment.class);
        assertEquals(View.GONE, login.getView().findViewById(R.id.tv_visitor).getVisibility());
    }

    @Test
    public void nicknameAndBirthdayChangedShowInProfileAndHomeAfterRestart() throws Exception {
        String token = loginUser("13800000002", "secret1", "Tom");
        MainActivity activity = launch();
        profile(activity);
        UserInfoFragment info = tap(activity, R.id.mine_edit, UserInfoFragment.class);
        CyvoRioEditDialog edit = tap(activity, R.id.info_user_name_container, CyvoRioEditDialog.class);
        EditText name = edit.getView().findViewById(R.id.et_change);
        View ok = edit.getView().findViewById(R.id.btn_ok);
        // An empty name must leave OK disabled.
        name.setText("");
        assertFalse(ok.isEnabled());
        // The field keeps the first 20 of these 26 letters, so the name is capped at 20
        // characters.
        name.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        assertEquals("ABCDEFGHIJKLMNOPQRST", name.getText().toString());
        name.setText("Jerry");
        ok.performClick();
        waitForText(info, R.id.user_name, "Jerry");

        DatePickerDialog date = tap(activity, R.id.info_birthday_container, DatePickerDialog.class);
        NumberPicker year = date.getView().findViewById(R.id.dialog_picker_first);
        // The expected birthday is built from the picker's own entry at index 10, so the test does
        // not depend on which years the list holds.
        year.setValue(10);
        String birthday = year.getDisplayedValues()[10] + ".03.07";
        ((NumberPicker) date.getView().findViewById(R.id.dialog_picker_second)).setValue(2);
        ((NumberPicker) date.getView().findViewById(R.id.dialog_picker_third)).setValue(6);
        date.getView().findViewById(R.id.btn_ok).performClick();
        waitForText(info, R.id.birthday_txt, birthday);
        // The screen updates before the save reaches the server, so get-user-info is polled until
        // it returns the new birthday.
        runUntil("birthday stored", () -> birthday.equals(user(token).getString("birthday")));
        assertEquals("Jerry", user(token).getString("nickName"));
        info.getView().findViewById(R.id.iv_back).performClick();
        waitForText(waitForScreen(activity, MineProfileFragment.class), R.id.tv_profile, "Jerry");

        // After a relaunch the values can only come from the stored login and the server, not from
        // screens still in memory.
        activity.finish();
        activity = launch();
        assertEquals("Jerry", text(home(activity), R.id.tv_nickname));
        assertEquals("Jerry", text(profile(activity), R.id.tv_profile));
        assertEquals(birthday, text(tap(activity, R.id.mine_edit, UserInfoFragment.class), R.id.birthday_txt));
    }

    @Test
    public void galleryImageBecomesTheAvatarStoredByTheServer() throws Exception {
        String token = loginUser("13800000003", "secret1", "Tom");
        MainActivity activity = launch();
        profile(activity);
        tap(activity, R.id.mine_user_portrait, ChangeFaceDialog.class).getView().findViewById(R.id.tv_photo).performClick();
        ShadowActivity host = shadowOf(activity);
        // Robolectric records the gallery pick started for a result instead of opening a gallery,
        // and the test answers it itself.
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(activity.getCacheDir(), "gallery.jpg");
        byte[] image = jpeg();
        // The picked image must be on disk before the result arrives, because the dialog hands its
        // Uri to the crop request.
        write(picked, image);
        host.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The crop app answers with the 150×150 picture written where the dialog asked.
        ShadowActivity.IntentForResult crop = host.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The crop request's output extra gives the file the dialog will read, so the same JPEG
        // bytes are written there.
        write(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), image);
        host.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The upload runs in the background, so the user info is polled until headPhoto is
        // non-empty.
        runUntil("avatar stored", () -> user(token).getString("headPhoto").length() > 0);
        String url = user(token).getString("headPhoto");
        assertTrue(url, url.startsWith("https://localhost:" + PORT + "/files/"));
        // The server serves back exactly the generated bytes, so the avatar was stored unchanged.
        assertArrayEquals(image, read(new URL(url).openStream()));
    }

    static JSONObject user(String token) throws Exception {
        return api("/mvp/auth/get-user-info", "token", token).getJSONObject("data");
    }

    /**
     * A 150×150 solid-colour JPEG at quality 90; the same bytes serve as both the gallery file and
     * the crop output.
     */
    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3399ff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
