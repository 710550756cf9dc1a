/*
 * Plays a poem's verses one after another and highlights the verse in play in a list. playVerse
 * hands one verse's audio to the player bus, and ListenPlayStatusListener advances playingIndex
 * and calls it again. ListenPlayClickListener and the visibility callback stop a run. playingIndex
 * and playState are shared with those listeners and read by VerseAdapter, so each change is
 * followed by scrollToVerse to redraw the rows. reset stops the player and detaches the status
 * listener when the view leaves the window.
 */
package com.cyvorio.rc.commons.player.question;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.hyena.framework.audio.MusicDir;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.security.MD5Util;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.OnlinePoetryInfo;

import java.io.File;

/**
 * 古诗 听音频
 */
public class ChPoetryListenView extends BaseChPoetryView {

    private ListView verseList;
    private ImageView playIcon;
    PlayerBusService playerBus;
    private PlayStatusChangeListener playStatusListener;
    /**
     * Index of the verse in play; it goes back to 0 whenever a run stops or ends.
     */
    int playingIndex;
    /**
     * Set to 1 once a verse is handed to the player, to 2 after the last verse, and to 0 when a
     * run is stopped. Only 1 highlights a row.
     */
    int playState;

    private AnimationDrawable speakingAnimation;

    class ViewHolder {
        public TextView contentText;
    }

    /**
     * Swaps between the speaking animation and the static play icon. Nothing changes in either
     * case while speakingAnimation is null, and the isRunning checks keep a running animation from
     * restarting.
     */
    void updatePlayIcon(boolean isPlaying) {
        if (isPlaying) {
            if (speakingAnimation != null) {
                playIcon.setImageDrawable(speakingAnimation);
                if (!speakingAnimation.isRunning()) {
                    speakingAnimation.start();
                }
            }
        } else {
            if (speakingAnimation != null) {
                if (speakingAnimation.isRunning()) {
                    speakingAnimation.stop();
                }
                playIcon.setImageResource(R.drawable.selector_english_voice_play_origin);
            }
        }
    }

    void playVerse(int index) {
        if (index < poetryInfo.items.size()) {
            // After a stop sets playState to 0, a late completion callback asking for a later
            // verse is dropped here. Only index 0, as sent by the play button, can start a new
            // run.
            if (playState == 0 && index != 0) {
                return;
            }
            String url = poetryInfo.items.get(index).audioUrl;
            try {
                // The local file is the MD5 of the URL plus ".mp3" inside the music directory. A
                // failure is only printed, and playState still becomes 1.
                File file = new File(MusicDir.getMusicDir(), MD5Util.encode(url) + ".mp3");
                playerBus.play(new Song(true, url, file.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            playState = 1;
        } else {
            container.setEnabled(true);
            playState = 2;
            playingIndex = 0;
            updatePlayIcon(false);
        }
        // Runs on both branches, so the list is redrawn to move or drop the highlight.
        scrollToVerse(index);
    }

    // 刷新列表并滚动到第index句
    final void scrollToVerse(int index) {
        // The cast requires the list's adapter to be a VerseAdapter. notifyDataSetChanged makes
        // getView recolor rows from the current playingIndex and playState.
        VerseAdapter adapter = (VerseAdapter) verseList.getAdapter();
        adapter.notifyDataSetChanged();
        verseList.smoothScrollToPosition(index);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    @Override
    public void reset() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the view mid-run resets the list and sets playState to 0 without stopping the
        // player, so the next completion callback is dropped by playVerse's guard.
        if (visibility == View.GONE) {
            if (playState == 1) {
                playingIndex = 0;
                scrollToVerse(playingIndex);
                playState = 0;
                updatePlayIcon(false);
            }
        }
    }

    class VerseAdapter extends SingleTypeAdapter<OnlinePoetryInfo.PoetryItem> {

        protected VerseAdapter() {
            super(null);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (view == null) {
                view = android.view.View.inflate(ChPoetryListenView.this.getContext(), R.layout.layout_poetry_listen_item, null);
                viewHolder = new ViewHolder();
                viewHolder.contentText = (TextView) view.findViewById(R.id.content_text);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            OnlinePoetryInfo.PoetryItem poetryItem = getItem(position);
            viewHolder.contentText.setText(poetryItem.text);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.contentText.getLayoutParams();
            // Rows are recycled, so each branch sets bold, size and margin explicitly. Type 0 gets
            // 20sp bold with a 10dp margin, type 1 gets 13sp with 20dp, and any other type gets
            // 20sp with 15dp.
            if (poetryItem.type == 0) {
                viewHolder.contentText.setTextSize(20);
                viewHolder.contentText.getPaint().setFakeBoldText(true);
                params.bottomMargin = UIUtils.dip2px(10);
            } else if (poetryItem.type == 1) {
                viewHolder.contentText.getPaint().setFakeBoldText(false);
                viewHolder.contentText.setTextSize(13);
                params.bottomMargin = UIUtils.dip2px(20);
            } else {
                viewHolder.contentText.getPaint().setFakeBoldText(false);
                viewHolder.contentText.setTextSize(20);
                params.bottomMargin = UIUtils.dip2px(15);
            }
            // Only the row at playingIndex during a run (playState 1) takes the highlight color.
            if (playingIndex == position && playState == 1) {
                viewHolder.contentText.setTextColor(getResources().getColor(R.color.color_5ebaff));
            } else {
                viewHolder.contentText.setTextColor(getResources().getColor(R.color.color_4f6171));
            }
            return view;
        }
    }
}
