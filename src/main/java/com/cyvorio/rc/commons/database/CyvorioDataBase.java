/*
 * Local SQLite database named cyvorio.db at schema version 6 that registers five table classes
 * with the framework helper. The log, section and listen-download tables get anonymous subclasses.
 * Each of their upgrade hooks runs the table's a() SQL once newVersion reaches 5 or 6.
 */
package com.cyvorio.rc.commons.database;

import android.database.sqlite.SQLiteDatabase;

import com.hyena.framework.database.BaseDataBaseHelper;
import com.hyena.framework.database.DataBaseHelper;
import com.hyena.framework.utils.BaseApp;
import com.cyvorio.base.service.log.db.LogTable;
import com.cyvorio.rc.commons.database.tables.ClassInfoTable;
import com.cyvorio.rc.commons.database.tables.ListenDownloadTable;
import com.cyvorio.rc.commons.database.tables.SectionTable;
import com.cyvorio.rc.commons.database.tables.UserTable;

/**
 * 本地数据库
 */
public class CyvorioDataBase extends BaseDataBaseHelper {

    public CyvorioDataBase() {
        // Every upgrade hook below compares newVersion against thresholds up to this version.
        super(BaseApp.getAppContext(), "cyvorio.db", 6, 0);
    }

    @Override
    public void b(DataBaseHelper dataBaseHelper) {
        a(UserTable.class, new UserTable(dataBaseHelper));
        a(ClassInfoTable.class, new ClassInfoTable(dataBaseHelper));
        a(LogTable.class, new LogTable(dataBaseHelper) {
            @Override
            public void a(SQLiteDatabase db, int oldVersion, int newVersion) {
                // These overrides do not call super.a, so any base upgrade step for the table is
                // replaced rather than extended.
                if (newVersion >= 5) {
                    db.execSQL(a());
                }
            }
        });
        a(SectionTable.class,new SectionTable(dataBaseHelper){
            @Override
            public void a(SQLiteDatabase db, int oldVersion, int newVersion) {
                // The check is on newVersion, so any upgrade to 6, whatever the old version,
                // reruns the create SQL. Its IF NOT EXISTS keeps that from failing when the table
                // already exists.
                if (newVersion >= 6) {
                   db.execSQL(a());
                }
            }
        });

        a(ListenDownloadTable.class, new ListenDownloadTable(dataBaseHelper) {
            @Override
            public void a(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (newVersion >= 6) {
                    db.execSQL(a());
                }
            }
        });
    }
}
