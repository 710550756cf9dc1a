// Stand-in for the Chivox speech-evaluation SDK class com.chivox.cube.util.FileHelper: the folder
// the SDK keeps its files in, which the app also uses as its root folder.
package com.chivox.cube.util;

import android.content.Context;

import java.io.File;

public class FileHelper {

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }
}
