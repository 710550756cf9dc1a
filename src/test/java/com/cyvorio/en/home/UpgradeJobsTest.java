/*
 * Checks the upgrade offer at launch. Before the class runs, the server's data directory is copied
 * to a temporary directory. There course.json is rewritten to offer version 0.0.2 with a download
 * URL on the local server, and the APK bytes are written where that URL points. The stubserver.dir
 * property is then pointed at the copy. The test accepts the CommonDialog prompt, waits for a
 * ProgressDialog and then a started activity, and checks the install intent and the downloaded
 * file.
 */
package com.cyvorio.en.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C11 upgrade prompt: the server offers a newer version, the APK downloads from it and goes to the installer. */
public class UpgradeJobsTest extends HomeJobsSupport {

    /**
     * Served at media/update/app.apk and later compared byte for byte with the downloaded file.
     */
    private static final byte[] APK = "PK-stand-in-apk-0.0.2".getBytes();

    /** The server stand-in's files copied, with version 0.0.2 (code 2 > the app's 1) offered from its media. */
    @BeforeClass
    public static void newerVersion() throws Exception {
        final Path from = Paths.get("stubs/com/cyvorio/stubserver"), to = Files.createTempDirectory("t10-server");
        try (Stream<Path> files = Files.walk(from)) {
            // The cast turns the stream into an Iterable for the for-each loop, and
            // try-with-resources closes the walk.
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(p)) {
                    // Each file keeps its path relative to the source, and its parent directories
                    // are made first because Files.copy does not create them.
                    Files.createDirectories(to.resolve(from.relativize(p)).getParent());
                    Files.copy(p, to.resolve(from.relativize(p)));
                }
            }
        }
        Path course = to.resolve("course.json");
        // String.replace matches the exact text, so if course.json differs in spacing or order,
        // nothing is replaced.
        String json = new String(Files.readAllBytes(course), "UTF-8").replace("\"version\": \"0.0.1\", \"pubDate\": \"2024-01-01\", \"newFeature\": \"\", \"description\": \"\", \"downloadUrl\": \"\"",
                "\"version\": \"0.0.2\", \"pubDate\": \"2024-02-01\", \"newFeature\": \"\", \"description\": \"New words\", \"downloadUrl\": \"https://localhost:" + PORT + "/media/update/app.apk\"");
        Files.write(course, json.getBytes("UTF-8"));
        Files.createDirectories(to.resolve("media/update"));
        Files.write(to.resolve("media/update/app.apk"), APK);
        System.setProperty("stubserver.dir", to.toString());
        serverWith(account(1, false, true, ""));
    }

    @AfterClass
    public static void usualServer() {
        // System properties are shared across the whole JVM, so this is cleared for test classes
        // that run later.
        System.clearProperty("stubserver.dir");
    }

    @Test
    public void newerVersionDownloadsTheApkAndOpensTheInstaller() throws Exception {
        final MainActivity activity = launchHome(1);
        // The prompt appears on its own after launch, without any tap.
        CommonDialog prompt = waitForScreen(activity, CommonDialog.class);
        assertEquals("升级版本", text(activity, R.id.tv_title));
        assertEquals("New words", text(activity, R.id.tv_subTitle));
        prompt.getView().findViewById(R.id.btn_ok).performClick();
        runUntil("download progress", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ProgressDialog;
            }
        });
        // The download is expected under the external storage directory, named after the offered
        // version.
        final File apk = new File(Environment.getExternalStorageDirectory(), "0.0.2.apk");
        runUntil("installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity
                // below still returns it.
                return shadowOf(activity.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // By the time the installer starts, the progress dialog is no longer showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
