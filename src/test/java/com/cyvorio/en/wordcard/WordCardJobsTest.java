/*
 * Checks the word-card bag for a newly registered user. After opening the bag from Home, the test
 * reads the unit list, the owned/total counter and the grid's cards straight from the adapter. It
 * then taps the first card whose status is 3 and expects a toast, with the bag still on top.
 */
package com.cyvorio.en.wordcard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvorio.en.MainActivity;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.UnitWordDataBean;
import com.cyvorio.en.modules.main.WordCardFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WordCardJobsTest extends WordCoachTestBase {

    /** D1: the bag lists the server's units and the current unit's cards, counts owned/total, and a locked card only says so. */
    @Test
    public void browseBagAndTapLockedCard() throws Exception {
        MainActivity activity = launchLoggedIn("13800000101");
        WordCardFragment bag = openBag(activity);
        View view = bag.getView();
        RecyclerView units = (RecyclerView) view.findViewById(R.id.rv_unit);
        assertEquals(2, units.getAdapter().getItemCount());
        assertTrue(texts(units).contains("1"));
        assertEquals("0/8", ((TextView) view.findViewById(R.id.tv_index)).getText().toString());

        GridView grid = grid(bag);
        String words = "";
        int locked = -1;
        // Reads cards through the adapter rather than the child views, so every card in the grid's
        // data is listed, in adapter order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            UnitWordDataBean card = (UnitWordDataBean) grid.getAdapter().getItem(i);
            words += card.word + " ";
            // Only the first card with status 3 is kept; if none has it, locked stays -1 and the
            // assertion below fails.
            if (card.status == 3 && locked < 0) locked = i;
        }
        assertEquals("cat dog apple banana ", words);
        assertEquals(2, locked); // day 2 is not open yet for a new user

        // performItemClick hands the view, position and id to the grid's item-click listener; the
        // position is reused as the id.
        grid.performItemClick(grid.getChildAt(locked), locked, locked);
        // Gives the click time to post its toast before the latest toast is read.
        runFor(200);
        assertEquals("卡片尚未解锁哦", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());
        assertTrue(top(activity) == bag);
    }
}
