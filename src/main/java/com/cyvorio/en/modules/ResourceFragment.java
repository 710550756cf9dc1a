/*
 * Shows a progress screen that gets the course resource package ready before the app moves on. It
 * reads the resource service's status, starts a download of the online resource's preloadZip
 * through the shared DownloadManager when the status is 2, and shows progress in a round progress
 * view. A task listener is registered in onCreateImpl and removed on completion or view teardown.
 * On completion it either shows a retry prompt, or saves the online resource as JSON and opens the
 * next page. Errors enable the root layout so that a tap rechecks the resource, and two back
 * presses within two seconds exit the app.
 */
package com.cyvorio.en.modules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.download.DownloadManager;
import com.hyena.framework.download.Task;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.App;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.login.LoginWelcomeFragment;
import com.cyvorio.en.modules.main.MainHomeworkFragment;
import com.cyvorio.en.services.login.LoginService;
import com.cyvorio.en.services.resource.ResourceService;
import com.cyvorio.en.utils.MapFileUtils;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.en.widgets.roundProgress.RoundProgress;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;

public class ResourceFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.rp_progress)
    private RoundProgress progressView;
    @AttachViewId(R.id.tv_progress)
    private TextView progressText;
    @AttachViewId(R.id.ll_root)
    private LinearLayout rootLayout;

    /**
     * Set by the first back press and cleared by a runnable 2000 ms later; a second press while it
     * is true exits the app.
     */
    private boolean exitPending = false;
    private DownloadManager downloadManager;
    private LoginService loginService;
    private ResourceService resourceService;
    /**
     * Id that the DownloadManager gives for the preloadZip URL, used to look up an existing task
     * before a new one is started.
     */
    private String taskId;
    /**
     * Current download task, kept so isDownloadActive can read its status and onDestroyViewImpl
     * can stop it.
     */
    private Task downloadTask;

    /**
     * Forwards status changes from ResourceService to onResourceStatus; it is attached only after
     * a status-0 check or a retry tap.
     */
    private ResourceService.ResourceListener resourceListener = new ResourceService.ResourceListener() {
        @Override
        public void onStatusChanged(int status) {
            onResourceStatus(status);
        }
    };
    private Task.TaskListener taskListener = new Task.TaskListener() {

        @Override
        public void onReady(Task task) {

        }

        @Override
        public void onComplete(Task task, final int status) {
            // Posted to the UI thread because views and navigation are touched. Statuses 1 and 3
            // clean up and prompt a retry. Status 0 detaches the listener, stores the online
            // resource JSON under pref_resource_ifs and opens the next page. Other statuses are
            // ignored.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (status) {
                        case 1:
                        case 3:
                            onDownloadFailed(task);
                            break;
                        case 0:
                            // Removed first so that later callbacks no longer reach this fragment
                            // once it finishes.
                            downloadManager.removeTaskListener(taskListener);
                            AppPreferences.putValue("pref_resource_ifs", resourceService.getOnlineResource().toJsonString());
                            openNextPage();
                            break;
                    }
                }
            });
        }

        @Override
        public void onStart(Task task, long downsize, long size) {
        }

        @Override
        public void onProgress(Task task, long downsize, long size) {
            if (task.isRunning()) {
                // Percent comes from integer math on done bytes over total bytes: 512000 of
                // 2048000 bytes gives 51200000 / 2048000 = 25.
                showDownloadProgress((int) (downsize * 100 / size));
            }
        }
    };


    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        downloadManager = DownloadManager.getInstance();
        // Registered before the view exists so no callback is missed; it is removed again in
        // onDestroyViewImpl.
        downloadManager.addTaskListener(taskListener);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_resource, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        loginService = (LoginService) getSystemService("login_srv");
        resourceService = (ResourceService) getSystemService("resource_srv");
        // Taps stay disabled until an error message enables retry.
        rootLayout.setEnabled(false);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path: attach the listener, ask the service to check again, reset progress
                // to 0, and block further taps until the next error.
                resourceService.setResourceListener(resourceListener);
                resourceService.checkResource();
                showDownloadProgress(0);
                rootLayout.setEnabled(false);
            }
        });
        checkResources();
    }

    /**
     * 检查资源文件
     */
    private void checkResources() {
        // With status 0 the retry prompt is shown and the fragment waits for the listener; any
        // other status is handled at once by onResourceStatus.
        if (resourceService.getStatus() == 0) {
            showErrorMessage("资源地址请求失败 轻点屏幕重试");
            rootLayout.setEnabled(true);
            resourceService.setResourceListener(resourceListener);
        } else {
            onResourceStatus(resourceService.getStatus());
        }
    }

    /**
     * Status 1 prompts a retry, 2 downloads the preloadZip and 3 skips straight to the next page;
     * other values do nothing.
     */
    private void onResourceStatus(int status) {
        if (status == 1) {
            showErrorMessage("资源地址请求失败 轻点屏幕重试");
        } else if (status == 2) {
            startMapDownload(resourceService.getOnlineResource().preloadZip);
        } else if (status == 3) {
            openNextPage();
        }
    }

    /**
     * 打开下个页面
     */
    private void openNextPage() {
        // Logged-in users go to the homework screen and others go to the login welcome screen; in
        // both cases this fragment finishes.
        if (loginService.isLoggedIn()) {
            showFragment(newFragment(getContext(), MainHomeworkFragment.class));
            finish();
        } else {
            showFragment(newFragment(getContext(), LoginWelcomeFragment.class));
            finish();
        }
    }

    /**
     * 显示异常
     */
    private void showErrorMessage(final String message) {
        // Enabled at once on the calling thread, so a tap can retry even before the posted text
        // update runs.
        rootLayout.setEnabled(true);
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                progressView.setProgress(0);
                progressText.setText(message);
            }
        });
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Releases the service, stops any task and unregisters the listener so that no callback
        // touches destroyed views.
        resourceService.releaseAll();
        if (downloadTask != null) {
            downloadTask.stop();
        }
        downloadManager.removeTaskListener(taskListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second press within 2 seconds runs the app-wide exit and then finishes the hosting
            // activity.
            if (exitPending == true) {
                ((App) BaseApp.getAppContext()).exitApp();
                getActivity().finish();
            } else {
                // The toast is skipped when the activity is gone or finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtil.showShortToast(getContext(), "再按一次后退键退出程序");
                }
                exitPending = true;
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
            // Back is consumed in both cases; other keys return false so they pass on.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 启动地图下载
     */
    private void startMapDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            showErrorMessage("资源地址请求失败 轻点屏幕重试");
        } else {
            try {
                // Any file already at the target path is deleted first, so the download writes
                // into a new file.
                File file = new File(MapFileUtils.getMapFilePath(url));
                if (file.exists()) {
                    FileUtils.deleteFile(MapFileUtils.getMapFilePath(url));
                }
                taskId = downloadManager.getTaskId(url);

                downloadTask = downloadManager.getTask(taskId);
                // If the manager already holds a task for this URL with status 4, 1 or 2, that
                // task is kept and no second download starts.
                if (isDownloadActive()) {
                    return;
                }

                progressText.setVisibility(View.VISIBLE);
                downloadTask = downloadManager.startDownload(taskId, "map_download_task", url, MapFileUtils.getMapFilePath(url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when no task is known.
     */
    private boolean isDownloadActive() {
        if (downloadTask != null) {
            int status = downloadTask.getStatus();
            return status == 4
                    || status == 1 || status == 2;
        }
        return false;
    }

    /**
     * 显示下载进度
     */
    private void showDownloadProgress(final int progress) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                progressView.setProgress(progress);
                progressText.setText("课程资源加载" + progress + "%");
            }
        });
    }

    /**
     * Resets the task's counters to zero and deletes the partial file, so a retry through a tap on
     * the root layout begins from nothing.
     */
    private void onDownloadFailed(Task task) {
        progressText.setText("课程资源加载0%");
        showErrorMessage("课程资源加载失败 轻点屏幕重试");
        task.setProgress(0);
        task.setDownloadedSize(0);
        task.setTotalSize(0);

        FileUtils.deleteFile(MapFileUtils.getMapFilePath(resourceService.getOnlineResource().preloadZip));
    }

}
