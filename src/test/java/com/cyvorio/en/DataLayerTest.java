/*
 * Checks three parts of the framework's data layer: a bean fetched from the stub server and parsed
 * by DataAcquirer, a user row written to UserTable and read back by its token, and lesson zips
 * downloaded through DownloadManager. The download helper attaches a listener, queues the task,
 * and polls the result that onComplete writes. It detaches the listener in every case before it
 * returns that result.
 */
package com.cyvorio.en;

import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineResource;
import com.cyvorio.rc.commons.database.bean.UserItem;
import com.cyvorio.rc.commons.database.tables.UserTable;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.hyena.framework.database.DataBaseManager;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.download.DownloadManager;
import com.hyena.framework.download.Task;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The framework data layer as the project uses it: DataAcquirer beans, CyvorioDataBase tables, BoxTaskBuilder downloads. */
public class DataLayerTest extends AppTestBase {

    @Test
    public void beanFetchedAndParsed() {
        // DataAcquirer.get takes the URL and an empty bean and returns the bean filled from the
        // reply; the fields read below come from the stub server's preload answer.
        OnlineResource resource = new DataAcquirer<OnlineResource>().get(OnlineServices.getAppPreloadUrl(), new OnlineResource());
        assertTrue(resource.isAvailable());
        assertEquals(1, resource.resourceId);
        assertTrue(resource.preloadZip.endsWith("/zip/preload.zip"));
    }

    @Test
    public void userRowWrittenAndFoundByToken() {
        // The table comes from the DataBaseManager singleton, so the row goes into the app's own
        // database.
        UserTable table = DataBaseManager.getInstance().getTable(UserTable.class);
        UserItem item = new UserItem();
        item.userId = "u7";
        item.userName = "Amy";
        item.token = "tok7";
        item.grade = 2;
        item.integral = 40;
        table.insert(item);
        UserItem found = table.findByToken("tok7");
        assertEquals("u7", found.userId);
        assertEquals("Amy", found.userName);
        assertEquals(2, found.grade);
        assertEquals(40, found.integral);
        // An unknown token gives null, not an empty item.
        assertNull(table.findByToken("other"));
    }

    /** Downloads a lesson zip as CourseDirectoryFragment does; returns the completion result. */
    private int download(String url) throws Exception {
        // A value of -1 means "not finished". The wait below ends only when a code of 0 or more
        // has been stored, so a negative completion code would leave runUntil to time out.
        final AtomicInteger result = new AtomicInteger(-1);
        Task.TaskListener listener = new Task.TaskListener() {
            public void onReady(Task task) {
            }

            public void onStart(Task task, long downloaded, long total) {
            }

            public void onProgress(Task task, long downloaded, long total) {
            }

            public void onComplete(Task task, int code) {
                result.set(code);
            }
        };
        DownloadManager manager = DownloadManager.getInstance();
        // The listener is attached before the task is queued, so a completion that arrives early
        // is not missed. It is removed in finally because DownloadManager is shared, and a failed
        // wait must not leave it attached for later tests.
        manager.addTaskListener(listener);
        try {
            // The task id is derived from the URL, and the zip is saved at the URL's cache path.
            manager.addTask(manager.getTaskId(url), "question_download_task", url, FileUtils.getCachePath(url));
            runUntil("download of " + url, new Callable<Boolean>() {
                public Boolean call() {
                    return result.get() >= 0;
                }
            });
        } finally {
            manager.removeTaskListener(listener);
        }
        return result.get();
    }

    @Test
    public void lessonZipDownloadedAndUnpacked() throws Exception {
        String url = OnlineServices.getBaseUrl(App.debugMode) + "/zip/lesson-1.zip";
        assertEquals(Task.RESULT_SUCCESS, download(url));
        // After a successful download the zip has been unpacked into the URL's unzip directory,
        // and the cached zip file is gone.
        File dir = new File(FileUtils.getUnzipDirPath(url));
        assertTrue(new File(dir, "cat.png").length() > 0);
        assertFalse(new File(FileUtils.getCachePath(url)).exists());

        // A lesson the server does not have must end with any code other than success, and must
        // leave no unzip directory behind.
        String missing = OnlineServices.getBaseUrl(App.debugMode) + "/zip/lesson-999.zip";
        assertTrue(download(missing) != Task.RESULT_SUCCESS);
        assertFalse(new File(FileUtils.getUnzipDirPath(missing)).exists());
    }
}
