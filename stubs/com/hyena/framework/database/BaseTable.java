// Stand-in for the maker's framework class com.hyena.framework.database.BaseTable: one SQLite table
// of a BaseDataBaseHelper. Subclasses give its CREATE statement a() and the row mapping
// a(item) / a(cursor); the member names are those the app's tables override and call.
package com.hyena.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTable<T> {

    private final String tableName;
    private final SQLiteOpenHelper helper;

    public BaseTable(String tableName, SQLiteOpenHelper helper) {
        this.tableName = tableName;
        this.helper = helper;
    }

    public String getTableName() {
        return tableName;
    }

    /** The CREATE TABLE IF NOT EXISTS statement. */
    public abstract String a();

    /** The row values of an item. */
    public abstract ContentValues a(T item);

    /** The item of the cursor's current row. */
    public abstract T a(Cursor cursor);

    /** Upgrade step: by default creates the table when it does not exist yet. */
    public void a(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(a());
    }

    /** Adds a column to the table; a column that is already there is left as it is. */
    public void a(SQLiteDatabase db, String column, String type) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + type);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Rows matching the where clause (values as ? arguments), in the given order. */
    public List<T> a(String where, String[] args, String orderBy) {
        List<T> items = new ArrayList<T>();
        Cursor cursor = helper.getReadableDatabase().query(tableName, null, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                items.add(a(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public long insert(T item) {
        return helper.getWritableDatabase().insert(tableName, null, a(item));
    }

    public int update(T item, String where, String[] args) {
        return helper.getWritableDatabase().update(tableName, a(item), where, args);
    }

    public int delete(String where, String[] args) {
        return helper.getWritableDatabase().delete(tableName, where, args);
    }
}
