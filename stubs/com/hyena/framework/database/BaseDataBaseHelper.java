// Stand-in for the maker's framework class com.hyena.framework.database.BaseDataBaseHelper: an app
// database. The subclass registers its tables in b(helper) with a(class, table); the framework's
// own DownloadTable is registered in it too.
package com.hyena.framework.database;

import android.content.Context;

import com.hyena.framework.download.db.DownloadTable;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseDataBaseHelper {

    private final Map<Class<?>, BaseTable> tables = new LinkedHashMap<Class<?>, BaseTable>();

    /** flags: passed as the app passes it (0); nothing reads it. */
    public BaseDataBaseHelper(Context context, String name, int version, int flags) {
        DataBaseHelper helper = new DataBaseHelper(context, name, version, this);
        a(DownloadTable.class, new DownloadTable(helper));
        b(helper);
    }

    /** Registers the tables of this database. */
    public abstract void b(DataBaseHelper helper);

    public void a(Class<?> tableClass, BaseTable table) {
        tables.put(tableClass, table);
    }

    public Collection<BaseTable> getTables() {
        return tables.values();
    }

    public BaseTable getTable(Class<?> tableClass) {
        return tables.get(tableClass);
    }
}
