/*
 * Builds the general settings screen, which shows the cache size and app version and handles
 * clearing the cache and downloading an update. Clearing runs through the fragment's load cycle: a
 * confirm dialog calls loadData with type 1, onProcess deletes the cache, and onGet or onFail
 * resets the label to 0M. The update path compares the installed version code with
 * userItem.maxVersion. If maxVersion is higher, a dialog starts a PackageUpdateTask that downloads
 * the APK to external storage. Its listener posts each progress event to the UI thread to drive
 * one horizontal ProgressDialog.
 */
package com.cyvorio.en.modules.profile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ToastUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.hyena.framework.utils.VersionUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.beans.UserItem;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.utils.CleanDataUtils;
import com.cyvorio.en.utils.DialogUtils;
import com.cyvorio.en.utils.PackageUpdateTask;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.io.File;

public class GeneralSettingFragment extends BaseUIFragment<UIFragmentHelper> {
    @AttachViewId(R.id.iv_back)
    private View backButton;

    @AttachViewId(R.id.horizontal_divider)
    private View dividerView;

    @AttachViewId(R.id.general_cache)
    private EnTextView cacheText;

    @AttachViewId(R.id.general_version)
    private EnTextView versionText;

    @AttachViewId(R.id.view_new_version_tip)
    private View newVersionTip;

    /**
     * Read once when the fragment is constructed; both the new-version tip and the version click
     * compare it with userItem.maxVersion.
     */
    private int currentVersionCode = VersionUtils.getVersionCode(BaseApp.getAppContext());

    /**
     * Taken from the serializable userItem argument; without arguments it stays null, which hides
     * the tip and makes a version click report the app as up to date.
     */
    private UserItem userItem;

    /**
     * Replaced on each showDownloadProgressDialog call and read by the posted listener callbacks,
     * all on the UI thread.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            userItem = (UserItem) getArguments().getSerializable("userItem");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_general_setting, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        dividerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        backButton.setOnClickListener(clickListener);
        cacheText.setOnClickListener(clickListener);
        versionText.setOnClickListener(clickListener);
        // Defaults to 0 if getCacheSize throws, giving the label 0M, so a later click shows the
        // nothing-to-clean toast instead of the dialog.
        String cacheSize = "0";
        try {
            cacheSize = CleanDataUtils.getCacheSize(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        cacheText.setText(cacheSize + "M");
        versionText.setText("V" + VersionUtils.getVersionName(getContext()));

        // For example, maxVersion 120 against installed code 115 shows the tip, while an equal or
        // lower value hides it; INVISIBLE keeps the tip's layout space.
        if (userItem != null && userItem.maxVersion > currentVersionCode) {
            newVersionTip.setVisibility(View.VISIBLE);
        } else {
            newVersionTip.setVisibility(View.INVISIBLE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.general_cache:
                    // Compares the displayed text, so this relies on the exact 0M string written
                    // in onViewCreatedImpl, onGet and onFail.
                    if ("0M".equals(cacheText.getText().toString())) {
                        ToastUtil.showLongToast(getContext(), "暂时不需要清理");
                    } else {
                        showClearCacheDialog();
                    }
                    break;
                case R.id.general_version:
                    if (userItem != null && (userItem.maxVersion > currentVersionCode)) {
                        showUpdateDialog();
                    } else {
                        ToastUtil.showShortToast(getActivity(), "当前已是最新版本");
                    }
                    break;
            }
        }
    };



    @Override
    public BaseObject onProcess(int type, int page, Object... objects) {
        // Type 1 is the request started from showClearCacheDialog; the cache is cleared here
        // before the base result is returned.
        if (type == 1) {
            CleanDataUtils.clearCache(getContext());
        }
        return super.onProcess(type, page, objects);
    }

    @Override
    public void onGet(int type, int page, BaseObject object, Object... objects) {
        super.onGet(type, page, object, objects);
        // Resetting the label to 0M sends a second click to the nothing-to-clean branch.
        if (type == 1) {
            cacheText.setText("0M");
            ToastUtil.showLongToast(getContext(), "清理缓存成功");
        }
    }

    @Override
    public void onFail(int type, int page, BaseObject object, Object... objects) {
        // showContent runs for every failed request, before the type check.
        showContent();
        if (type == 1) {
            cacheText.setText("0M");
            ToastUtils.showShortToast(getActivity(), "清理缓存成功");
        }
    }

    private void showClearCacheDialog() {
        DialogUtils.showCommonDialog(getContext(), "确认清理缓存", "清理视频、音频、图片等资源的相关缓存数据", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog frameDialog, int i) {
                // Button index 0 starts the load with type 1; every button press then dismisses
                // the dialog.
                if (i == 0) {
                    loadData(1, 2);
                }
                frameDialog.dismiss();
            }
        }).show(this);
    }


    private void showUpdateDialog() {
        CommonDialog update = DialogUtils.showCommonDialog(getContext(), "发现新版本", userItem.downloadDesc, "更新", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog frameDialog, int i) {
                if (i == 0) {
                    PackageUpdateTask task = new PackageUpdateTask();
                    task.setOnUpdateProgressListener(progressListener);
                    // The file is named after the target version code, e.g. 120.apk for maxVersion
                    // 120, in the external storage root.
                    File apkFile = new File(Environment.getExternalStorageDirectory(), userItem.maxVersion + ".apk");
                    // Passes the download URL first and then the destination path; progress comes
                    // back through progressListener.
                    task.execute(userItem.downloadUrl, apkFile.getAbsolutePath());
                }
                frameDialog.dismiss();
            }
        });
        update.setSubTitleGravity(Gravity.LEFT);
        // Taps outside the dialog do not close it, so only a button press dismisses it.
        update.setCanceledOnTouchOutside(false);
        update.show(null);
    }

    /**
     * Each callback posts to the UI thread, so the dialog is only touched there, whichever thread
     * the task reports from.
     */
    PackageUpdateTask.OnUpdateProgressListener progressListener = new PackageUpdateTask.OnUpdateProgressListener() {

        @Override
        public void onUpdateStarted() {
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    showDownloadProgressDialog();
                }
            });
        }

        @Override
        public void onProgressChanged(final int i) {
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    // Progress that arrives before the dialog exists is dropped.
                    if (progressDialog != null) {
                        progressDialog.setProgress(i);
                    }
                }
            });
        }

        @Override
        public void onUpdateSuccess() {
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    // Success and failure are handled the same way here: the dialog is dismissed
                    // if it is showing, and nothing else happens.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void onUpdateFailed() {
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    };

    private void showDownloadProgressDialog() {
        // Dismisses a dialog that is still showing, so a repeated start leaves only one visible
        // dialog, the one held in progressDialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("下载更新");
        // With a horizontal style and a max of 100, values from onProgressChanged are drawn on a 0
        // to 100 scale.
        progressDialog.setMax(100);
        // Cannot be closed by the back key or outside taps; it closes only through onUpdateSuccess
        // or onUpdateFailed.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
