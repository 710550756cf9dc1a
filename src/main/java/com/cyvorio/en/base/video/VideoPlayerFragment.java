/*
 * Plays one video in landscape and pauses a background audio service, which it resumes when
 * destroyed. Arguments supply the path, the title and the resume flag. onViewCreatedImpl wires the
 * bars and builds a VideoIJKPlayController over the IjkVideoView, then sets the data source and
 * may seek to a position stored in AppPreferences. Status callbacks from the controller drive a
 * Handler: states 2 and 3 start a one-second progress loop, other states stop it. State 4 saves
 * the position, and state 5 clears it, notifies the completion listener and finishes. The bars
 * hide 3 seconds after creation or after the last touch.
 */
package com.cyvorio.en.base.video;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hyena.framework.annotation.Scene;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.NetworkHelpers;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.base.video.VideoIJKPlayController;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayBufferingListener;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;
import com.cyvorio.en.R;
import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.video.VideoCacheUtil;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Subclasses can override onBuffering, onPrepared and onPlaying, which the status listener calls;
 * mVideoView and mCompleteListener are protected so that subclasses can reach them.
 */
@Scene("VideoPlayerFragment")
public class VideoPlayerFragment extends BaseUIFragment {

    /**
     * Action codes handed to OnVideoControlListener.onControlAction: play and pause come from the
     * buttons, start-track from the seek bar, view-click from touches on the video, and finish
     * from finish().
     */
    public static final int ACTION_PLAY = 0;
    public static final int ACTION_PAUSE = 1;
    public static final int ACTION_START_TRACK = 2;
    public static final int ACTION_VIEW_CLICK = 3;
    public static final int ACTION_FINISH = 4;
    /**
     * Boolean argument, default false; when true the playback position is saved and restored per
     * path.
     */
    public static final String BUNDLE_ARGS_AUTO_RECORD_SEEK = "bundle_args_auto_record_seek";
    /**
     * The full preference key is this prefix plus the path URI, so "a.mp4" maps to
     * "sp_seek_position_a.mp4" and each distinct URI string keeps its own position.
     */
    private static final String SP_SEEK_POSITION_PERFIX = "sp_seek_position_";
    public static String BUNDLE_ARGS_PATH_URI = "pathUri";
    public static String BUNDLE_ARGS_TITLE = "bundle_args_title";
    /**
     * Set only on state 5 and never reset, so a later state 4 cannot overwrite the position that
     * completion cleared to 0.
     */
    private boolean isComplete;
    private AudioServiceGraded mAudioService;
    private ImageView mBack;
    private BackListener mBackListener;
    private ViewGroup mBottom;
    protected OnPlayCompleteListener mCompleteListener;
    /**
     * Last position in milliseconds, sampled by refreshProgress and saved on state 4, so the saved
     * value can lag the real one by up to REFRESH_DELAY.
     */
    private int mCurrentPosition;
    private TextView mCurrentTime;
    private String mName;
    private String mPathUri;
    private ImageView mPlay;
    private SeekBar mSeekBar;
    private ImageView mStop;
    private TextView mTitle;
    private String mTitleStr;
    private ViewGroup mTop;
    private TextView mTotalTime;
    private OnVideoControlListener mVideoControlListener;
    private VideoPlayController mVideoPlayController;
    protected IjkVideoView mVideoView;
    private ImageView mZoom;
    /**
     * Pads minutes and seconds to two digits for timeTransform.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("00");
    /**
     * When true, onDestroyImpl switches the activity back to portrait.
     */
    private boolean mIsNeedRecovery = true;
    /**
     * When false, onKeyDown swallows the hardware back key.
     */
    private boolean mEnableBackKey = true;
    private boolean mEnableFullScreen = false;
    private boolean mEnableAutoRecordSeek = false;
    private boolean mEnableCacheProxy = false;

