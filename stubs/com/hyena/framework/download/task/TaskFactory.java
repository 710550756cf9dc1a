// Stand-in for the maker's framework class com.hyena.framework.download.task.TaskFactory: builds the
// Task for a task type name through the registered builders; names no builder knows get a UrlTask.
package com.hyena.framework.download.task;

import com.hyena.framework.download.Task;
import com.hyena.framework.download.db.DownloadItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskFactory {

    private static final TaskFactory instance = new TaskFactory();
    private final List<DownloadTaskBuilder> builders = new CopyOnWriteArrayList<DownloadTaskBuilder>();

    public static TaskFactory getInstance() {
        return instance;
    }

    public void registerTaskBuilder(DownloadTaskBuilder builder) {
        builders.add(builder);
    }

    public Task buildTask(String taskName, DownloadItem item) {
        for (DownloadTaskBuilder builder : builders) {
            Task task = builder.buildTask(taskName, item);
            if (task != null) {
                return task;
            }
        }
        return new UrlTask(item);
    }

    public interface DownloadTaskBuilder {
        Task buildTask(String taskName, DownloadItem item);
    }
}
