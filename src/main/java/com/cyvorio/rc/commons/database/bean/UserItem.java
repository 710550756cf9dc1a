/*
 * Adds the extra local-table columns as public fields to the inherited user bean; it holds no
 * logic.
 */
package com.cyvorio.rc.commons.database.bean;

/**
 * 本地用户表（HOME_USER_TABLE）的一行：英语端的用户信息加上表中多出的列。
 * grade 在表中是整数列，所以这里以 int 重新声明。
 */
public class UserItem extends com.cyvorio.en.beans.UserItem {
    public String studentId;
    public String loginName;
    public String userName;
    public String school;
    public String password;
    public int integral;
    public int grade;
}
