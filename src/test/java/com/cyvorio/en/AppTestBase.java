package com.cyvorio.en;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.commons.services.voxeval.CheckAudioPermissionUtils;
import com.cyvorio.stubserver.ApiServer;
import com.hyena.framework.app.fragment.BaseFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the job tests: the API server stand-in on localhost (fresh for each test class), the app
 * started the way its host starts it, and a clock that lets the main looper and the network run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

    protected static final int PORT = 8765;

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start(PORT);
        ApiServer.trustLocalServer();
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Animation frames follow the main looper's clock instead of moving it on by themselves. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        // The host's media player: every source takes 50 ms to prepare, as on a device, and plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 50);
            }
        });
    }

    /** The activity the test launched last, whose screens a timed-out wait reports. */
    private MainActivity launched;

    /**
     * The microphone check records 44.1 kHz stereo, for which Robolectric's AudioRecord.getMinBufferSize (it ignores
     * the channel count) gives half a frame; a device answers whole frames, and at 48 kHz Robolectric does too.
     */
    @Before
    public void deviceMicrophoneRate() {
        CheckAudioPermissionUtils.sampleRate = 48000;
    }

    @After
    public void releaseMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** MainActivity built and resumed as the host does it. */
    protected MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched = controller.get();
        return launched;
    }

    /** Runs the main looper (50 ms of its clock per step, real time for the network) until the condition holds. */
    protected void runUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        StringBuilder screens = new StringBuilder();
        if (launched != null) {
            for (android.support.v4.app.Fragment f : launched.getSupportFragmentManager().getFragments()) {
                screens.append("\n  ").append(f.getClass().getSimpleName()).append(": ")
                        .append(f.getView() == null ? "" : texts(f.getView()).replace('\n', '|'));
            }
        }
        fail("timed out waiting for " + what + "; screens:" + screens);
    }

    /** Lets the main looper run for the given time of its clock. */
    protected void runFor(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** The microphone hears a tone of the given amplitude (0 = silence), at the pace of real time. */
    protected static void microphone(final int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short v = (short) (amplitude * Math.sin(2 * Math.PI * 440 * (t++) / 16000.0));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** The view under root with this id whose tag is the given one (tag null: any). */
    protected static View find(View root, int id, Object tag) {
        if (root.getId() == id && (tag == null || tag.equals(root.getTag()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, tag);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Waits until such a view is shown anywhere in the window and returns it. */
    protected View waitForView(final MainActivity activity, final int id, final Object tag) throws Exception {
        runUntil("view " + id, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View v = find(activity.getWindow().getDecorView(), id, tag);
                return v != null && v.isShown();
            }
        });
        return find(activity.getWindow().getDecorView(), id, tag);
    }

    protected static BaseFragment top(MainActivity activity) {
        return activity.getTopFragment();
    }

    /** Waits until the screen on top is of the given class and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends BaseFragment> T waitForScreen(final MainActivity activity, final Class<T> cls) throws Exception {
        runUntil(cls.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BaseFragment f = top(activity);
                return cls.isInstance(f) && f.getView() != null;
            }
        });
        return (T) top(activity);
    }

    /** The visible texts under a view, in tree order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
