package com.cyvorio.rc.commons.services.video;

import com.hyena.framework.service.BaseService;

/**
 * 双通道音频播放服务（注册名 "srv_multi_video_play"）：主通道播放视频原声并汇报进度，
 * 副通道播放录音。usePrimary 选择通道。
 */
public interface MultiAudioPlayService extends BaseService {

    void setOnProcessUpdateListener(OnProcessUpdateListener onProcessUpdateListener);

    /** 载入音频；主通道要求 key 非空 */
    void prepare(String key, String audioPath, boolean usePrimary);

    /** 播放已载入的音频 */
    void play(String key, String audioPath, boolean usePrimary);

    /** 暂停两个通道，并以状态 2 汇报当前位置 */
    void pause();

    void setVolume(float left, float right, boolean usePrimary);

    /** 从 startTime 开始，主通道播到 endTime（毫秒）为止 */
    void setPlayRange(int startTime, int endTime, boolean usePrimary);

    interface OnProcessUpdateListener {
        /**
         * @param position 主通道当前位置（毫秒）
         * @param state    1 播放中，2 已暂停
         */
        void onProcessUpdate(int position, int state);
    }
}
