/*
 * Parses the stage data of a stepwise problem-solving question from one JSON object into counters,
 * a list of stage strings and a map of StepQuestionInfo entries keyed by step index. QuestionInfo
 * builds one from its own JSON when questionType is 10. Fields are read in order, and a failure
 * partway stops parsing while keeping what was already set.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解题闯关题目
 */
public class ProblemSolvingInfo implements Serializable {

	/**
	 * 路线数
	 */
	public int routeCount;
	
	
	/**
	 * 闯关信息
	 */
	public List<String> stageInfo = new ArrayList<String>();
	
	/**
	 * 首题编号
	 */
	public int headQuestionNo;
	
	/**
	 * 最大答对阶段
	 */
	public int maxRightStage;
	
	/**
	 * 重做答案id
	 */
	public String redoAnswerId;

	/**
	 * 分步题目信息
	 */
	public HashMap<Integer, StepQuestionInfo> stepQuestions = new HashMap<Integer, StepQuestionInfo>();


	public ProblemSolvingInfo(JSONObject obj) {
		if (obj == null) {
			return;
		}
		try {
			routeCount = obj.optInt("routeCnt");
			headQuestionNo = obj.optInt("headQuestionNo");
			maxRightStage = obj.optInt("maxRightStage");
			redoAnswerId = obj.optString("redoAnswerID");
			// If stageInfo is absent, optJSONArray gives null, the length call throws and the
			// catch ends parsing here, so both collections stay empty.
			JSONArray stageInfoArray = obj.optJSONArray("stageInfo");
			for (int i = 0; i < stageInfoArray.length(); i++) {
				stageInfo.add(stageInfoArray.getString(i));
			}
			JSONArray stepQuestionList = obj.optJSONArray("stepQuestionList");
			for (int i = 0; i < stepQuestionList.length(); i++) {
				StepQuestionInfo info = new StepQuestionInfo(stepQuestionList.getJSONObject(i));
				// A later entry with the same stepIndex replaces the earlier one.
				stepQuestions.put(info.stepIndex, info);
			}
		} catch (Throwable e) {
			// 解析失败时保留已解析的部分
		}

	}

}
