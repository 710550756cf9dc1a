/*
 * Shows a picture book one page at a time in a ViewPager. Each page plays its audio, overlays
 * tappable word markers, and moves on when the audio ends or when a spoken attempt is scored.
 * createView must run first: it loads the pages and shows page 0. After that, the player's status
 * callback drives scheduleAutoPlay, which either advances through goNext or opens voice
 * evaluation. The selected state of playStatusIcon acts as the paused flag, and hidden,
 * pendingWordResume, pageJustChanged and playProgress are shared between callbacks to decide
 * whether an audio end advances, resumes or does nothing. Finishing the last page reports a null
 * answer to the listener.
 */
package com.cyvorio.en.question.look;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.service.audio.listener.ProgressChangeListener;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.OnlineQuestionLookInfo;
import com.cyvorio.en.beans.oral.OralEvalInfo;
import com.cyvorio.en.question.AnswerData;
import com.cyvorio.en.question.CacheManager;
import com.cyvorio.en.question.IAnswerListener;
import com.cyvorio.en.question.IQuestionView;
import com.cyvorio.en.utils.ViewUtil;
import com.cyvorio.en.widgets.RecordVoiceWidget;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本图片展示
 */
public class PictureBookView extends RelativeLayout implements IQuestionView<PictureBookView.PictureBook> {

    /**
     * Looked up from the application context in initViews. playStatusListener is added to its
     * observer and progressListener is passed to the observer's a method; together they drive
     * auto-advance and resume.
     */
    private PlayerBusService playerBus;
    private RelativeLayout panel;
    private ViewPager backgroundPager;
    private TextView answerWordText;
    private TextView indexText;
    private ImageView playStatusIcon;
    private FrameLayout voiceLayout;
    private RecordVoiceWidget voiceWidget;
    private ImageView closeIcon;
    private ImageView awardIcon;

    private PicturePagerAdapter pagerAdapter;

    /**
     * Index of the next page to show. showCurrentPage reads pages.get(pageIndex) and then
     * increments it, so after page 0 is shown it is 1, which serves both as the 1-based label and
     * as the target for goNext.
     */
    private int pageIndex;
    /**
     * True while the window is invisible or gone, or after reset; scheduleAutoPlay returns early
     * while it is set.
     */
    private boolean hidden;

    private PictureBook pictureBook;

    private IAnswerListener answerListener;

    private OnlineQuestionLookInfo.PictureBookInfo currentInfo;

    /**
     * Set when a tapped word interrupted page audio; the next audio-end callback then resumes the
     * page audio from playProgress instead of advancing.
     */
    private boolean pendingWordResume = false;
    /**
     * Latest position reported to progressListener, used to restart page audio where it stopped.
     */
    private long playProgress;
    /**
     * True for 500 ms after each page selection, so an audio-end callback in that window neither
     * advances nor opens voice evaluation.
     */
    private boolean pageJustChanged = false;

