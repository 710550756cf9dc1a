/*
 * Measures and deletes three cache locations: the directory FileHelper reports for the context,
 * the shared books directory, and the app's external cache when external storage is mounted. The
 * size path sums bytes recursively with getFolderSize and converts the total to whole megabytes
 * with formatSize. The clear path removes the same three trees with the recursive deleteDir.
 */
package com.cyvorio.en.utils;

import android.content.Context;
import android.os.Environment;

import com.chivox.cube.util.FileHelper;

import java.io.File;
import java.math.BigDecimal;

public class CleanDataUtils {


    /**
     * 获取缓存大小
     */
    public static String getCacheSize(Context context) throws Exception {
        long fileSize = 0;//文件总大小
        File filesDir=FileHelper.getFilesDir(context);
        fileSize+=getFolderSize(filesDir);
        File booksDir= com.cyvorio.rc.commons.xutils.DirContext.getBooksDir();
        fileSize += getFolderSize(booksDir);

        // The external cache is counted only when storage is mounted. clearCache makes the same
        // check, so both methods cover the same set of folders.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sCachedir = context.getExternalCacheDir();//获取系统管理的sd卡缓存文件
            fileSize += CleanDataUtils.getFolderSize(sCachedir);
        }

        return formatSize((double) fileSize);
    }


    /**
     * 清除缓存
     */
    public static void clearCache(Context context) {
        File filesDir=FileHelper.getFilesDir(context);
        deleteDir(filesDir);
        File booksDir=com.cyvorio.rc.commons.xutils.DirContext.getBooksDir();
        deleteDir(booksDir);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sCachedir = context.getExternalCacheDir();//获取系统管理的sd卡缓存文件
            deleteDir(sCachedir);//删除
        }
    }

    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // Children are deleted depth-first, and the walk stops at the first failure,
                // returning false and leaving the remaining entries in place.
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory itself is removed too, so a successful clear deletes the cache roots
        // themselves. A plain file is deleted directly, and a null dir returns false.
        return dir != null && dir.delete();
    }


    /**
     * 取得文件夹大小，文件的大小在方法formatSize中进行转换
     *
     * @param f 文件夹
     * @return 字节数 */
    public static long getFolderSize(File f) throws Exception {
        long size = 0;
        try {
            // A null path, or one that cannot be listed, throws here. The exception is caught and
            // printed, so that path contributes 0.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 文件大小转换，字节转为MB并四舍五入取整
     */
    public static String formatSize(double size) {

        // Example: 5,767,168 bytes is 5.5 MB and rounds half up to "6". 524,288 bytes is 0.5 MB
        // and gives "1", and anything under 0.5 MB gives "0".
        final String strDbRate =  Double.toString(size / 1024.0 / 1024.0);
        BigDecimal fbg    = new BigDecimal(strDbRate);
        BigDecimal fl     = fbg.setScale(0,  BigDecimal.ROUND_HALF_UP);
        String strValue     = fl.toPlainString();


        return strValue ;

    }
}
