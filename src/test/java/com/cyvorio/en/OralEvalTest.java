/*
 * Runs one oral evaluation end to end through the evaluation system service, with a shadowed
 * microphone that plays a fixed signal, and checks how an engine answer with no details is
 * appraised. The first test registers a user, fills the microphone with half a second of silence,
 * a one-second 440 Hz tone and then silence, and starts a recording against a reference text. It
 * then waits for the listener's callback and checks the score, result type, record id, sample word
 * and the sizes of the two audio files. The second test calls the score filler directly on
 * hand-written JSON.
 */
package com.cyvorio.en;

import android.content.Context;

import com.cyvorio.rc.commons.services.voxeval.ChiVoiceScoreUtil;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One oral evaluation through the project's OralEvalServiceImpl ("vox_eval_extend_srv"), fed by the microphone. */
public class OralEvalTest extends AppTestBase {

    /**
     * Sample rate of the generated signal and of the size checks: one second is RATE samples, or 2
     * * RATE bytes of 16-bit mono PCM.
     */
    private static final int RATE = 16000;

    @Test
    public void spokenWordIsRecordedAndScored() throws Exception {
        PurchaseJobsTest.signUp(this, "13700000006");
        // The child: 0.5 s of quiet, "cat" as a 1 s tone, then quiet until the 5 s silence detection ends it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads, so the tone falls at the same time however the
            // recorder splits its reads.
            long n;

            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // With RATE 16000 the voice runs from sample 8000 (0.5 s) up to, not
                    // including, sample 24000 (1.5 s).
                    boolean voice = n >= RATE / 2 && n < RATE * 3 / 2;
                    data[offset + i] = (short) (voice ? 8000 * Math.sin(2 * Math.PI * 440 * n / RATE) : 0);
                }
                // Every read is filled completely and returns at once, so recording time is
                // counted in samples, not wall time.
                return size;
            }
        });
        Context context = App.getAppContext();
        VoxEvalService service = (VoxEvalService) context.getSystemService("vox_eval_extend_srv");
        // Single-element arrays let the anonymous listener hand its values back to the test
        // thread.
        final boolean[] started = {false};
        final VoxResult[] result = {null};
        final String[] message = {null};
        service.setAudioPath("cat_101");
        service.startRecordWithText(context, VoxEvalService.VoxType.en_word_child, 0, "cat!", new VoxEvalRecordListener() {
            public void onRecordStart() {
                started[0] = true;
            }

            public void onRecordError(int errorCode) {
                message[0] = "error " + errorCode;
            }

            public void onRecordResult(int code, boolean isFatal, String msg, VoxResult r) {
                message[0] = msg;
                result[0] = r;
            }
        });
        // Both onRecordError and onRecordResult set message, so an error also ends the wait, and
        // the asserts below then fail.
        runUntil("evaluation result", new Callable<Boolean>() {
            public Boolean call() {
                return message[0] != null;
            }
        });
        assertTrue(started[0]);
        VoxResult r = result[0];
        // The engine's JSON is the assert message, so a low score shows what was heard.
        assertTrue(r.result, r.overall >= 85);
        assertEquals("", message[0]);
        assertEquals(VoxEvalService.VoxType.en_lines_score, r.type);
        assertEquals("cat_101", r.recordId);
        assertTrue(r.result, r.result.contains("\"sample\":\"cat\""));
        // The replay file and the service's own PCM copy both hold the recording (6.5 s at least).
        assertTrue(new File(r.audioUrl).length() > 44 + RATE * 2 * 6);
        // The service's PCM copy has no header, so its bound is 192000 bytes.
        assertTrue(new File(FileUtils.getAudioFilePath(context, "cat_101")).length() >= RATE * 2 * 6);
        assertFalse(service.isRecording());
    }

    @Test
    public void resultWithNoDetailsIsAppraised() throws Exception {
        // What the engine answers for a reference with no words: no details, a fluency.
        VoxResult r = new VoxResult();
        r.type = VoxEvalService.VoxType.en_sent_score;
        // Empty details and zero fluency are expected to yield the appraisal "0,0,0" rather than
        // fail.
        ChiVoiceScoreUtil.fillAllScores(new JSONObject("{\"overall\":0,\"details\":[],\"fluency\":{\"overall\":0}}"), r);
        assertEquals("0,0,0", r.appraise);
    }
}
