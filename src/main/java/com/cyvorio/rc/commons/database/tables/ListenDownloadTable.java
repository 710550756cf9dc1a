/*
 * Maps ListenDownloadItem objects to LISTEN_DOWNLOAD_TABLE rows and back. Each row holds section
 * and course ids and names, a section number, duration, audio and image URLs, a local path, a user
 * id and a status code. The table has no upgrade override of its own; CyvorioDataBase runs its
 * create statement on upgrades to version 6 or later.
 */
package com.cyvorio.rc.commons.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyena.framework.database.BaseTable;
import com.cyvorio.rc.commons.database.bean.ListenDownloadItem;

/**
 * 听课程下载
 */
public class ListenDownloadTable extends BaseTable {

    @Override
    public ContentValues a(Object obj) {
        // The cast is unchecked, so any object other than a ListenDownloadItem throws
        // ClassCastException.
        return toContentValues((ListenDownloadItem) obj);
    }

    @Override
    public Object a(Cursor c) {
        return fromCursor(c);
    }

    public ListenDownloadTable(SQLiteOpenHelper sqLiteOpenHelper) {
        // Same table name as the one written into the create statement below.
        super("LISTEN_DOWNLOAD_TABLE", sqLiteOpenHelper);
    }

    @Override
    public String a() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("LISTEN_DOWNLOAD_TABLE");
        builder.append("(");
        // _id is the only key and nothing is unique, so the same SECTIONID and USERID pair can
        // appear in several rows unless callers prevent it.
        builder.append("_id integer primary key ,");
        builder.append("SECTIONID varchar,");
        builder.append("SECTIONNAME varchar,");
        builder.append("SECTIONNUMBER integer,");
        // The type name long gets NUMERIC affinity in SQLite, so integer durations are kept as
        // integers.
        builder.append("DURATION long,");
        builder.append("COURSENAME varchar,");
        builder.append("AUDIOURL varchar,");
        builder.append("IMGURL varchar,");
        builder.append("USERID varchar,");
        builder.append("COURSEID varchar,");
        // STATUS has no constraint; any int is accepted.
        builder.append("STATUS integer,");
        builder.append("LOCALPATH varchar)");
        return builder.toString();
    }

    public ListenDownloadItem fromCursor(Cursor c) {
        // Columns are looked up by name, so their order in the create statement does not matter; a
        // missing column throws from getColumnIndexOrThrow before any item is built.
        String SECTIONNAME = c.getString(c.getColumnIndexOrThrow("SECTIONNAME"));
        String SECTIONID = c.getString(c.getColumnIndexOrThrow("SECTIONID"));
        int SECTIONNUMBER = c.getInt(c.getColumnIndexOrThrow("SECTIONNUMBER"));
        long DURATION = c.getLong(c.getColumnIndexOrThrow("DURATION"));
        String COURSENAME = c.getString(c.getColumnIndexOrThrow("COURSENAME"));
        String AUDIOURL = c.getString(c.getColumnIndexOrThrow("AUDIOURL"));
        String IMGURL = c.getString(c.getColumnIndexOrThrow("IMGURL"));
        String LOCALPATH = c.getString(c.getColumnIndexOrThrow("LOCALPATH"));
        String USERID = c.getString(c.getColumnIndexOrThrow("USERID"));
        String COURSEID = c.getString(c.getColumnIndexOrThrow("COURSEID"));
        int STATUS = c.getInt(c.getColumnIndexOrThrow("STATUS"));
        // Every data column except _id is copied, so these eleven fields survive a round trip
        // through toContentValues and back.
        ListenDownloadItem item = new ListenDownloadItem();
        item.audioUrl = AUDIOURL;
        item.sectionName = SECTIONNAME;
        item.sectionNumber = SECTIONNUMBER;
        item.duration = DURATION;
        item.courseName = COURSENAME;
        item.imgUrl = IMGURL;
        item.localPath = LOCALPATH;
        item.sectionId = SECTIONID;
        item.userId = USERID;
        item.courseId = COURSEID;
        item.status = STATUS;
        return item;
    }

    public ContentValues toContentValues(ListenDownloadItem item) {
        ContentValues values = new ContentValues();
        // Writes the same eleven columns that fromCursor reads, leaving _id for SQLite to assign.
        values.put("SECTIONID", item.sectionId);
        values.put("SECTIONNAME", item.sectionName);
        values.put("SECTIONNUMBER", item.sectionNumber);
        values.put("DURATION", item.duration);
        values.put("COURSENAME", item.courseName);
        values.put("AUDIOURL", item.audioUrl);
        values.put("IMGURL", item.imgUrl);
        values.put("LOCALPATH", item.localPath);
        values.put("USERID", item.userId);
        values.put("COURSEID", item.courseId);
        values.put("STATUS", item.status);
        return values;
    }
}
