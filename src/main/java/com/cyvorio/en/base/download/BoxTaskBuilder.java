/*
 * Chooses a download task by name. The question and map names get tasks that unzip their download,
 * the audio name gets an AudioDownloadTask, and any other name yields null.
 */
package com.cyvorio.en.base.download;

import com.hyena.framework.download.Task;
import com.hyena.framework.download.db.DownloadItem;
import com.hyena.framework.download.task.TaskFactory;
import com.cyvorio.rc.commons.services.engrole.AudioDownloadTask;

public class BoxTaskBuilder implements TaskFactory.DownloadTaskBuilder {
    @Override
    public Task buildTask(String taskName, DownloadItem item) {
        Task task = null;
        // equals is called on the literal, so a null taskName falls through to the null result.
        if ("question_download_task".equals(taskName)) {
            task = QuestionDownloadTask.create(item);
        }
        else if ("map_download_task".equals(taskName)) {
            task = MapDownloadTask.create(item);
        }
        else if ("eng_audio_task".equals(taskName)) {
            task = new AudioDownloadTask(item);
        }

        return task;
    }
}
