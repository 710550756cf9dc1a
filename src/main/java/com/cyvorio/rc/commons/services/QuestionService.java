/*
 * Service contract that reports the question count, the current question index and two integer
 * state values.
 */
package com.cyvorio.rc.commons.services;

import com.hyena.framework.service.BaseService;

public interface QuestionService extends BaseService {

    /**
     * 获取题目数量
     */
    int getQuestionCount();

    /**
     * 获取当前题目索引
     */
    int getCurrentQuestion();

    int getQuestionState();

    /**
     * 获取题目状态
     */
    int getQuestionStatus();
}
