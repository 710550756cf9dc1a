/*
 * Maps app content to folders under cyvorio_rc on external storage. Audio cache files are named by
 * the MD5 of their source URL, so one URL always finds the same file, and deleteTempFiles uses
 * that same hash to clear the URL's leftover .tmp files.
 */
package com.cyvorio.rc.commons.xutils;

import android.os.Environment;

import com.hyena.framework.security.MD5Util;
import com.hyena.framework.utils.BaseFileUtils;

import java.io.File;

public class CommonDirContext {

	public static File getRootDir() {
		return new File(Environment.getExternalStorageDirectory(), "cyvorio_rc");
	}

	public static File getImagesDir() {
		return BaseFileUtils.a(getRootDir(), "images");
	}

	public static File getAudioDir() {
		return BaseFileUtils.a(getRootDir(), "audio");
	}

	public static File getVideoDir() {
		return BaseFileUtils.a(getRootDir(), "video");
	}

	public static File getAudioFile(String url) {
		return new File(getDotreadAudioDir(), MD5Util.md5(url) + ".mp3");
	}

	/**
	 * The current time in milliseconds is appended, so each call gives a new name that still
	 * starts with the URL's hash.
	 */
	public static File getTimestampedAudioFile(String url) {
		return new File(getDotreadAudioDir(), MD5Util.md5(url) + System.currentTimeMillis() + ".mp3");
	}

	public static File getDotreadAudioDir() {
		return BaseFileUtils.a(getRootDir(), "dotread/audio");
	}

	public static void deleteTempFiles(String url) {
		String md5 = MD5Util.md5(url);
		File dir = getDotreadAudioDir();
		if (dir.exists()) {
			File[] files = dir.listFiles();
			// listFiles returns null when the path is not a readable directory, which is why null
			// is checked before looping.
			if (files != null && files.length > 0) {
				for (File f : files) {
					String name = f.getName();
					if (name.startsWith(md5) && name.endsWith(".tmp"))
						f.delete();
				}
			}
		}
	}
}
