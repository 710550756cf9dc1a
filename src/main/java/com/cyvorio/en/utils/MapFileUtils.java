/*
 * Derives local paths from the last segment of a download URL, placing each file in a map folder
 * under the app's internal files directory.
 */
package com.cyvorio.en.utils;

import android.text.TextUtils;

import com.hyena.framework.utils.BaseApp;

import java.io.File;

/**
 * 地图文件工具类,用于计算地图文件的存放路径
 * 
 */
public class MapFileUtils {

	public static String getMapPathWithoutExt(String url) {
		String fileName = getFileName(url);
		int extIndex = fileName.lastIndexOf(".");
		// The last segment must contain a dot, because lastIndexOf returns -1 otherwise and
		// substring throws. For example, a URL ending in /maps/level1.zip becomes map/level1.
		fileName = fileName.substring(0, extIndex);
		File mapFile = new File(getMapDir(), fileName);
		return mapFile.getAbsolutePath();
	}

	public static String getFileName(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// With no slash the index is -1, so the whole string is returned as the file name.
		int index = url.lastIndexOf("/");
		return url.substring(index + 1);
	}

	public static File getMapDir() {
		File mapFile = new File(BaseApp.getAppContext().getFilesDir(), "map");
		return mapFile;
	}

	public static String getMapFilePath(String fileUrl) {
		File file = new File(getMapDir(), getFileName(fileUrl));
		return file.getAbsolutePath();
	}
}
