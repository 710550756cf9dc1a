package com.cyvorio.en.base.download;

import com.hyena.framework.download.Task;
import com.hyena.framework.download.db.DownloadItem;
import com.hyena.framework.download.task.TaskFactory;

public class BoxTaskBuilder implements TaskFactory.DownloadTaskBuilder {
    @Override
    public Task buildTask(String taskName, DownloadItem item) {
        Task task = null;
        if ("question_download_task".equals(taskName)) {
            task = QuestionDownloadTask.create(item);
        }
        else if ("map_download_task".equals(taskName)) {
            task = MapDownloadTask.create(item);
        }

        return task;
    }
}
