// Stand-in for the maker's framework class com.hyena.framework.database.DataBaseManager: the
// registered databases; finds a table by its class.
package com.hyena.framework.database;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataBaseManager {

    private static final DataBaseManager instance = new DataBaseManager();
    private final List<BaseDataBaseHelper> dataBases = new CopyOnWriteArrayList<BaseDataBaseHelper>();

    public static DataBaseManager getInstance() {
        return instance;
    }

    public void registerDataBase(BaseDataBaseHelper dataBase) {
        dataBases.add(dataBase);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseTable> T getTable(Class<T> tableClass) {
        for (BaseDataBaseHelper dataBase : dataBases) {
            BaseTable table = dataBase.getTable(tableClass);
            if (table != null) {
                return (T) table;
            }
        }
        return null;
    }
}
