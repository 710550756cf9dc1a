// Stand-in for the maker's framework class com.hyena.framework.download.db.DownloadItem: what a
// download task is built from (and the row DownloadTable keeps of it).
package com.hyena.framework.download.db;

public class DownloadItem {
    public String taskId;
    /** The task type name TaskFactory builds the task by, e.g. "map_download_task". */
    public String taskType;
    public String url;
    /** Where the downloaded file is written. */
    public String filePath;
    /** The name of the downloaded resource: its URL. */
    public String resourceName;
    public int status;
}
