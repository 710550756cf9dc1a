package com.cyvorio.rc.commons.services;

import android.app.Activity;

import com.hyena.framework.service.BaseService;

/**
 * 播放声音
 */
public interface AudioServiceGraded extends BaseService {
    /**
     * 设置Activity对象
     */
    void setActivity(Activity activity);

    /**
     * 播放音频文件
     */
    void play(String audioUrl);

    /**
     * 播放音频文件，如果第一个链接播放失败，有备用音频文件。
     *
     * @param audioUrl     第一个链接
     * @param backAudioUrl 备用链接
     * @param localFile    是否是本地音频
     */
    void playWithFallback(String audioUrl, String backAudioUrl, boolean localFile);

    /**
     * 暂停播放音频
     */
    void pause();

    /**
     * 恢复播放音频
     */
    void resume();
}
