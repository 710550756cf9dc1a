package com.cyvorio.base.service.log;

import android.content.ContentValues;

import com.cyvorio.base.service.log.db.LogTable;
import com.hyena.framework.database.DataBaseManager;
import com.hyena.framework.service.BaseService;

/**
 * Log service ("srv_log"): each entry becomes a row of LogTable, stamped with the time and the
 * platform, product, channel and debug mode the app supplies.
 */
public abstract class BoxLogServerImpl implements BaseService {

    public abstract String getDebugMode();

    public abstract String getPlatform();

    public abstract String getProductName();

    public abstract String getChannel();

    public void log(String tag, String content) {
        LogTable table = DataBaseManager.getInstance().getTable(LogTable.class);
        if (table == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("content", content);
        values.put("time", System.currentTimeMillis());
        values.put("platform", getPlatform());
        values.put("product", getProductName());
        values.put("channel", getChannel());
        values.put("debug_mode", getDebugMode());
        table.insertRow(values);
    }

    @Override
    public void releaseAll() {
    }
}
