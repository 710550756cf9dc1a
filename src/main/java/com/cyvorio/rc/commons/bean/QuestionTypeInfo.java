/*
 * Holds a question type label as text and its question count, read from JSON; a null object leaves
 * both at their defaults.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

import org.json.JSONObject;

//多个试题类型信息
public class QuestionTypeInfo implements Serializable
{

	/**
	 * 题型
	 */
	public String questionType;
	
	
	/**
	 * 题目数量
	 */
	public int questionNum;
	
	
	public QuestionTypeInfo(JSONObject obj)
	{
		if(obj == null) return;
		
		questionType = obj.optString("questionType");
		questionNum = obj.optInt("questionNum");
	}
	
	
}
