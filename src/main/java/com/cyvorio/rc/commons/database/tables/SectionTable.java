/*
 * Maps SectionItem objects to rows of TRACK_TABLE, a name that differs from the class name. Each
 * row stores a course id, section id, user id, path, position and last listen time.
 * CyvorioDataBase runs the create statement on upgrades to version 6 or later.
 */
package com.cyvorio.rc.commons.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyena.framework.database.BaseTable;
import com.cyvorio.rc.commons.database.bean.SectionItem;

/**
 * 听课程音频
 */
public class SectionTable extends BaseTable {

    @Override
    public ContentValues a(Object obj) {
        // The cast is unchecked, so any object other than a SectionItem throws ClassCastException.
        return toContentValues((SectionItem) obj);
    }

    @Override
    public Object a(Cursor c) {
        return fromCursor(c);
    }

    public SectionTable(SQLiteOpenHelper sqLiteOpenHelper) {
        super("TRACK_TABLE", sqLiteOpenHelper);
    }

    @Override
    public String a() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("TRACK_TABLE");
        builder.append("(");
        builder.append("_id integer primary key ,");
        builder.append("SECTION_ID varchar,");
        builder.append("USER_ID varchar,");
        builder.append("COURSE_ID varchar,");
        builder.append("PATH varchar,");
        // Both time and position columns are declared integer and read with getLong, so 64-bit
        // values fit.
        builder.append("LAST_LISEN_TIME integer,");
        builder.append("POSITION integer)");
        return builder.toString();
    }

    public SectionItem fromCursor(Cursor c) {
        // Reads five of the six data columns. USER_ID is written by toContentValues but not passed
        // to the constructor, which takes course id, section id, path, position and last listen
        // time in that order.
        String COURSE_ID = c.getString(c.getColumnIndexOrThrow("COURSE_ID"));
        String SECTION_ID = c.getString(c.getColumnIndexOrThrow("SECTION_ID"));
        String PATH = c.getString(c.getColumnIndexOrThrow("PATH"));
        long POSITION = c.getLong(c.getColumnIndexOrThrow("POSITION"));
        long LAST_LISEN_TIME = c.getLong(c.getColumnIndexOrThrow("LAST_LISEN_TIME"));
        return new SectionItem(COURSE_ID,SECTION_ID,PATH,POSITION,LAST_LISEN_TIME);
    }

    public ContentValues toContentValues(SectionItem item) {
        ContentValues values = new ContentValues();
        values.put("COURSE_ID", item.courseId);
        values.put("SECTION_ID", item.sectionId);
        values.put("PATH", item.path);
        values.put("POSITION", item.position);
        values.put("LAST_LISEN_TIME", item.lastListenTime);
        // Order inside ContentValues does not matter. _id is left for SQLite to assign.
        values.put("USER_ID", item.userId);
        return values;
    }
}
