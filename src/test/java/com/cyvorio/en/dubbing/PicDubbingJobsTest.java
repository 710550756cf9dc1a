/*
 * Tests the day-1 picture dubbing. The account has sections 1 to 3 of day 1 done, so the lesson
 * opens at its show section. The test records both sentences and checks that "next" refuses while
 * one is unrecorded. After the preview appears, it reads the saved work, the voice files and the
 * section's status back from the server.
 */
package com.cyvorio.en.dubbing;

import android.view.View;
import android.widget.ListView;

import com.cyvorio.en.R;
import com.cyvorio.en.modules.dubbing.DubbingPreviewFragment;
import com.cyvorio.en.modules.dubbing.PlayPicDubbingFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Day 1: the picture dubbing after the play section. */
public class PicDubbingJobsTest extends DubbingJobs {

    /** G1: each sentence recorded and scored in its row; "next" only once all are recorded; the work saved at the preview's level and the section done. */
    @Test
    public void recordsEachSentenceAndSavesThePictureWork() throws Exception {
        microphone(3000);
        // Map position 1 is the day-1 node.
        openShow("13800001401", 1, 1);
        PlayPicDubbingFragment pic = waitForScreen(activity, PlayPicDubbingFragment.class);
        ListView list = (ListView) pic.getView().findViewById(R.id.lv_question);
        record(list, 0);
        assertTrue(texts(list).contains("I have a cat.\n"));
        assertTrue(pic.getView().findViewById(R.id.iv_gesture_hand).isShown());
        View next = pic.getView().findViewById(R.id.tv_play_next);
        next.performClick();
        // With only the first sentence recorded, next shows this toast and stays on the page.
        assertEquals("还有句子没录完哦\n", texts(ShadowToast.getLatestToast().getView()));

        // Tapping the second row makes it the current sentence, and record then waits for it to
        // reach the top of the list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        record(list, 1);
        next.performClick();
        DubbingPreviewFragment preview = waitForScreen(activity, DubbingPreviewFragment.class);
        assertTrue(preview.getView().findViewById(R.id.fr_picture).isShown());

        String token = new JSONObject(com.hyena.framework.utils.AppPreferences.getStringValue("user_ifs")).getString("token");
        JSONObject work = api("/mvp/recommend/get-recommend-works", "token=" + token + "&lessonDay=1").getJSONObject("data").getJSONObject("userWorks");
        assertTrue(work.toString(), work.getInt("sdkScoreCnt") > 100);
        // For example, a mark of 1 from the server must match a preview level of 3.
        assertEquals(work.toString(), preview.getArguments().getInt("dubbing_level"), 3 * work.getInt("mark")); // the overview's level: the preview's
        JSONArray voices = api("/mvp/course/course-study-report", "token=" + token + "&lessonDay=1").getJSONObject("data").getJSONArray("drawLessonWork");
        assertEquals(2, voices.length());
        for (int i = 0; i < 2; i++) assertTrue(new File(voices.getJSONObject(i).getString("userVoiceUrl")).length() > 44);
        JSONArray sections = api("/mvp/course/course-section-index", "token=" + token + "&lessonDay=1").getJSONObject("data").getJSONArray("sectionInfo");
        // Index 3 is the fourth section, the one that user left undone for day 1; after the work
        // is saved it must report status 2.
        assertEquals(2, sections.getJSONObject(3).getInt("status"));
    }
}
