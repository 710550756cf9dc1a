/*
 * Reads the channel from the META-INF/chs.dis entry of the installed APK and checks that this
 * entry contains MD5 digests of the APK's MANIFEST.MF and CERT.SF. getChannel caches the channel
 * in a field and reopens the APK only while that field is empty. verifyPackage gets the APK path
 * from the package manager, hashes both META-INF entries as UTF-8 text, and then reads chs.dis.
 */
package com.cyvorio.en.services.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.security.MD5Util;
import com.hyena.framework.utils.FileUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SecurityServiceImpl implements SecurityService {

    /**
     * Empty means not yet read. A failed or missing read leaves it empty, so the next getChannel
     * call tries again.
     */
    private String channel = "";

    @Override
    public void releaseAll() {

    }

    @Override
    public String getChannel(Context context) {
        if(TextUtils.isEmpty(channel)) {
            verifyPackage(context);
        }
        return channel;
    }

    /**
     * Returns true only when both digests appear in chs.dis. It returns false when the path is
     * empty, chs.dis is absent, the check fails or any exception is thrown.
     */
    private boolean verifyPackage(Context context) {
        boolean flag = false;
        String path = getApkPath(context);
        HashMap<String, String> pkgInfo = new HashMap<String, String>();
        if (TextUtils.isEmpty(path)) {
            pkgInfo.put("valid", "false");
            pkgInfo.put("reason", "path not found");
            return flag;
        }
        InputStream is = null;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(path);
            JarEntry manifestEntry = jarFile.getJarEntry("META-INF/MANIFEST.MF");
            is = jarFile.getInputStream(manifestEntry);
            byte[] data = FileUtils.readBytes(is);
            // The digest is taken of the decoded text rather than the raw bytes, so chs.dis must
            // hold digests computed the same way.
            String manifestMd5 = MD5Util.getMd5(new String(data, "UTF-8"));
            if (is != null) {
                is.close();
            }
            JarEntry tmpEntry = jarFile.getJarEntry("META-INF/CERT.SF");
            is = jarFile.getInputStream(tmpEntry);
            data = FileUtils.readBytes(is);
            String certMd5 = MD5Util.getMd5(new String(data, "UTF-8"));
            if (is != null) {
                is.close();
            }
            LogUtil.d("devuser", "manifestMd5 :" + manifestMd5 + ", certMd5: " + certMd5);
            // A missing chs.dis leaves the channel unchanged and returns false.
            JarEntry chsEntry = jarFile.getJarEntry("META-INF/chs.dis");
            if (chsEntry == null) {
                pkgInfo.put("valid", "false");
                pkgInfo.put("reason", "chs not found");
                return flag;
            }
            is = jarFile.getInputStream(chsEntry);
            data = FileUtils.readBytes(is);
            String chs = new String(data, "UTF-8");
            if (is != null) {
                is.close();
            }
            // 渠道号取自 chs.dis 中 '=' 之前的部分
            channel = chs.split("=")[0];
            LogUtil.d("devuser", "chs :" + chs);
            // 校验manifest和cert md5
            if (chs.contains(manifestMd5) && chs.contains(certMd5)) {
                pkgInfo.put("valid", "true");
                flag = true;
            } else {
                pkgInfo.put("valid", "false");
                pkgInfo.put("reason", "check fail");
                return flag;
            }
        } catch (Exception e) {
            e.printStackTrace();
            pkgInfo.put("valid", "false");
            pkgInfo.put("reason", "error");
            return flag;
        } finally {
            // Closes whichever stream is still open after an early return or an exception, then
            // the jar; errors on close are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Exception e) {
                }
            }
        }
        return flag;
    }

    /**
     * Returns the installed APK's sourceDir, or an empty string for a null context or a failed
     * lookup.
     */
    private String getApkPath(Context context) {
        if (context == null) {
            return "";
        }
        String path = "";
        String pkg = null;
        try {
            pkg = context.getPackageName();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            if (info != null) {
                path = info.sourceDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
