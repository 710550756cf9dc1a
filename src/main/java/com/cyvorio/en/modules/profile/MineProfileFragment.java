/*
 * Runs the "Mine" profile screen: it fetches the user's info and stats, shows them, and lets the
 * user replace their portrait. The portrait flow runs through several activity results: a dialog
 * starts either the camera (request 160) or the gallery picker (161), and both results go to a
 * square crop (162) that writes into cropFile. The cropped file goes to the upload service, and
 * uploadListener stores the returned URL in avatarUrl before starting action 2. That action posts
 * the new head photo through onProcess. onGet handles both the info fetch (action 1) and that
 * update: it copies the fields into the login service's cached user, refreshes the views, and
 * after action 2 notifies the fragments from getFriendsTags.
 */
package com.cyvorio.en.modules.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.dialog.photo.ChangeFaceDialog;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.login.LoginCheckPhoneFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.DirContext;
import com.cyvorio.en.utils.EnActionUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.utils.Utils;
import com.cyvorio.rc.commons.widgets.RoundedStrokeDisplayer;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.io.File;

public class MineProfileFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.mine_edit)
    private View editView;
    @AttachViewId(R.id.mine_general_container)
    private View generalContainer;
    @AttachViewId(R.id.mine_account_container)
    private View accountContainer;
    @AttachViewId(R.id.mine_teacher_container)
    private View teacherContainer;

    @AttachViewId(R.id.mine_class)
    private TextView classView;
    @AttachViewId(R.id.mine_study_day)
    private EnTextView studyDayView;
    @AttachViewId(R.id.mine_study_words)
    private EnTextView studyWordsView;
    @AttachViewId(R.id.mine_study_exercise_times)
    private EnTextView exerciseTimesView;
    @AttachViewId(R.id.tv_profile)
    private EnTextView profileView;
    @AttachViewId(R.id.mine_user_portrait)
    private ImageView portraitView;

    private LoginService loginService;

    private UserItem userItem;

    private File cameraFile;

    private File cropFile;

    private String avatarUrl;

    private UploadService uploadService;

    /**
     * The gating is not symmetric. The portrait shows the login dialog only when the login type is
     * 1, so any other value opens the change-face dialog. The edit, account and teacher entries
     * open only when the type is 0, so every other value shows the login dialog. The general
     * settings open whatever the login type.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.mine_user_portrait: {
                    if (Utils.getLoginType() == 1) {
                        showLoginDialog();
                    } else {
                        showChangeFaceDialog();

                    }
                    break;
                }
                case R.id.mine_edit: {
                    if (Utils.getLoginType() == 0) {
                        showUserInfo();
                    } else showLoginDialog();
                    break;
                }
                case R.id.mine_account_container:
                    if (Utils.getLoginType() == 0) {
                        showAccountSetting();
                    } else showLoginDialog();
                    break;
                case R.id.mine_general_container:
                    showGeneralSetting();
                    break;
                case R.id.mine_teacher_container:
                    if (Utils.getLoginType() == 0) {
                        showPersonalTeacher();
                        UMengUtils.onEvent("me_teacher_click");
                    } else showLoginDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(UploadTask task) {
            // Upload callbacks can arrive off the main thread, so the loading view is shown
            // through the UI thread handler.
            UiThreadHandler.post(() -> getLoadingView().showLoading(""));
        }

        @Override
        public void onUploadProgress(UploadTask task, double progress) {

        }

        @Override
        public void onUploadComplete(UploadTask task, String url) {
            // The isInited guard drops a result that arrives after the fragment is torn down.
            // Otherwise avatarUrl is set first, because onProcess reads it when loadData(2, 2)
            // runs the head-photo update.
            if (isInited()) {
                avatarUrl = url;
                loadData(2, 2);
            }
        }

        @Override
        public void onUploadError(UploadTask task, int errorCode, String errorInfo, String response) {
            // On failure the loading state from onUploadStarted is replaced with the content view
            // again, on the UI thread.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtil.showShortToast(BaseApp.getAppContext(), "");
                }
            });

        }

        @Override
        public void onUploadStored(UploadTask task, int storeType, String localPath, String remotePath) {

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
        View portraitView = View.inflate(getActivity(), R.layout.fragment_mine_profile, null);
        portraitView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return portraitView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backView.setOnClickListener(clickListener);
        editView.setOnClickListener(clickListener);
        generalContainer.setOnClickListener(clickListener);
        accountContainer.setOnClickListener(clickListener);
        teacherContainer.setOnClickListener(clickListener);
        portraitView.setOnClickListener(clickListener);
        loginService = (LoginService) getUIFragmentHelper().getService("login_srv");
        // Both files are created up front and replaced with fresh names later, when they already
        // exist. cropFile is null when there is no logged-in user.
        cropFile = createPortraitFile();
        cameraFile = createImageFile();
        uploadService = (UploadService) getActivity().getSystemService("com.cyvorio.service.upload_qiniu");
        if (loginService != null) {
            if (loginService.getUser()!=null){
                // The cached head photo is drawn at once, before the fresh user info arrives.
                // onGet draws it again with the server's value.
                if (loginService.getUser().headPhoto != null) {
                    ImageFetcher.getImageFetcher().loadImage(loginService.getUser().headPhoto, new RoundedStrokeDisplayer(portraitView, UIUtils.dip2px(54f), getContext().getResources().getColor(R.color.color_edf3fb), UIUtils.dip2px(2f)), R.mipmap.default_head_portrait);

                }
            }
        }
        // Action 1 fetches the current user info. The result comes back through onGet, or onFail.
        loadData(1, 2);
        UMengUtils.onEvent("me_show");
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    private void showUserInfo() {
        BaseUIFragment mFragment = BaseUIFragment.newFragment(getContext(), UserInfoFragment.class);
        showFragment(mFragment);
    }

    private void showGeneralSetting() {
        GeneralSettingFragment fragment = (GeneralSettingFragment) BaseUIFragment.newFragment(getContext(), GeneralSettingFragment.class);
        Bundle bundle = new Bundle();
        // userItem is whatever the last onGet stored, so it is still null if no fetch has
        // completed yet.
        bundle.putSerializable("userItem", userItem);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private void showAccountSetting() {
        BaseUIFragment mFragment = BaseUIFragment.newFragment(getContext(), AccountSettingFragment.class);
        showFragment(mFragment);
    }

    private void showPersonalTeacher() {
        BaseUIFragment mFragment = BaseUIFragment.newFragment(getContext(), PersonalTeacherFragment.class);
        showFragment(mFragment);
    }


    private void showLoginDialog() {

        DialogUtils.showCommonDialog(getContext(), "", "登录后会解锁更精彩的内容哦", "", "", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog mFrameDialog, int index) {
                // Button index 0 opens phone login, flagged as coming from tour mode. Every
                // button, including that one, dismisses the dialog.
                if (index == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_from_tour", true);
                    LoginCheckPhoneFragment fragment = (LoginCheckPhoneFragment) newFragment(getContext(), LoginCheckPhoneFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
                mFrameDialog.dismiss();
            }
        }).show(MineProfileFragment.this);


    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        // Action 1 is a GET of the user info. Any other action posts the head-photo change built
        // from avatarUrl. When that body comes out empty, null is returned and no request is sent.
        if (action == 1) {
            String url = OnlineServices.getUserInfoUrl();
            DataAcquirer<UserItem> dataAcquirer = new DataAcquirer<>();
            UserItem userItem = new UserItem();
            BaseObject result = dataAcquirer.get(url, userItem);
            return result;
        } else {
            String url = OnlineServices.getSetUserInfoUrl();
            String body = OnlineServices.buildHeadPhotoBody(avatarUrl);
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            DataAcquirer<UserItem> dataAcquirer = new DataAcquirer<>();
            UserItem userItem = new UserItem();
            BaseObject result = dataAcquirer.post(url, body, userItem);
            return result;
        }
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        // The same handling serves both actions, because both requests parse into a UserItem.
        userItem = (UserItem) result;
        // Copying these fields into the login service's cached user lets other screens read them
        // without their own fetch; PersonalTeacherFragment reads teacherWechatId from there.
        if (loginService.getUser() != null) {
            loginService.getUser().birthday = userItem.birthday;
            loginService.getUser().sex = userItem.sex;
            loginService.getUser().nickName = userItem.nickName;
            loginService.getUser().teacherWechatId = userItem.teacherWechatId;
            loginService.getUser().headPhoto = userItem.headPhoto;
        }
        classView.setText(userItem.grade);
        studyDayView.setText(userItem.learnDay + "");
        studyWordsView.setText(userItem.wordCnt + "");
        exerciseTimesView.setText(userItem.talkCnt + "");

        if (userItem.nickName != null) {
            profileView.setText(userItem.nickName);
        }

        if (loginService.getUser() != null && loginService.getUser().headPhoto != null) {
            ImageFetcher.getImageFetcher().loadImage(loginService.getUser().headPhoto, new RoundedStrokeDisplayer(portraitView, UIUtils.dip2px(55f), getContext().getResources().getColor(R.color.color_edf3fb), UIUtils.dip2px(2f)), R.mipmap.default_head_portrait);
        }

        // Only a successful portrait update (action 2) is broadcast. A plain fetch does not notify
        // other fragments.
        if (action == 2) {
            notifyProfileUpdated();
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(EnActionUtils.friendAction);
        // Another fragment announcing a user-info change triggers a fresh action 1 fetch, so the
        // stats and portrait here stay current.
        if (EnActionUtils.userInfoChange.equals(action)) {
            loadData(1, 2);
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... params) {
        // A login type of 0 with an empty token, or a raw result equal to "20003", is treated as
        // an expired login and broadcast to friend fragments. Every other failure falls back to
        // the base class handling.
        boolean isOffline = Utils.getLoginType() == 0 && TextUtils.isEmpty(Utils.getToken());
        if (isOffline || TextUtils.equals(result.getRawResult(), "20003")) {
            notifyLoginExpired();
        } else {
            super.onFail(action, type, result, params);
        }
    }

    private void notifyProfileUpdated() {
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.userInfoChange);
        notifyFriendsDataChange(bundle);
    }

    private void notifyLoginExpired() {
        Bundle bundle = new Bundle();
        bundle.putString(EnActionUtils.friendAction, EnActionUtils.tokenInvalid);
        notifyFriendsDataChange(bundle);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle params) {
        // MainHomeworkFragment is the only fragment that receives the broadcasts from
        // notifyFriendsDataChange.
        Class[] classes = new Class[1];
        classes[0] = MainHomeworkFragment.class;
        return classes;
    }

    /**
     * 选择头像上传方式的对话框
     */
    private void showChangeFaceDialog() {
        final ChangeFaceDialog dialog = (ChangeFaceDialog) com.cyvorio.en.dialog.base.FrameDialog.createDialog(getActivity(),
                ChangeFaceDialog.class, 0, null);
        dialog.setContent("", "", "", new View.OnClickListener() {
            @RequiresApi(api = 23)
            @Override
            public void onClick(View v) {
                // cameraFile is null when createImageFile returned null, so the camera is not
                // started without a target file.
                if (cameraFile == null) {
                    ToastUtil.showShortToast(getContext(), "相机出了点小问题,请稍后再试");
                    return;
                }
                // A file left over from an earlier capture is deleted and a new name generated, so
                // the camera never writes over an existing image.
                if (cameraFile.exists()) {
                    cameraFile.delete();
                    cameraFile = createImageFile();
                }
                Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The "output" extra tells the camera app to write the full image to cameraFile.
                // onActivityResult for 160 then reads that file instead of the returned intent.
                mIntent.putExtra("output", Uri.fromFile(cameraFile));
                startActivityForResult(mIntent, 160);
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Any Throwable from starting the picker is swallowed, for example when no app
                // handles ACTION_PICK for images. The dialog is still dismissed.
                try {
                    startActivityForResult(intent, 161);
                } catch (Throwable e) {

                }

                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(null);

    }


    private File createImageFile() {
        StringBuilder sb = new StringBuilder();
        // Names take the form userId_millis_random.tmp, with the userId prefix dropped when there
        // is no logged-in user or the id is empty. For example, user "42" gives
        // "42_<millis>_<0..9999>.tmp", stored in DirContext's image directory.
        if (Utils.getLoginUser() != null && !TextUtils.isEmpty(Utils.getLoginUser().userId)) {
            sb.append(Utils.getLoginUser().userId);
            sb.append("_");
        }
        sb.append(System.currentTimeMillis()).append("_").append((int) (Math.random() * (10000))).append(".tmp");
        return new File(DirContext.getImageDir(), sb.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so a cancelled camera, picker or crop leaves
        // the portrait unchanged. The camera result is cropped from the known file, and the picker
        // result from the URI in the returned intent.
        if (requestCode == 160 && resultCode == Activity.RESULT_OK) {
            cropImage(Uri.fromFile(cameraFile));
        } else if (requestCode == 161 && resultCode == Activity.RESULT_OK) {
            cropImage(data.getData());
        } else if (requestCode == 162 && resultCode == Activity.RESULT_OK) {
            // The crop app writes into cropFile, so only a file that now exists is uploaded.
            // Upload progress and the final URL then arrive through uploadListener.
            if (cropFile.exists()) {
                uploadService.upload(new UploadTask(1,cropFile.getAbsolutePath()),uploadListener);
            }
        }
    }

    private void cropImage(Uri orgUri) {
        // An existing crop output is deleted and replaced with a newly named file before each
        // crop, so an old crop can never be uploaded by mistake.
        if (cropFile != null && cropFile.exists()) {
            cropFile.delete();
            cropFile = createPortraitFile();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(orgUri, "image/*");
        intent.putExtra("crop", "true");
        // The crop is locked to a 1:1 aspect and scaled to 150x150 pixels. With return-data false
        // the bitmap is not passed back in the intent; it is written as JPEG to the "output" URI,
        // which is cropFile.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 162);

    }

    private File createPortraitFile() {
        // With no logged-in user there is no name to build, so null is returned. Callers such as
        // cropImage and onActivityResult then have no crop target.
        if (Utils.getLoginUser() == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Names take the form userId_millis_random.jpg, where random is an int from 0 to 9999. The
        // timestamp and random part keep successive crops from sharing a name.
        stringBuilder.append(Utils.getLoginUser().userId)
                .append("_")
                .append(System.currentTimeMillis())
                .append("_")
                .append((int) (Math.random() * (10000))).append(".jpg");
        return new File(DirContext.getImageDir(), stringBuilder.toString());
    }
}
