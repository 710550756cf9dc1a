package com.cyvorio.base.service.log.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyena.framework.database.BaseTable;

/**
 * Client log rows written by the log service; a row is the ContentValues of its columns.
 */
public class LogTable extends BaseTable {
    public static final String TABLE_NAME = "LOG_TABLE";
    private final SQLiteOpenHelper openHelper;

    public LogTable(SQLiteOpenHelper sqLiteOpenHelper) {
        super(TABLE_NAME, sqLiteOpenHelper);
        openHelper = sqLiteOpenHelper;
    }

    @Override
    public ContentValues a(Object obj) {
        return (ContentValues) obj;
    }

    @Override
    public Object a(Cursor c) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, values);
        return values;
    }

    @Override
    public String a() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id integer primary key ,"
                + "tag varchar,content varchar,time long,platform varchar,product varchar,"
                + "channel varchar,debug_mode varchar)";
    }

    /**
     * Adds one row and returns its row id (-1 on failure).
     */
    public long insertRow(ContentValues values) {
        return openHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }
}
