package com.cyvorio.rc.commons.player.question.homework;

import android.view.View;

import com.cyvorio.rc.commons.bean.QuestionInfo;

/**
 * 作业对外接口
 *
 */
public interface IHWQuestionView {
    /**
     * 填充数据
     */
    void bindData(View questionView, QuestionInfo info , String stat);

}
