// Stand-in for the maker's framework class com.hyena.framework.database.DataBaseHelper: the
// SQLiteOpenHelper of a BaseDataBaseHelper; creates and upgrades all of its tables.
package com.hyena.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    private final BaseDataBaseHelper dataBase;

    public DataBaseHelper(Context context, String name, int version, BaseDataBaseHelper dataBase) {
        super(context, name, null, version);
        this.dataBase = dataBase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (BaseTable table : dataBase.getTables()) {
            db.execSQL(table.a());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (BaseTable table : dataBase.getTables()) {
            table.a(db, oldVersion, newVersion);
        }
    }
}
