/*
 * Adds app directories: books in the internal files dir, plus gr and tmp under the shared root,
 * created on access.
 */
package com.cyvorio.rc.commons.xutils;

import com.hyena.framework.utils.BaseApp;

import java.io.File;

public class DirContext extends CommonDirContext {

	public static File getBooksDir() {
		return new File(BaseApp.getAppContext().getFilesDir(), "books");
	}

	public static File getGrDir() {
		return ensureDirectory(getRootDir(), "gr");
	}

	public static File getGrScriptFile() {
		return new File(getGrDir(), "gr.js");
	}

	public static File getTmpDir() {
		return ensureDirectory(getRootDir(), "tmp");
	}

	private static File ensureDirectory(File root, String dirName) {
		File dir = new File(root, dirName);
		// mkdirs also runs when a non-directory sits at the path; the path is returned whether or
		// not mkdirs succeeds.
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir ;
	}

}
