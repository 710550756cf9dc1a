// Stand-in for the maker's framework class com.hyena.framework.download.db.DownloadTable: the
// SQLite table of download tasks, kept by DownloadManager.
package com.hyena.framework.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyena.framework.database.BaseTable;

import java.util.List;

public class DownloadTable extends BaseTable<DownloadItem> {

    public DownloadTable(SQLiteOpenHelper helper) {
        super("DOWNLOAD_TABLE", helper);
    }

    @Override
    public String a() {
        return "CREATE TABLE IF NOT EXISTS DOWNLOAD_TABLE(_id integer primary key, TASK_ID varchar, "
                + "TASK_TYPE varchar, URL varchar, FILE_PATH varchar, RESOURCE_NAME varchar, STATUS integer)";
    }

    @Override
    public ContentValues a(DownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("TASK_ID", item.taskId);
        values.put("TASK_TYPE", item.taskType);
        values.put("URL", item.url);
        values.put("FILE_PATH", item.filePath);
        values.put("RESOURCE_NAME", item.resourceName);
        values.put("STATUS", item.status);
        return values;
    }

    @Override
    public DownloadItem a(Cursor c) {
        DownloadItem item = new DownloadItem();
        item.taskId = c.getString(c.getColumnIndexOrThrow("TASK_ID"));
        item.taskType = c.getString(c.getColumnIndexOrThrow("TASK_TYPE"));
        item.url = c.getString(c.getColumnIndexOrThrow("URL"));
        item.filePath = c.getString(c.getColumnIndexOrThrow("FILE_PATH"));
        item.resourceName = c.getString(c.getColumnIndexOrThrow("RESOURCE_NAME"));
        item.status = c.getInt(c.getColumnIndexOrThrow("STATUS"));
        return item;
    }

    public DownloadItem findByTaskId(String taskId) {
        List<DownloadItem> items = a("TASK_ID = ?", new String[]{taskId}, null);
        return items.isEmpty() ? null : items.get(0);
    }

    /** Replaces the row of the item's task. */
    public void save(DownloadItem item) {
        deleteByTaskId(item.taskId);
        insert(item);
    }

    public int deleteByTaskId(String taskId) {
        return delete("TASK_ID = ?", new String[]{taskId});
    }
}
