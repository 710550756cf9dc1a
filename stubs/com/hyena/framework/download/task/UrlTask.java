// Stand-in for the maker's framework class com.hyena.framework.download.task.UrlTask: a Task that
// fetches the URL of its DownloadItem into the item's file path.
package com.hyena.framework.download.task;

import com.hyena.framework.download.Task;
import com.hyena.framework.download.db.DownloadItem;

public class UrlTask extends Task {

    public static final int TASK_TYPE_URL = 1;
    private final DownloadItem item;

    public UrlTask(DownloadItem item) {
        this.item = item;
    }

    @Override
    public String getUrl() {
        return item == null ? null : item.url;
    }

    @Override
    public String getFilePath() {
        return item == null ? null : item.filePath;
    }

    @Override
    public String getResourceName() {
        return item == null ? null : item.resourceName;
    }

    @Override
    public int getTaskType() {
        return TASK_TYPE_URL;
    }
}
