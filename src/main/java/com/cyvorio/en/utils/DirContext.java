/*
 * Resolves folders under a cyvorio_fs root on external storage, creating them on demand. The
 * DirName enum maps each folder kind to its directory name.
 */
package com.cyvorio.en.utils;

import android.os.Environment;

import java.io.File;

public class DirContext {

	public static File getRootDir() {
		return new File(Environment.getExternalStorageDirectory(), "cyvorio_fs");
	}


	enum DirName {
		Image("images"),
		Record("record"),//录音保存文件夹
		RecordIm("recordIm"),
	    VideoCompress("videoCompress"),//录视频压缩文件夹
		Restore("restore"),
		Expression("expression"),
		DownLoad("downLoad");

		DirName(String name) {
			this.value = name;
		}

		private String value;

		public String getValue() {
			return this.value;
		}
	}

	public static File getDir(DirName dirName) {
		return getOrCreateDir(getRootDir(), dirName.getValue());
	}

	public static File getOrCreateDir(File parent, String dirName) {
		File dir = new File(parent, dirName);
		// mkdirs is tried when the path is missing or is not a directory. Its result is ignored,
		// so the returned File may still not exist.
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Example: returns cyvorio_fs/images under external storage.
	 */
	public static File getImageDir() {
		return getDir(DirName.Image);
	}


}
