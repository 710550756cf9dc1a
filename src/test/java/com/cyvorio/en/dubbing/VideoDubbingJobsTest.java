/*
 * Tests the day-6 video dubbing. The first test publishes a second account's work, whose URL
 * points at a file on the local server, and checks that the overview plays the lesson video from a
 * local file and that the grid opens the posted URL. The second test records two sentences and
 * checks the merged MP4 for one video track and the microphone's tone in each sentence's slot. It
 * also proves the work reaches another viewer's recommendations only after the preview's next is
 * tapped, by comparing the file bytes.
 */
package com.cyvorio.en.dubbing;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.cyvorio.en.R;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.modules.dubbing.DubbingOverviewFragment;
import com.cyvorio.en.modules.dubbing.DubbingPreviewFragment;
import com.cyvorio.en.modules.dubbing.DubbingRecommendFragment;
import com.cyvorio.en.modules.dubbing.PlayDubbingFragment;
import com.cyvorio.en.modules.dubbing.view.EnDubbingVideoView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Day 6 (review course): the video dubbing, from the overview of works to the published work. */
public class VideoDubbingJobsTest extends DubbingJobs {

    /** G2: the overview plays the lesson's own video, and another child's published work opens in the recommended works. */
    @Test
    public void overviewShowsTheLessonVideoAndPublishedWorksOfOthers() throws Exception {
        // lessonDay 7 makes user mark all of day 6's sections done for this account.
        String other = user("13800001403", 7);
        String url = "https://localhost:" + PORT + "/media/d6/cut.mp4";
        // The URL is served by the same local server, so the recommended screen must play this
        // exact address.
        post("/mvp/recommend/save-works", new JSONObject().put("token", other).put("lessonDay", "6").put("sdkScoreCnt", 170).put("worksUrl", url));
        api("/mvp/recommend/publish-works", "token=" + other + "&lessonDay=6");

        // Map position 2 is the day-6 node.
        openShow("13800001404", 6, 2);
        DubbingOverviewFragment overview = waitForScreen(activity, DubbingOverviewFragment.class);
        final GridView works = (GridView) overview.getView().findViewById(R.id.gv_recommend_works);
        runUntil("recommended works", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one child is expected, the single work the other account published.
                return works.isShown() && works.getChildCount() == 1;
            }
        });
        String lessonVideo = ((EnDubbingVideoView) overview.getView().findViewById(R.id.videoView)).getVideoPath();
        // The lesson video must be a file: URL whose file is non-empty, meaning it plays from a
        // stored copy.
        assertTrue(lessonVideo, lessonVideo.startsWith("file:") && new File(new URL(lessonVideo).getPath()).length() > 0);
        assertTrue(overview.getView().findViewById(R.id.ll_no_works).isShown());

        // The other account's published work is the grid's only item, at index 0.
        works.performItemClick(works.getChildAt(0), 0, 0);
        waitForScreen(activity, CommonDialog.class).getView().findViewById(R.id.btn_ok).performClick(); // 确定: the work, not cached, plays on mobile data
        DubbingRecommendFragment recommend = waitForScreen(activity, DubbingRecommendFragment.class);
        assertEquals(url, ((EnDubbingVideoView) recommend.getView().findViewById(R.id.videoView)).getVideoPath());
    }

    /** Whether the viewer's recommended works of day 6 hold a work whose file on the server is this one. */
    private static boolean recommended(String viewer, byte[] work) throws Exception {
        // The list is fetched fresh on each call, so calls before and after publishing can give
        // different answers.
        JSONArray works = api("/mvp/recommend/get-recommend-works", "token=" + viewer + "&lessonDay=6").getJSONObject("data").getJSONArray("recommendRankList");
        boolean found = false;
        // Each work's file is downloaded and compared byte for byte; |= keeps one match true, and
        // an empty list returns false.
        for (int i = 0; i < works.length(); i++) found |= Arrays.equals(work, read(new URL(works.getJSONObject(i).getString("worksUrl")).openStream()));
        return found;
    }

    /** G3 + G4: two sentences recorded over the video, merged with it, uploaded and saved, then published for others to see. */
    @Test
    public void recordedSentencesAreMergedUploadedPublishedAndRecommended() throws Exception {
        microphone(3000);
        openShow("13800001405", 6, 2);
        waitForScreen(activity, DubbingOverviewFragment.class).getView().findViewById(R.id.tv_start_show).performClick();
        final PlayDubbingFragment play = waitForScreen(activity, PlayDubbingFragment.class);
        ListView list = (ListView) play.getView().findViewById(R.id.lv_question);
        record(list, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        record(list, 1);
        View next = play.getView().findViewById(R.id.tv_play_next);
        assertTrue(next.isEnabled());
        next.performClick();

        DubbingPreviewFragment preview = waitForScreen(activity, DubbingPreviewFragment.class);
        // The merged file's path comes from the preview's arguments, so the check reads the exact
        // file the app produced.
        File merged = new File(preview.getArguments().getString("mux_out_file_path"));
        Movie movie = MovieCreator.build(merged.getPath());
        Track voice = null;
        int videoTracks = 0;
        for (Track track : movie.getTracks()) {
            // "vide" and "soun" are the MP4 handler types for video and audio tracks.
            if ("vide".equals(track.getHandler())) videoTracks++;
            if ("soun".equals(track.getHandler())) voice = track;
        }
        assertEquals(1, videoTracks);
        // The sound is the child's voice: the microphone's tone in each sentence's two seconds.
        int rate = (int) ((AudioSampleEntry) voice.getSampleDescriptionBox().getSampleEntry()).getSampleRate();
        // The buffer holds five seconds of 16-bit single-channel samples, rate × 2 bytes per
        // second; at 16,000 Hz that is 160,000 bytes.
        ByteBuffer pcm = ByteBuffer.allocate(rate * 2 * 5).order(ByteOrder.LITTLE_ENDIAN);
        // Samples are taken in order while they fit, and a sample larger than the space left is
        // skipped.
        for (Sample sample : voice.getSamples()) if (pcm.remaining() >= sample.getSize()) pcm.put(sample.asByteBuffer());
        for (int sentence = 0; sentence < 2; sentence++) {
            int peak = 0;
            // Each sentence owns a two-second slot, and its peak is read over the second half of
            // the slot's first second. At 16,000 Hz, sentence 1 covers samples 40,000 to 47,999,
            // and getShort reads at byte offset 2 × i.
            for (int i = sentence * rate * 2 + rate / 2; i < sentence * rate * 2 + rate; i++) peak = Math.max(peak, Math.abs(pcm.getShort(2 * i)));
            // A peak above 2000 out of 32767 separates the tone from silence.
            assertTrue("sentence " + sentence + " peak " + peak, peak > 2000);
        }
        String viewer = user("13800001406", 7);
        byte[] bytes = Files.readAllBytes(merged.toPath());
        // Before next is tapped the work must not be recommended, so the later true result comes
        // from that tap.
        assertFalse(recommended(viewer, bytes));

        preview.getView().findViewById(R.id.tv_next).performClick();
        runUntil("report or award", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits only for the preview to leave the top, since either a report or
                // an award may follow.
                return !(top(activity) instanceof DubbingPreviewFragment);
            }
        });
        assertTrue(recommended(viewer, bytes));
    }
}