    /**
     * Forces landscape, fetches the audio service by its service name and pauses it; onDestroyImpl
     * later resumes it.
     */
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setDisableTouch();
        setSlideable(true);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mAudioService = (AudioServiceGraded) getActivity().getSystemService("srv_bg_audio_graded");
        mAudioService.pause();
    }

    /**
     * Without arguments mPathUri stays null, so onViewCreatedImpl reports a path error and
     * finishes.
     */
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mPathUri = getArguments().getString(BUNDLE_ARGS_PATH_URI);
            mTitleStr = getArguments().getString(BUNDLE_ARGS_TITLE);
            mEnableAutoRecordSeek = getArguments().getBoolean(BUNDLE_ARGS_AUTO_RECORD_SEEK, false);
        }
        return View.inflate(getActivity(), R.layout.en_layout_video_player_m, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (mEnableFullScreen) {
            enableFulllScreen(true, view);
        }
        // A null or empty path skips all view wiring and leaves the controller null; later
        // lifecycle methods null-check the controller for this reason.
        if (!TextUtils.isEmpty(mPathUri)) {
            mTop = (ViewGroup) view.findViewById(R.id.top);
            mBack = (ImageView) view.findViewById(R.id.video_back);
            mBack.setOnClickListener(mClickListener);
            mTitle = (TextView) view.findViewById(R.id.tv_blockade_content_row_title);
            mBottom = (ViewGroup) view.findViewById(R.id.bottom);
            mBottom.setOnClickListener(mClickListener);
            mPlay = (ImageView) view.findViewById(R.id.play);
            mPlay.setOnClickListener(mClickListener);
            mStop = (ImageView) view.findViewById(R.id.pause);
            mStop.setOnClickListener(mClickListener);
            mCurrentTime = (TextView) view.findViewById(R.id.time_current);
            mTotalTime = (TextView) view.findViewById(R.id.time_total);
            mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
            mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
            // Sets the track to 3dp through reflection on the ProgressBar height fields, because
            // SeekBar offers no public setter for them.
            setSeekBarHeight(UIUtils.dip2px(3));
            mZoom = (ImageView) view.findViewById(R.id.zoom);
            mZoom.setOnClickListener(mClickListener);
            mZoom.setVisibility(View.GONE);
            // These casts assume that both bars sit in a RelativeLayout; both are forced to a
            // height of 50dp.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mTop.getLayoutParams();
            param.height = UIUtils.dip2px(50);
            mTop.setLayoutParams(param);
            param = (RelativeLayout.LayoutParams) mBottom.getLayoutParams();
            param.height = UIUtils.dip2px(50);
            mBottom.setLayoutParams(param);
            mVideoView = (IjkVideoView) view.findViewById(R.id.bvv_video_player_view);
            mVideoView.setRender(2);
            mVideoPlayController = new VideoIJKPlayController(mVideoView);
            mVideoPlayController.setPlayStatusChangeListener(mPlayStatusChangeListener);
            mVideoPlayController.setPlayBufferingListener(mPlayBufferingListener);
            mVideoPlayController.setPlayErrorListener(mPlayErrorListener);
            // Each touch shows the bars, reports ACTION_VIEW_CLICK and restarts the hide timer.
            // Pending MSG_HIDDEN messages are removed first so only the latest touch counts.
            // Returning false leaves the event unconsumed.
            mVideoView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showBars();
                    if (mVideoControlListener != null) {
                        mVideoControlListener.onControlAction(ACTION_VIEW_CLICK);
                    }
                    mHandler.removeMessages(MSG_HIDDEN);
                    mHandler.sendEmptyMessageDelayed(MSG_HIDDEN, 3000);
                    return false;
                }
            });
            // This listener sits on the view itself, apart from the controller's error listener
            // that is set above.
            mVideoView.setOnErrorListener(onErrorListener);
            // With the cache proxy enabled and an empty proxy URL, the original path is used.
            // setEnableCacheProxy() and setEnableFullScreen() only take effect if called before
            // the view is created.
            if (mEnableCacheProxy) {
                String proxyUri = VideoCacheUtil.getProxyUrl(mPathUri);
                if (!TextUtils.isEmpty(proxyUri)) {
                    mVideoPlayController.setDataSource(proxyUri);
                } else {
                    mVideoPlayController.setDataSource(mPathUri);
                }
            } else {
                mVideoPlayController.setDataSource(mPathUri);
            }
            // A stored 0 means no saved position; for example, a stored 95000 seeks to 95 seconds
            // and shows a toast with the formatted time.
            if (mEnableAutoRecordSeek) {
                int lastSeekPosition = AppPreferences.getIntValue(SP_SEEK_POSITION_PERFIX + mPathUri, 0);
                if (lastSeekPosition != 0) {
                    mVideoPlayController.seekTo(lastSeekPosition);
                    ToastUtil.showShortToast(getContext(), "恢复到您上次观看的位置" + DateUtil.formatDuration(lastSeekPosition));
                }
            }
            if (!TextUtils.isEmpty(mTitleStr)) {
                mTitle.setText(mTitleStr);
            }
            // First hide of the bars, 3 seconds after the view is set up.
            mHandler.sendEmptyMessageDelayed(MSG_HIDDEN, 3000);
        } else {
            ToastUtil.showLongToast(getActivity(), "播放路径错误!!!");
            finish();
        }
    }

    private void showBars() {
        mTop.setVisibility(View.VISIBLE);
        mBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Empty hooks for subclasses, called from the status listener before the refresh loop starts
     * or stops.
     */
    protected void onBuffering() {

    }

    protected void onPrepared() {

    }

    protected void onPlaying() {

    }

    /**
     * Buffering progress is ignored.
     */
    private PlayBufferingListener mPlayBufferingListener = new PlayBufferingListener() {
        @Override
        public void onBufferingUpdate(float cache) {
        }
    };

    /**
     * Every state, known or not, first refreshes the play and pause buttons; the switch then
     * decides whether the progress loop runs.
     */
    private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChanged(int playState) {
            LogUtil.d("yangzc", "onPlayStatusChange : " + playState);
            notifyPlayStatusChange();
            switch (playState) {
                case 0:
                    stopRefresh();
                    break;
                case 1:
                    onBuffering();
                    stopRefresh();
                    break;
                case 2:
                    onPrepared();
                    startRefresh();
                    break;
                case 3:
                    onPlaying();
                    startRefresh();
                    break;
                case 4:
                    stopRefresh();
                    // Saves the last sampled position unless playback already completed, so the
                    // next open can resume from there.
                    if (mEnableAutoRecordSeek && !isComplete) {
                        AppPreferences.setIntValue(SP_SEEK_POSITION_PERFIX + mPathUri, mCurrentPosition);
                    }
                    break;
                // Completion: clears the saved position so the next open starts from the
                // beginning, then notifies the listener.
                case 5:
                    isComplete = true;
                    stopRefresh();
                    if (mEnableAutoRecordSeek) {
                        AppPreferences.setIntValue(SP_SEEK_POSITION_PERFIX + mPathUri, 0);
                    }
                    if (mCompleteListener != null) {
                        mCompleteListener.onPlayComplete();
                    }
                    // Posted instead of called inline, so finish, which stops the controller, runs
                    // after this callback has returned.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Forwards controller errors to onErrorImpl.
     */
    private PlayErrorListener mPlayErrorListener = new PlayErrorListener() {
        @Override
        public void onPlayError(int what, int extra) {
            onErrorImpl(what, extra);
        }
    };

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    /**
     * Stops playback and reports ACTION_FINISH before closing. The null check covers the
     * empty-path case, where no controller exists.
     */
    @Override
    public void finish() {
        if (mVideoPlayController != null) {
            mVideoPlayController.stop();
        }
        if (mVideoControlListener != null) {
            mVideoControlListener.onControlAction(ACTION_FINISH);
        }
        super.finish();
    }


    /**
     * Starts or resumes playback each time the fragment resumes.
     */
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (mVideoPlayController != null) {
            mVideoPlayController.start();
        }
    }

    /**
     * <p>实现 Fragment 暂停功能。</p>
     */
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (mVideoPlayController != null) {
            mVideoPlayController.pause();
        }
    }

    /**
     * <p>实现 Fragment 销毁功能。</p>
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Skipped when setIsNeedRecovery(false), so the caller's orientation is left as set.
        if (mIsNeedRecovery) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Resumes the background audio that onCreateImpl paused, passing this class name to the
        // service.
        mAudioService.play(VideoPlayerFragment.class.getName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the back key does nothing while mEnableBackKey
        // is false.
        if (keyCode == KeyEvent.KEYCODE_BACK && !mEnableBackKey) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setBackListener(BackListener listener) {
        mBackListener = listener;
    }

    /**
     * Runs on the UI thread. It clears any saved position so a failing video does not resume at
     * the same spot. Its toast depends on whether the network is reachable, and it then syncs the
     * buttons.
     */
    private void onErrorImpl(int what, int extra) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEnableAutoRecordSeek) {
                    AppPreferences.setIntValue(SP_SEEK_POSITION_PERFIX + mPathUri, 0);
                }
                if (NetworkHelpers.isNetworkAvailable(getActivity())) {
                    ToastUtil.showLongToast(getActivity(), "播放错误");
                } else {
                    ToastUtil.showLongToast(getActivity(), "请检查网络环境");
                }
                notifyPlayStatusChange();
            }
        });
    }

    /**
     * Reads isPlaying from the view on the UI thread, so exactly one of play and pause is visible.
     */
    private void notifyPlayStatusChange() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlay.setVisibility(mVideoView.isPlaying() ? View.GONE : View.VISIBLE);
                mStop.setVisibility(mVideoView.isPlaying() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Sends MSG_REFRESH at once; handleMessage then reschedules it every REFRESH_DELAY until
     * stopRefresh removes it.
     */
    private void startRefresh() {
        mHandler.obtainMessage(MSG_REFRESH).sendToTarget();
    }

    /**
     * Removing all pending MSG_REFRESH messages ends the loop.
     */
    private void stopRefresh() {
        mHandler.removeMessages(MSG_REFRESH);
    }

    /**
     * The seek bar max is the duration in milliseconds, so progress and the seekTo in
     * onStopTrackingTouch share one unit.
     */
    private void refreshProgress() {
        if (mVideoView != null) {
            mCurrentPosition = mVideoView.getCurrentPosition();
            mCurrentTime.setText(timeTransform(mVideoView.getCurrentPosition()));
            mTotalTime.setText(timeTransform(mVideoView.getDuration()));
            mSeekBar.setMax(mVideoView.getDuration());
            mSeekBar.setProgress(mVideoView.getCurrentPosition());
            notifyPlayStatusChange();
        }
    }

    /**
     * When the view is still attached (it has a window token), shows a dialog whose single button
     * dismisses it and finishes; when detached, only a toast. Returning true marks the error as
     * handled.
     */
    private IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (mVideoView.getWindowToken() != null) {
                CommonDialogUtils.createMessageDialog(getContext(), "", "确定", "", "视频为空，请联系老师！", new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dlg, int btn) {
                        if (dlg.isShown()) {
                            dlg.dismiss();
                        }
                        finish();
                    }
                }).show(VideoPlayerFragment.this);
            } else {
                ToastUtil.showLongToast(getContext(), "视频为空，请联系老师！");
            }
            return true;
        }
    };

    public void setIsNeedRecovery(boolean isNeedRecovery) {
        mIsNeedRecovery = isNeedRecovery;
    }

    public void setEnableBackKey(boolean enableBackKey) {
        mEnableBackKey = enableBackKey;
    }

    /**
     * Read only in onViewCreatedImpl.
     */
    public void setEnableFullScreen(boolean enableFullScreen) {
        mEnableFullScreen = enableFullScreen;
    }

    public void setEnableCacheProxy(boolean mEnableCacheProxy) {
        this.mEnableCacheProxy = mEnableCacheProxy;
    }

    /**
     * Example: 125400 ms gives 125 seconds, so sec 5 and min 2, which is "02:05". Minutes do not
     * roll into hours: 3725000 ms gives "62:05".
     */
    private String timeTransform(int mis) {
        int second = mis / 1000;
        int sec = second % 60;
        int min = second / 60;
        return mDecimalFormat.format(min) + ":" + mDecimalFormat.format(sec);
    }

    /**
     * Writes the same value into both mMaxHeight and mMinHeight, so the track height is fixed;
     * IllegalAccessException is ignored and the bar keeps its height.
     */
    private void setSeekBarHeight(int heightValue) {
        Field field = getDeclaredField(mSeekBar, "mMaxHeight");
        try {
            field.setAccessible(true);
            field.setInt(mSeekBar, heightValue);

            field = getDeclaredField(mSeekBar, "mMinHeight");
            field.setAccessible(true);
            field.setInt(mSeekBar, heightValue);
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Walks from the runtime class up to, but not including, Object, and returns the first
     * declared field with that name, so private superclass fields are found; returns null when
     * there is none.
     */
    private static Field getDeclaredField(
            Object object, String fieldName) {
        Field field = null;

        Class<?> clazz = object.getClass();

        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                field = clazz.getDeclaredField(fieldName);
                return field;
            } catch (Exception e) {
            }
        }

        return null;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final int i = v.getId();
            // With a BackListener, pauses if playing and hands control to the listener, keeping
            // the fragment open; without one it finishes.
            if (i == R.id.video_back) {
                if (mBackListener != null) {
                    if (mVideoPlayController.isPlaying()) {
                        mPlay.setVisibility(View.VISIBLE);
                        mStop.setVisibility(View.GONE);
                        mVideoPlayController.pause();
                    }
                    mBackListener.onBack();
                } else {
                    finish();
                }
            } else if (i == R.id.play) {
                // Play only acts when paused, so ACTION_PLAY fires only on a real state change.
                if (!mVideoPlayController.isPlaying()) {
                    mPlay.setVisibility(View.GONE);
                    mStop.setVisibility(View.VISIBLE);
                    mVideoPlayController.start();
                    if (mVideoControlListener != null) {
                        mVideoControlListener.onControlAction(ACTION_PLAY);
                    }
                }
            } else if (i == R.id.pause) {
                if (mVideoPlayController.isPlaying()) {
                    mPlay.setVisibility(View.VISIBLE);
                    mStop.setVisibility(View.GONE);
                    mVideoPlayController.pause();
                }
                // Unlike play, ACTION_PAUSE is reported even when playback was already paused.
                if (mVideoControlListener != null) {
                    mVideoControlListener.onControlAction(ACTION_PAUSE);
                }
            }
        }
    };

    /**
     * Same as the play button, but reports no ACTION_PLAY.
     */
    public void restart() {
        if (!mVideoPlayController.isPlaying()) {
            mPlay.setVisibility(View.GONE);
            mStop.setVisibility(View.VISIBLE);
            mVideoPlayController.start();
        }
    }

    /**
     * Seeking happens only when the thumb is released; onProgressChanged does nothing, so dragging
     * does not seek and refreshProgress keeps moving the thumb meanwhile.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mVideoControlListener != null) {
                mVideoControlListener.onControlAction(ACTION_START_TRACK);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mVideoView != null) {
                mVideoView.seekTo(seekBar.getProgress());
            }
        }
    };
    /**
     * Progress refresh interval in milliseconds.
     */
    private static final int REFRESH_DELAY = 1000;
    private static final int MSG_REFRESH = 1;
    private static final int MSG_HIDDEN = 2;

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that creates
     * the fragment; MSG_REFRESH reschedules itself and MSG_HIDDEN hides both bars.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshProgress();
                    sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_DELAY);
                    break;
                case MSG_HIDDEN:
                    mTop.setVisibility(View.GONE);
                    mBottom.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Below API 11 toggles the window flags FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS. From API 11
     * it sets the system UI visibility on the given view, here the fragment's root view. It is
     * only called with true.
     */
    @TargetApi(11)
    private void enableFulllScreen(boolean enablefullscreen, @NonNull View decorView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (enablefullscreen) {
                WindowManager.LayoutParams attrs = getActivity().getWindow()
                        .getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow()
                        .getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            int newvis = View.SYSTEM_UI_FLAG_VISIBLE;
            if (enablefullscreen) {
                newvis = View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(newvis);
        }
    }

    /**
     * Replaces the default finish on the on-screen back button; the hardware back key goes through
     * onKeyDown instead.
     */
    public interface BackListener {
        void onBack();
    }

    /**
     * Receives the ACTION_* codes defined at the top of the class.
     */
    public interface OnVideoControlListener {
        void onControlAction(int action);
    }


    /**
     * Called on completion before finish is posted.
     */
    public interface OnPlayCompleteListener {
        void onPlayComplete();
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener completeListener) {
        mCompleteListener = completeListener;
    }

    public void setOnVideoControlListener(OnVideoControlListener controlListener) {
        mVideoControlListener = controlListener;
    }
}
