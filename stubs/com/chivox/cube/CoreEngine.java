// Stand-in for the Chivox speech-evaluation engine (com.chivox.cube.CoreEngine), as the app's
// ChivoxEvalServiceImpl calls it: evaluate a recorded 16-bit PCM WAV file against the reference and
// answer the engine's JSON result. The engine can't be had here, so the result is computed from the
// recorded signal alone (20 ms frames, voiced at RMS >= 600): "overall" = 60 x voiced share of the
// spoken stretch + 40 x loudness of the voiced frames, "fluency.overall" = the voiced share in
// percent, and one "details" entry per reference word, scored the same way on its equal slice of
// the spoken stretch (for the "en_word_child" core the entries stand under "details"."word"). It
// recognises no words. Silence scores 0.
package com.chivox.cube;

import android.content.Context;

import com.chivox.cube.pattern.LmText;
import com.chivox.cube.pattern.RefText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CoreEngine {
    private static final double VOICE_RMS = 600;
    private static final double FULL_LOUDNESS_RMS = 4000;

    public static String evaluate(Context context, String coreType, RefText refText, String wavPath)
            throws IOException, JSONException {
        double[] rms = frameRms(new File(wavPath));
        int first = -1, last = -1;
        for (int i = 0; i < rms.length; i++) {
            if (rms[i] >= VOICE_RMS) {
                if (first < 0) first = i;
                last = i;
            }
        }
        StringBuilder text = new StringBuilder();
        if (refText != null && refText.lmTexts != null) {
            for (LmText lmText : refText.lmTexts) text.append(text.length() > 0 ? " " : "").append(lmText.text);
        } else if (refText != null && refText.text != null) {
            text.append(refText.text);
        }
        String ref = text.toString().trim();
        String[] words = ref.isEmpty() ? new String[0] : ref.split("\\s+");
        boolean pred = "en_pred_score".equals(coreType);
        JSONArray details = new JSONArray();
        int from = 0;
        for (int w = 0; w < words.length; w++) {
            int begin = ref.indexOf(words[w], from);
            from = begin + words[w].length();
            int sliceStart = first < 0 ? 0 : first + (last - first + 1) * w / words.length;
            int sliceEnd = first < 0 ? -1 : first + (last - first + 1) * (w + 1) / words.length - 1;
            details.put(new JSONObject().put(pred ? "text" : "char", words[w]).put("beginindex", begin)
                    .put("endindex", from - 1).put("score", score(rms, sliceStart, sliceEnd)));
        }
        int fluency = first < 0 ? 0 : (int) Math.round(100 * voicedShare(rms, first, last));
        JSONObject result = new JSONObject().put("overall", score(rms, first, last))
                .put("details", "en_word_child".equals(coreType) ? new JSONObject().put("word", details) : details);
        result.put("fluency", pred ? (Object) fluency : new JSONObject().put("overall", fluency));
        return result.toString();
    }

    private static double voicedShare(double[] rms, int start, int end) {
        int voiced = 0;
        for (int i = start; i <= end; i++) if (rms[i] >= VOICE_RMS) voiced++;
        return end < start ? 0 : (double) voiced / (end - start + 1);
    }

    /** 0..100 over frames [start, end]; 0 when none of them is voiced. */
    private static int score(double[] rms, int start, int end) {
        int voiced = 0;
        double sum = 0;
        for (int i = Math.max(0, start); i <= end; i++) {
            if (rms[i] >= VOICE_RMS) {
                voiced++;
                sum += rms[i];
            }
        }
        if (voiced == 0) return 0;
        double loudness = Math.min(1, sum / voiced / FULL_LOUDNESS_RMS);
        return (int) Math.min(100, Math.round(60 * voicedShare(rms, start, end) + 40 * loudness));
    }

    /** RMS of each 20 ms frame of the WAV's 16-bit mono samples (44-byte header skipped). */
    private static double[] frameRms(File wav) throws IOException {
        RandomAccessFile in = new RandomAccessFile(wav, "r");
        try {
            byte[] bytes = new byte[(int) Math.max(0, in.length() - 44)];
            in.seek(Math.min(44, in.length()));
            in.readFully(bytes);
            int frame = 16000 / 50;
            int samples = bytes.length / 2;
            double[] rms = new double[samples / frame];
            for (int f = 0; f < rms.length; f++) {
                double sum = 0;
                for (int i = f * frame; i < (f + 1) * frame; i++) {
                    short s = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
                    sum += (double) s * s;
                }
                rms[f] = Math.sqrt(sum / frame);
            }
            return rms;
        } finally {
            in.close();
        }
    }
}
