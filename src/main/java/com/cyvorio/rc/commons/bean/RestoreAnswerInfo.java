/*
 * Restores a saved answer from JSON: question ID, answer text, redo answer ID, time cost,
 * correctness, score, state and done flag. Sub-answers are parsed recursively into the same type.
 */
package com.cyvorio.rc.commons.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestoreAnswerInfo
{

	public RestoreAnswerInfo()
	{
		
	}
	public RestoreAnswerInfo(JSONObject json)
	{
		questionId = json.optString("questionId");
		answer = json.optString("answer");
		redoAnswerId =
				json.optString("redoAnswerId");
		// The fallback is the field's current value, still 0 at this point.
		cost = json.optLong("cost", cost);
		// Only the integer 1 counts as right.
		isRight = json.optInt("isRight") == 1;

		correctScore = json.optInt("correctScore", 0);
		// 如果有子题信息
		if (json.has("subAnswerInfoList")){
			// Each sub-answer entry becomes a RestoreAnswerInfo, so sub-answers can nest further.
			parseSubAnswers(json);
		}

		questionState = json.optInt("questionState",0);

		isDone = json.optBoolean("isDone",false);
	}

	/**
	 * 试题id
	 */
	public String questionId;

	/**
	 * 学生答案
	 */
	public String answer;

	/**
	 * 重做答案id
	 */
	public String redoAnswerId;

	/**
	 * 用时
	 */
	public long cost;

	/**
	 * 是否正确
	 */
	public boolean isRight = false;

	/**
	 * 做题正确的得分
	 */
	public int correctScore;

	/**
	 * 子题状态
	 */
	public int questionState;
	/**
	 * 子题done 状态
	 */
	public boolean isDone;


	/**
	 * 子题的信息列表
	 */
	public List<RestoreAnswerInfo> subAnswers;

	private void parseSubAnswers(JSONObject reader) {
		try {
			// If the value is not an array, the catch leaves subAnswers null; if a later entry
			// fails, the list keeps the entries already added.
			JSONArray subs = reader.getJSONArray("subAnswerInfoList");
			if (null!=subs) {
				subAnswers = new ArrayList<RestoreAnswerInfo>();
				for (int i = 0; i < subs.length(); i++) {
					JSONObject jo = subs.getJSONObject(i);
					RestoreAnswerInfo bi = new RestoreAnswerInfo(jo);
					subAnswers.add(bi);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
}
