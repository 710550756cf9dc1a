// Stand-in for the maker's framework class com.hyena.framework.download.DownloadManager: queues
// download tasks (built by TaskFactory from their type name), runs them one after another on a
// background thread, keeps them in the DownloadTable and reports their events to the added listeners
// (on that background thread).
package com.hyena.framework.download;

import com.hyena.framework.database.DataBaseManager;
import com.hyena.framework.download.db.DownloadItem;
import com.hyena.framework.download.db.DownloadTable;
import com.hyena.framework.download.task.TaskFactory;
import com.hyena.framework.security.MD5Util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();
    private final Map<String, DownloadItem> items = new ConcurrentHashMap<String, DownloadItem>();
    private final List<Task.TaskListener> listeners = new CopyOnWriteArrayList<Task.TaskListener>();

    private final Task.TaskListener dispatcher = new Task.TaskListener() {
        @Override
        public void onReady(Task task) {
            for (Task.TaskListener listener : listeners) {
                listener.onReady(task);
            }
        }

        @Override
        public void onStart(Task task, long downloaded, long total) {
            for (Task.TaskListener listener : listeners) {
                listener.onStart(task, downloaded, total);
            }
        }

        @Override
        public void onProgress(Task task, long downloaded, long total) {
            for (Task.TaskListener listener : listeners) {
                listener.onProgress(task, downloaded, total);
            }
        }

        @Override
        public void onComplete(Task task, int result) {
            DownloadItem item = task.taskId == null ? null : items.get(task.taskId);
            DownloadTable table = DataBaseManager.getInstance().getTable(DownloadTable.class);
            if (item != null && table != null) {
                item.status = task.getStatus();
                table.save(item);
            }
            for (Task.TaskListener listener : listeners) {
                listener.onComplete(task, result);
            }
        }
    };

    public static DownloadManager getInstance() {
        return instance;
    }

    public void addTaskListener(Task.TaskListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeTaskListener(Task.TaskListener listener) {
        listeners.remove(listener);
    }

    /** The id of the task for a URL (the same URL always gives the same id). */
    public String getTaskId(String url) {
        return MD5Util.md5(url);
    }

    /** The task with this id: one added since start, else one kept in the DownloadTable, else null. */
    public Task getTask(String taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            DownloadTable table = DataBaseManager.getInstance().getTable(DownloadTable.class);
            DownloadItem item = table == null ? null : table.findByTaskId(taskId);
            if (item != null) {
                // A task the app left unfinished is no longer running.
                if (item.status != Task.STATUS_COMPLETED) {
                    item.status = Task.STATUS_STOPPED;
                }
                task = buildTask(item);
            }
        }
        return task;
    }

    /** Builds the task of the type name for url → filePath and queues its download. */
    public Task addTask(String taskId, String taskType, String url, String filePath) {
        Task old = tasks.get(taskId);
        if (old != null) {
            old.stop();
        }
        DownloadItem item = new DownloadItem();
        item.taskId = taskId;
        item.taskType = taskType;
        item.url = url;
        item.filePath = filePath;
        item.resourceName = url;
        item.status = Task.STATUS_WAITING;
        Task task = buildTask(item);
        DownloadTable table = DataBaseManager.getInstance().getTable(DownloadTable.class);
        if (table != null) {
            table.save(item);
        }
        dispatcher.onReady(task);
        executor.execute(new Downloader(task));
        return task;
    }

    public Task startDownload(String taskId, String taskType, String url, String filePath) {
        return addTask(taskId, taskType, url, filePath);
    }

    private Task buildTask(DownloadItem item) {
        Task task = TaskFactory.getInstance().buildTask(item.taskType, item);
        task.taskId = item.taskId;
        task.setStatus(item.status);
        task.setTaskListener(dispatcher);
        tasks.put(item.taskId, task);
        items.put(item.taskId, item);
        return task;
    }

    public void cancelAll() {
        for (Task task : tasks.values()) {
            task.cancel();
        }
    }

    /** Forgets the tasks added so far (the table keeps their rows). */
    public void clearTasks() {
        tasks.clear();
        items.clear();
    }

    public void release() {
        cancelAll();
        clearTasks();
    }
}
