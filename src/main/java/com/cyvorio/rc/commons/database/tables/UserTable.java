/*
 * Maps UserItem objects to rows of HOME_USER_TABLE and back, and handles the GRADE column for
 * databases older than schema version 4. findByToken returns the first row whose token matches, or
 * null. PASSWORD is written to the table but is not read back by fromCursor.
 */
package com.cyvorio.rc.commons.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyena.framework.database.BaseTable;
import com.cyvorio.rc.commons.database.bean.UserItem;

import java.util.List;

/**
 * 用户信息
 */
public class UserTable extends BaseTable {

    @Override
    public ContentValues a(Object obj) {
        // The cast is unchecked, so any object other than a UserItem throws ClassCastException.
        return toContentValues((UserItem) obj);
    }

    @Override
    public Object a(Cursor c) {
        return fromCursor(c);
    }

    public UserTable(SQLiteOpenHelper sqLiteOpenHelper) {
        super("HOME_USER_TABLE", sqLiteOpenHelper);
    }

    @Override
    public String a() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("HOME_USER_TABLE");
        builder.append("(");
        // _id is the only key and nothing is unique on USERID or TOKEN, so several rows may share
        // a token; findByToken then takes the first.
        builder.append("_id integer primary key ,");
        builder.append("USERID varchar,");
        builder.append("LOGINNAME varchar,");
        builder.append("STUDENTID varchar,");
        builder.append("INTEGRAL integer,");
        builder.append("TOKEN varchar,");
        builder.append("USERNAME varchar,");
        builder.append("SCHOOL varchar,");
        builder.append("HEADPHOTO varchar,");
        builder.append("PASSWORD varchar,");
        builder.append("BIRTHDAY varchar,");
        builder.append("SEX varchar,");
        builder.append("GRADE integer)");
        return builder.toString();
    }
    
    @Override
	public void a(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The base upgrade step runs before the GRADE step.
		super.a(db, oldVersion, newVersion) ;
		
		// Only databases older than version 4 go through the GRADE step; the create statement
		// already lists GRADE for new tables.
		if(oldVersion < 4){
			a(db, "GRADE", "integer") ;
		}
	}

    public UserItem fromCursor(Cursor c) {
        String USERID = c.getString(c.getColumnIndexOrThrow("USERID"));
        String STUDENTID = c.getString(c.getColumnIndexOrThrow("STUDENTID"));
        String USERNAME = c.getString(c.getColumnIndexOrThrow("USERNAME"));
        String LOGINNAME = c.getString(c.getColumnIndexOrThrow("LOGINNAME"));
        String SCHOOL = c.getString(c.getColumnIndexOrThrow("SCHOOL"));
        String TOKEN = c.getString(c.getColumnIndexOrThrow("TOKEN"));
        String HEADPHOTO = c.getString(c.getColumnIndexOrThrow("HEADPHOTO"));
        // BIRTHDAY alone uses getColumnIndex, which returns -1 rather than throwing when the
        // column is absent; every other column throws IllegalArgumentException instead.
        String BIRTHDAY = c.getString(c.getColumnIndex("BIRTHDAY"));
        String SEX = c.getString(c.getColumnIndexOrThrow("SEX"));
        int INTEGRAL = c.getInt(c.getColumnIndexOrThrow("INTEGRAL"));
        int GRADE = c.getInt(c.getColumnIndexOrThrow("GRADE"));
        // Eleven columns are copied; PASSWORD is not, so loaded items do not carry it.
        UserItem item = new UserItem() ;
        item.userId = USERID ;
        item.studentId =STUDENTID ;
        item.loginName = LOGINNAME ;
        item.userName = USERNAME ;
        item.school = SCHOOL ;
        item.token = TOKEN ;
        item.headPhoto = HEADPHOTO ;
        item.birthday = BIRTHDAY ;
        item.sex = SEX ;
        item.integral = INTEGRAL ;
        item.grade = GRADE ;
        return item;
    }

    public ContentValues toContentValues(UserItem item) {
        ContentValues values = new ContentValues();
        // Writes twelve columns, one more than fromCursor reads (PASSWORD).
        values.put("USERID", item.userId);
        values.put("STUDENTID", item.studentId);
        values.put("LOGINNAME", item.loginName);
        values.put("USERNAME", item.userName);
        values.put("SCHOOL", item.school);
        values.put("PASSWORD", item.password);
        values.put("TOKEN", item.token);
        values.put("HEADPHOTO", item.headPhoto);
        values.put("BIRTHDAY", item.birthday);
        values.put("SEX", item.sex);
        values.put("INTEGRAL", item.integral);
        values.put("GRADE", item.grade);
        return values;
    }

    /**
     * 通过token查找
     */
    public UserItem findByToken(String token) {
        // Stays null for a null token, for a null result list and for an empty result list.
        UserItem item = null;
        if (token != null) {
            // The lowercase token in the selection still matches the TOKEN column, since SQLite
            // column names are case-insensitive.
            List<UserItem> arrayList = a("token = ?", new String[]{token}, null);
            if(arrayList != null && arrayList.size() > 0) {
                // When several rows share the token, only the first one returned is used.
                item = arrayList.get(0);
            }
        }
        return item;
    }
}
