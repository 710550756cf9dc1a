package com.cyvorio.en;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.hyena.framework.app.fragment.BaseFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part, and no more: starts the API server stand-in, launches MainActivity, lets the main
 * looper run, then prints which screen shows and its texts and saves a screenshot to target/screen.png.
 * Run with: mvn -q test -Dtest=AppLauncher -Dlaunch.seconds=8
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void run() throws Exception {
        MainActivity activity = launch();
        long seconds = Long.parseLong(System.getProperty("launch.seconds", "8"));
        String last = "";
        for (long t = 0; t < seconds * 1000; t += 500) {
            runFor(500);
            BaseFragment top = top(activity);
            String now = top == null ? "(none)" : top.getClass().getSimpleName();
            if (!now.equals(last)) {
                System.out.println("[launcher] " + (t + 500) + " ms: screen " + now);
                last = now;
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("[launcher] texts on screen:\n" + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[launcher] screenshot: " + out.getAbsolutePath());
    }
}
