/*
 * Maps ClassInfoItem objects to rows of HOME_CLASS_TABLE and back. The a(Object) and a(Cursor)
 * overrides route to toContentValues and fromCursor, so both directions share one column list. The
 * a() override builds the create statement. The upgrade override handles columns introduced at
 * schema versions 2 and 3.
 */
package com.cyvorio.rc.commons.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyena.framework.database.BaseTable;
import com.cyvorio.rc.commons.database.bean.ClassInfoItem;

/**
 * 班级信息
 */
public class ClassInfoTable extends BaseTable {

    @Override
    public ContentValues a(Object obj) {
        // The cast is unchecked, so any object other than a ClassInfoItem throws
        // ClassCastException.
        return toContentValues((ClassInfoItem) obj);
    }

    @Override
    public Object a(Cursor c) {
        return fromCursor(c);
    }

    public ClassInfoTable(SQLiteOpenHelper sqLiteOpenHelper) {
        // Same table name as the one written into the create statement below.
        super("HOME_CLASS_TABLE", sqLiteOpenHelper);
    }

    @Override
    public String a() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("HOME_CLASS_TABLE");
        builder.append("(");
        // _id is the only key and nothing is unique on classid, so writing the same class twice as
        // new rows stores two rows.
        builder.append("_id integer primary key ,");
        builder.append("classid varchar,");
        builder.append("classcode varchar,");
        builder.append("teachername varchar,");
        builder.append("classname varchar,");
        builder.append("headphoto varchar,");
        builder.append("studentCount integer,");
        builder.append("has_new_block integer,");
        // enable_classpk holds ClassInfoItem.showClassPk, not a field with a similar name.
        builder.append("enable_classpk integer,");
        builder.append("schoolname varchar,");
        // SQLite gives the type name long NUMERIC affinity, so integer times still store as
        // integers.
        builder.append("createtime long,");
        builder.append("is_block_switch varchar,");
        builder.append("president varchar,");
        builder.append("is_president varchar)");
        return builder.toString();
    }

    @Override
    public void a(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base step runs first. The version blocks are separate ifs, not else-if, so a version
        // 1 database goes through both, version 2 only the second, and version 3 or later neither.
        super.a(db, oldVersion, newVersion);
        if (oldVersion < 2) {
            a(db, "headphoto", "varchar");
            a(db, "schoolname", "varchar");
            a(db, "createtime", "long");
            a(db, "is_block_switch", "varchar");
            a(db, "is_president", "varchar");
        }
        if (oldVersion < 3) {
            a(db, "studentCount", "integer");
            a(db, "president", "varchar");
            a(db, "has_new_block", "integer");
            a(db, "enable_classpk", "integer");
        }
    }

    public ClassInfoItem fromCursor(Cursor c) {
        ClassInfoItem item = new ClassInfoItem();
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
        // cursor must include every column read here.
        item.classId = c.getString(c.getColumnIndexOrThrow("classid"));
        item.className = c.getString(c.getColumnIndexOrThrow("classname"));
        item.classCode = c.getString(c.getColumnIndexOrThrow("classcode"));
        item.teacherName = c.getString(c.getColumnIndexOrThrow("teachername"));
        item.headPhoto = c.getString(c.getColumnIndexOrThrow("headphoto"));
        item.studentCount = c.getInt(c.getColumnIndexOrThrow("studentCount"));
        item.schoolName = c.getString(c.getColumnIndexOrThrow("schoolname"));
        item.createTime = c.getLong(c.getColumnIndexOrThrow("createtime"));
        item.isBlockSwitch = c.getString(c.getColumnIndexOrThrow("is_block_switch"));
        item.isPresident = c.getString(c.getColumnIndexOrThrow("is_president"));
        item.president = c.getString(c.getColumnIndexOrThrow("president"));
        item.hasNewBlock = c.getInt(c.getColumnIndexOrThrow("has_new_block"));
        // showClassPk is read back from enable_classpk. pkAddTime has no column, so it stays 0 on
        // items loaded from the table.
        item.showClassPk = c.getInt(c.getColumnIndexOrThrow("enable_classpk"));
        return item;
    }

    public ContentValues toContentValues(ClassInfoItem item) {
        ContentValues values = new ContentValues();
        // Writes the same thirteen columns that fromCursor reads. _id is left out, so SQLite
        // assigns it when the row is inserted.
        values.put("classid", item.classId);
        values.put("classname", item.className);
        values.put("classcode", item.classCode);
        values.put("teachername", item.teacherName);
        values.put("headphoto", item.headPhoto);
        values.put("studentCount", item.studentCount);
        values.put("schoolname", item.schoolName);
        values.put("createtime", item.createTime);
        values.put("is_block_switch", item.isBlockSwitch);
        values.put("is_president", item.isPresident);
        values.put("president", item.president);
        values.put("has_new_block", item.hasNewBlock);
        values.put("enable_classpk", item.showClassPk);
        return values;
    }

}