    public PictureBookView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.layout_look_picture_book_view, this);

        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        playerBus.getObserver().a(progressListener);

        panel = (RelativeLayout) findViewById(R.id.rl_panel);
        backgroundPager = (ViewPager) findViewById(R.id.vp_background);

        answerWordText = (TextView)findViewById(R.id.en_answer_word);

        indexText = (TextView)findViewById(R.id.tv_index);
        playStatusIcon = (ImageView) findViewById(R.id.iv_play_status);
        voiceLayout = (FrameLayout)findViewById(R.id.fl_voice);
        closeIcon = (ImageView)findViewById(R.id.iv_close);
        awardIcon = (ImageView) findViewById(R.id.iv_award);

        voiceWidget = (RecordVoiceWidget)findViewById(R.id.layout_voice_container);

        playStatusIcon.setOnClickListener(playClickListener);

        pagerAdapter = new PicturePagerAdapter();

        voiceWidget.setStatusListener(voiceCallback);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        // The evaluation panel starts hidden and only appears through showVoiceEval, for pages
        // whose isRepeat is not 0.
        hideVoiceLayout();
    }

    @Override
    public View createView(PictureBook model, IAnswerListener answerListener) {
        pictureBook = model;
        this.answerListener = answerListener;

        // Every page's title is overwritten with bookPath because PicturePagerAdapter passes title
        // to CacheManager.resolvePngUri when it loads each image.
        for(OnlineQuestionLookInfo.PictureBookInfo info : model.pages) {
            info.title = model.bookPath;
        }

        pagerAdapter.setPages(model.pages);
        // Keeps up to two pages on each side of the current one created, so neighbouring images
        // are already loading.
        backgroundPager.setOffscreenPageLimit(2);
        backgroundPager.setAdapter(pagerAdapter);

        backgroundPager.addOnPageChangeListener(pageChangeListener);

        // The first page is shown directly here, not through onPageSelected; model.pages must not
        // be empty because this reads index 0.
        showCurrentPage();

        return this;
    }

    @Override
    public void start() {
        // Stops audio and detaches both player listeners, after which an audio end no longer
        // triggers auto-play; this class adds them only once, in initViews.
        if(playerBus != null) {
            stopAudio();
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
            playerBus.getObserver().b(progressListener);
        }
    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {
        // Marks the view hidden and paused, so pending auto-play callbacks return early and the
        // play icon shows the stopped state.
        hidden = true;
        stopAudio();
        playStatusIcon.setSelected(true);
    }

    @Override
    public void release() {
        // Clears hidden and restarts the current page's audio from the last recorded progress;
        // currentInfo must already be set by createView.
        hidden = false;
        playStatusIcon.setSelected(false);
        playAudioFrom(currentInfo.audio, playProgress);
    }

    private void showCurrentPage() {
        // Reads the page before incrementing pageIndex, so with 3 pages, showing index 0 sets the
        // label to 1/3 and leaves pageIndex at 1.
        currentInfo = pictureBook.pages.get(pageIndex);

        pageIndex++;

        // The end callback of this audio is what later schedules auto-advance.
        playAudio(currentInfo.audio);

        playStatusIcon.setSelected(false);

        answerWordText.setText(currentInfo.word);

        indexText.setText(pageIndex + "/" + pictureBook.pages.size());

        addPointWords(currentInfo.pointReads);
    }

    public void playAudio(String path) {
        // An empty or null path plays nothing. A downloaded file is played from its local download
        // path; otherwise the Song is built with true and an empty local path. Player exceptions
        // are printed and swallowed.
        if(!TextUtils.isEmpty(path)) {
            Song song;
            if(EnAudioDownloadHelper.getInstance().isAudioDownloaded(path)) {
                song = new Song(false, path, FileUtils.getDownloadPath(path));
            } else {
                song = new Song(true, path, "");
            }
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the source the same way as playAudio, then passes time to playerBus.a after play;
     * used to resume page audio from playProgress.
     */
    public void playAudioFrom(String path, long time) {
        if(!TextUtils.isEmpty(path)) {
            Song song;
            if(EnAudioDownloadHelper.getInstance().isAudioDownloaded(path)) {
                song = new Song(false, path, FileUtils.getDownloadPath(path));
            } else {
                song = new Song(true, path, "");
            }
            try {
                playerBus.play(song);
                playerBus.a(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopAudio() {
        if(playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Becoming visible only clears hidden and does not resume audio; becoming invisible or
        // gone stops audio and marks the icon paused, as reset does.
        if(visibility == View.VISIBLE) {
            if(hidden) {
                hidden = false;
            }
        } else if(visibility == INVISIBLE || visibility == GONE) {
            hidden = true;
            stopAudio();
            playStatusIcon.setSelected(true);
        }
    }

    /**
     * Runs 200 ms after an audio-end status. If hidden is set it does nothing. A pending word
     * resume restarts page audio from playProgress. Otherwise, if the user has not paused and no
     * page was selected in the last 500 ms, a page with isRepeat 0 advances after another 1200 ms,
     * and any other page opens voice evaluation.
     */
    private void scheduleAutoPlay() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(hidden) {
                    return;
                }

                if(pendingWordResume) {
                    pendingWordResume = false;
                    playStatusIcon.setSelected(false);
                    playAudioFrom(currentInfo.audio, playProgress);
                } else if(!playStatusIcon.isSelected() && !pageJustChanged){
                    if(currentInfo.isRepeat == 0) {
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goNext();
                            }
                        } , 1200);
                    } else {
                        showVoiceEval();
                    }
                }
            }
        }, 200);
    }

    private void addPointWords(List<OnlineQuestionLookInfo.PointInfo> pointInfos) {
        // Runs before the empty check, so the previous page's markers are cleared even when this
        // page has none.
        panel.removeAllViews();

        if(pointInfos.size() == 0) {
            return;
        }

        float screenWidth = ViewUtil.getScreenWidth();
        float screenHeight = ViewUtil.getScreenHeight();
        for(OnlineQuestionLookInfo.PointInfo info : pointInfos) {
            // Each marker is anchored at the box centre, with x from locations 0 and 2 and y from
            // 1 and 3, using integer division; each locations list therefore needs at least four
            // entries.
            int x = (info.locations.get(0) + info.locations.get(2)) / 2;
            int y = (info.locations.get(1) + info.locations.get(3)) / 2;

            PointWordView view = new PointWordView(getContext(), info, wordPlayListener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Box coordinates use a 1624 x 750 space scaled to the screen: centre (200, 300) on a
            // 2436 x 1125 screen gives leftMargin 300 and topMargin 450 minus UIUtils.dip2px(40.0F).
            params.leftMargin = (int)((float)x / 1624 * screenWidth);
            params.topMargin = (int)((float)y / 750 * screenHeight) - UIUtils.dip2px(40.0F);
            panel.addView(view, params);
        }

    }

    private void hideVoiceLayout() {
        voiceLayout.setVisibility(GONE);
    }

    /**
     * Shows the panel with the award hidden, and fills OralEvalInfo with the page's word, its
     * audio URL and a fixed audioId of "0". Tapping the panel toggles page audio through
     * playClickListener.
     */
    private void showVoiceEval() {
        voiceLayout.setVisibility(VISIBLE);
        awardIcon.setVisibility(INVISIBLE);

        OralEvalInfo info = new OralEvalInfo();
        info.sampleWord = currentInfo.word;
        info.audioId = "0";
        info.audioUrl = currentInfo.audio;
        voiceWidget.setEvalInfo(info);
        voiceWidget.showPicLayout();
        voiceWidget.setPlayRecordVisible(false);

        voiceLayout.setOnClickListener(playClickListener);
    }

    /**
     * Shows the award icon for delay milliseconds, then hides it and advances with goNext.
     */
    private void showPerfectAward(int delay) {
        awardIcon.setVisibility(VISIBLE);
        awardIcon.setImageResource(R.mipmap.icon_read_award_perfect);

        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                awardIcon.setVisibility(GONE);
                goNext();
            }
        }, delay);
    }

    /**
     * Uses the same timing as showPerfectAward, with the good-award image.
     */
    private void showGoodAward(int delay) {
        awardIcon.setVisibility(VISIBLE);
        awardIcon.setImageResource(R.mipmap.icon_read_award_good);

        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                awardIcon.setVisibility(GONE);
                goNext();
            }
        }, delay);
    }

    /**
     * Called by the close icon, auto-advance, the awards and low scores. When pageIndex equals the
     * page count, the last page is showing and the listener gets a null answer. Otherwise the
     * animated move fires onPageSelected, which shows the next page. For example, with 3 pages: on
     * page 1 pageIndex is 2, so it moves to item 2; on page 2 it is 3, so the book finishes.
     */
    private void goNext() {
        hideVoiceLayout();

        if(pageIndex == pictureBook.pages.size()) {
            answerListener.onAnswer((AnswerData) null);
        } else {
            backgroundPager.setCurrentItem(pageIndex, true);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Syncs pageIndex to the selected position before showCurrentPage increments it, so
            // swipes and goNext keep the label and the next index consistent.
            pageIndex = position;
            pageJustChanged = true;
            playStatusIcon.setSelected(false);
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageJustChanged = false;
                }
            } , 500);
            showCurrentPage();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            // Only these two status codes schedule auto-play; all others are ignored.
            switch (status) {
                case -1:
                case 7:
                    scheduleAutoPlay();
                    break;
            }
        }
    };

    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selected means paused: a tap then restarts page audio from the beginning, not from
            // playProgress. Otherwise the tap stops audio and marks the view paused.
            if(playStatusIcon.isSelected()) {
                playAudio(currentInfo.audio);
                playStatusIcon.setSelected(false);
            } else {
                stopAudio();
                playStatusIcon.setSelected(true);
            }
        }
    };

    private PointWordView.OnWordPlayListener wordPlayListener = new PointWordView.OnWordPlayListener() {
        @Override
        public void onWordPlay(OnlineQuestionLookInfo.PointInfo info) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the user had already paused, the resume flag is set at once. Otherwise the icon
            // is marked paused and the flag is set only after 500 ms; a scheduleAutoPlay run
            // before then finds the flag false and the icon selected, so it neither advances nor
            // opens evaluation.
            if(playStatusIcon.isSelected()) {
                pendingWordResume = true;
            } else {
                playStatusIcon.setSelected(true);

                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pendingWordResume = true;
                    }
                }, 500);
            }
            playAudio(info.audio);
        }
    };

    private ProgressChangeListener progressListener = new ProgressChangeListener() {
        @Override
        public void a(long progress, long total) {
            // Keeps only the latest reported position.
            playProgress = progress;
        }
    };

    private RecordVoiceWidget.AudioPlayCallback voiceCallback = new RecordVoiceWidget.AudioPlayCallback() {
        @Override
        public void onEvalResult(VoxResult voxResult) {
            // Scores above 74 get the perfect award and scores above 50 the good one; both set
            // index to 3 and advance after 1000 ms. A score of 50 or below sets index to 1 and
            // advances at once. For example, 75 is perfect, 74 and 51 are good, and 50 goes
            // straight on.
            if(voxResult.overall > 74) {
                showPerfectAward(1000);
                currentInfo.index = 3;
            } else if(voxResult.overall > 50) {
                showGoodAward(1000);
                currentInfo.index = 3;
            } else {
                currentInfo.index = 1;
                goNext();
            }
        }

        @Override
        public void onStatusChanged(int status) {

        }
    };

    /**
     * Creates one full-size image per page. The ImageView itself is the page key, which is why
     * isViewFromObject compares by identity and destroyItem removes the object directly.
     */
    private static class PicturePagerAdapter extends PagerAdapter {

        private List<OnlineQuestionLookInfo.PictureBookInfo> pages = new ArrayList<>();

        /**
         * Copies the given page references into its own list, and null yields an empty pager. It
         * does not notify the pager of changes, so createView calls it before setAdapter.
         */
        public void setPages(List<OnlineQuestionLookInfo.PictureBookInfo> pages) {
            this.pages.clear();
            if(pages != null) {
                this.pages.addAll(pages);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // title carries the book path set in createView; a default image resource is passed to
            // ImageFetcher along with the URL.
            String url = CacheManager.getInstance().resolvePngUri(pages.get(position).image, pages.get(position).title);
            ImageFetcher.getInstance().loadImage(url, view, R.mipmap.icon_default_img);

            container.addView(view, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object key) {
            return view == key;
        }
    }

    /**
     * Input model for createView: the ordered pages and the book path used to resolve their
     * images.
     */
    public static class PictureBook {
        public List<OnlineQuestionLookInfo.PictureBookInfo> pages = new ArrayList<>();
        public String bookPath;
    }
}
