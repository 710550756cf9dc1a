/*
 * Downloads a question resource archive by URL and unzips it into the resource directory derived
 * from resourceName. Success is reported through the base class only when the unzip works, and the
 * downloaded file at tempFilePath is deleted either way.
 */
package com.cyvorio.en.base.download;

import com.hyena.framework.download.Downloader;
import com.hyena.framework.download.Task;
import com.hyena.framework.download.db.DownloadItem;
import com.hyena.framework.download.task.UrlTask;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;

public class QuestionDownloadTask extends UrlTask {

	private String tempFilePath;
	private String resourceName;

	public QuestionDownloadTask(DownloadItem item) {
		super(item);
	}

	/**
	 * Copies the item's resource name and file path, which the getters below return.
	 */
	public static QuestionDownloadTask create(DownloadItem item) {
		QuestionDownloadTask task = new QuestionDownloadTask(item);
		task.resourceName = item.resourceName;
		task.tempFilePath = item.filePath;
		return task;
	}

	@Override
	public String getResourceName() {
		return resourceName;
	}

	@Override
	public String getFilePath() {
		return tempFilePath;
	}

	@Override
	public int getTaskType() {
		return super.getTaskType();
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void onDownloadComplete(Downloader downloader) {
		Task.TaskListener listener = getTaskListener();
		setStatus(7);
		String path = new File(FileUtils.getResourceDirPath(resourceName)).getAbsolutePath();
		// The archive is read from the resource file path for resourceName, while the file deleted
		// afterwards is tempFilePath.
		boolean isSuccess = FileUtils.unzip(new File(FileUtils.getResourceFilePath(resourceName)), path);
		if (isSuccess) {
			super.onDownloadComplete(downloader);
			FileUtils.deleteFile(tempFilePath);
		} else {
			FileUtils.deleteFile(tempFilePath);
			if (listener != null) {
				// On failure the listener, if set, receives RESULT_FAILED directly instead of
				// going through the base completion path.
				listener.onComplete(this, RESULT_FAILED);
			}
		}
	}
}
