/*
 * Serializable holder for one class record. It is filled either from a server JSON object or,
 * through ClassInfoTable, from a database row. Its public fields are read and written directly by
 * that table's cursor and ContentValues mapping.
 */
package com.cyvorio.rc.commons.database.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 班级信息
 */
public class ClassInfoItem implements Serializable{
	
	/**
	 * 班级id
	 */
	public String classId;
	
	/**
	 * 班级名称
	 */
	public String className;
	
	/**
	 * 班级code
	 */
	public String classCode;
	
	/**
	 * 老师name
	 */
	public String teacherName;
	
	/**
	 * 头像url
	 */
	public String headPhoto;
	
	/**
	 * 学生人数
	 */
	public int studentCount;
	
	/**
	 * 学校名称
	 */
	public String schoolName;
	
	/**
	 * 加入时间
	 */
	public long createTime;
	
	/**
	 * 是否开启班级PK
	 */
	public String isBlockSwitch;
	
	/**
	 * 是否院长身份
	 */
	public String isPresident;
	
	/**
	 * 院长姓名
	 */
	public String president;
	
	/**
	 * 是否有PK
	 */
	public int hasNewBlock;
	
	/**
	 * 加入pk班级的时间
	 */
	public long pkAddTime;
	
	/**
	 * 是否展示班级PK
	 */
	public int showClassPk = 1;
	
	/**
	 * Leaves every field at its default until ClassInfoTable.fromCursor or a caller fills it.
	 */
	public ClassInfoItem() {
		
	}
	
	/**
	 * A null json leaves all fields at their defaults, with showClassPk still 1.
	 */
	public ClassInfoItem(JSONObject json) {
		if (json != null) {
            // Several JSON keys differ from the field names (classID, studentNum, addTime,
            // openClassPk, hasPk). A missing key yields an empty string from optString and 0 from
            // optInt or optLong.
            classId = json.optString("classID");
            className = json.optString("className");
            classCode = json.optString("classCode");
            teacherName = json.optString("teacherName");
            headPhoto = json.optString("headPhoto");
            studentCount = json.optInt("studentNum");
            schoolName = json.optString("schoolName");
            createTime = json.optLong("addTime");
            isBlockSwitch = json.optString("openClassPk");
            isPresident = json.optString("isPresident");
            president = json.optString("president");
            hasNewBlock = json.optInt("hasPk");
            pkAddTime = json.optLong("pkAddTime");
            // The fallback of 1 matches the field initialiser, so a missing key keeps the same
            // value as the no-argument constructor.
            showClassPk = json.optInt("showClassPk", 1);
		}
	}

	/**
	 * pkAddTime and showClassPk are not part of this text.
	 */
	@Override
	public String toString() {
		return "ClassInfoItem [classId=" + classId + ", className=" + className + ", classCode=" + classCode + ", teacherName=" + teacherName + ", headPhoto=" + headPhoto + ", studentCount=" + studentCount + ", schoolName=" + schoolName + ", createTime=" + createTime + ", isBlockSwitch=" + isBlockSwitch + ", isPresident=" + isPresident + ", hasNewBlock=" + hasNewBlock + ", president=" + president + "]";
	}
	
	
}
