/*
 * Shows one page of a point-and-read exercise: a background image with one clickable hot area per
 * track, and plays each track's audio through the shared DotReadManager. Loading the image leads
 * to setData, which builds the hot areas and may start playback; playItem fetches or reuses the
 * cached audio, then showItem draws the translation and asks the manager to play the track's time
 * span. The manager's state, read through getPageIndex and getPlayMode, decides what a tap does.
 * readListener moves on to the next track, the next page or the end of a repeat when the manager
 * reports an index change on this page. Hot-area list positions are track indices minus one
 * throughout.
 */
package com.cyvorio.rc.commons.player.dotread;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.imageloader.base.ImageLoaderListener;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.HttpHelper;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.ToastUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.percent.PercentLayoutHelper;
import com.cyvorio.rc.commons.widgets.percent.PercentRelativeLayout;
import com.cyvorio.rc.commons.xutils.CommonDirContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点读题View
 */
public class DotReadView extends RelativeLayout {

    private ImageView backgroundImage;
    private PercentRelativeLayout dotReadLayout;
    /**
     * Local path of the audio for the track being shown; set by loadAudio or AudioDownloadThread
     * before showItem hands it to the manager.
     */
    String audioPath;
    private TextView translateView;
    private View startMarker;
    private View endMarker;
    /**
     * Page data read by setData, showItem, playItem and readListener; its pageIndex is what this
     * page is matched against in the manager's indices.
     */
    private DotReadQuestionInfo questionInfo;
    private BaseUIFragment fragment;
    /**
     * Zero-based item position last passed to showItem; readListener advances it by one to play
     * the following track.
     */
    private int currentItemIndex;
    /**
     * One view per item in items order, so a 1-based track index t maps to position t - 1; every
     * lookup by trackIndex subtracts one.
     */
    List<View> hotAreaViews = new ArrayList<>();
    /**
     * Shared singleton whose state values pick the tap and playback behavior of this view.
     */
    DotReadManager dotReadManager;

    public DotReadView(Context context, AttributeSet attrs) {
        super(context,attrs);
        dotReadManager = DotReadManager.getInstance(context);
        initViews();
    }

    private void setShowHotArea(int index) {
        DotReadManager.IndexInfo lastIndex = dotReadManager.getLastIndex();
        DotReadManager.IndexInfo nextIndex = dotReadManager.getNextIndex();
        //如果不是复读类型，且不是首尾事件区域，则要根据是否显示热区要求进行显示
        if (!(  dotReadManager.getPageIndex() == 2 &&
                (lastIndex.pageIndex == questionInfo.pageIndex &&
                        lastIndex.trackIndex == index ||
                nextIndex.pageIndex == questionInfo.pageIndex &&
                        nextIndex.trackIndex == index))) {
            if(AppPreferences.getBoolean("pref_show_hot_area", true)) {
                hotAreaViews.get(index-1).setBackgroundResource(R.drawable.hot_area_unclicked);
            } else {
                hotAreaViews.get(index-1).setBackgroundResource(0);
            }
        }
    }

    /**
     * Inflates the page layout into this view and keeps the image and percent layout; hot areas,
     * translation box and markers are added to dotReadLayout later.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.layout_dotread_question_view, this);
        backgroundImage = (ImageView) findViewById(R.id.iv_dot_read_bg);
        dotReadLayout = (PercentRelativeLayout) findViewById(R.id.prl_dot_read);
    }

    /**
     * Resolves the audio for item index and ends in showItem on the UI thread: a cached file is
     * used at once, otherwise the URL is downloaded to a temp file and moved into the cache first.
     * An empty URL only shows a toast and plays nothing.
     */
    private void loadAudio(final String url, final int index) {
        //加载音频
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(getContext(), "加载资源失败[音频不存在]!");
            return;
        } else {
            final File audioFile = CommonDirContext.getCacheFile(url);
            if(!audioFile.exists()) {
                Thread mAudioThread;
                final File tempFile = CommonDirContext.getTempFile(url);
                // A temp file left from an earlier attempt is removed so the download writes a new
                // file.
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                // The loading overlay stays up until the UI-thread callback calls showContent or
                // showLoadError hides it.
                fragment.getLoadingView().setBackgroundColor(0);
                fragment.getLoadingView().showLoading("加载资源中");
                // The download runs off the UI thread; view changes from its callbacks are posted
                // back through UiThreadHandler.
                mAudioThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        HttpHelper.download(url, tempFile.getAbsolutePath(), new HttpHelper.ProgressListener() {
                            @Override
                            public void onStart(long totalSize) {

                            }

                            @Override
                            public void onProgress(long totalSize, long currentSize) {
                                if (!fragment.isInited()) {

                                }
                            }

                            @Override
                            public void onFinish(boolean downloadSucc) {
                                if (downloadSucc) {
                                    // Moving the finished file to the cache path lets a later call
                                    // find it and skip the download.
                                    tempFile.renameTo(audioFile);
                                    audioPath = audioFile.getAbsolutePath();
                                    if (audioPath != null) {
                                        UiThreadHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                fragment.showContent();
                                                audioPath = audioFile.getAbsolutePath();
                                                showItem(index);
                                            }
                                        });
                                    } else {
                                        showLoadError(url, "加载音频资源失败[1]");
                                    }
                                    // Cache bookkeeping is notified only after a successful
                                    // download.
                                    CommonDirContext.onDownloadFinished(url);
                                } else {
                                    // On failure the cache file is never created, so the retry in
                                    // showLoadError downloads again.
                                    showLoadError(url, "加载音频资源失败[2]");
                                }
                            }
                        });
                    }
                };
                mAudioThread.start();

            } else {
                // Cache hit: no loading overlay, but showItem is still posted so it runs on the UI
                // thread as in the download path.
                audioPath = audioFile.getAbsolutePath();
                if (audioPath != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            audioPath = audioFile.getAbsolutePath();
                            showItem(index);
                        }
                    });
                } else {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(DotReadView.this.getContext(), "加载音频资源失败[3]");
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the translation for item index and starts its audio span through the manager;
     * currentItemIndex is set first so readListener knows which hot area is playing.
     */
    private void showItem(final int index) {
        currentItemIndex = index;
        final DotReadQuestionInfo.DotReadQuestionItemInfo item = questionInfo.items.get(index);
        //设置翻译
        dotReadLayout.removeView(translateView);
        boolean showTranslate = false;

        //在复读的状态下，判断是否显示翻译
        if (dotReadManager.getPlayMode() == 2) {
            if (AppPreferences.getBoolean("pref_show_translate", true) && !item.translate.isEmpty()) {
                showTranslate = true;
            }
        } else {
            if(!item.translate.isEmpty()) {
                showTranslate = true;
            }
        }
        if(showTranslate) {
            translateView = new TextView(getContext());
            translateView.setTextColor(getResources().getColor(R.color.white));
            translateView.setTextSize(UIUtils.dip2px(6));
            translateView.setBackgroundResource(R.drawable.bg_translate);
            translateView.setGravity(Gravity.LEFT);
            translateView.setPadding(UIUtils.dip2px(5), UIUtils.dip2px(5), UIUtils.dip2px(5), UIUtils.dip2px(5));
            translateView.setText(item.translate);

            PercentRelativeLayout.LayoutParams params1 = new PercentRelativeLayout.LayoutParams(
                    PercentRelativeLayout.LayoutParams.WRAP_CONTENT,
                    PercentRelativeLayout.LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo info1 = new PercentLayoutHelper.PercentLayoutInfo();
            // The box starts at the hot area's left edge and spans its width, e.g. trackLeft 0.2
            // and trackRight 0.6 give a left margin of 0.2 and a width of 0.4 of the page.
            info1.leftMarginPercent = item.trackLeft;
            //如果在下半部分，则显示在上方
            if (item.trackTop>0.5) {
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                info1.bottomMarginPercent = 1 - item.trackTop;
            } else {
                info1.topMarginPercent = item.trackBottom;
            }
            info1.widthPercent = item.trackRight - item.trackLeft;
            params1.percentLayoutInfo = info1;
            translateView.setLayoutParams(params1);
            dotReadLayout.addView(translateView);
        }
        // The manager receives the audio path before play; the IndexInfo is built from the item
        // count, page index, track index and the item's audio times.
        dotReadManager.setAudioUrl(audioPath);
        dotReadManager.play(new DotReadManager.IndexInfo(questionInfo.items.size(), questionInfo.pageIndex, item.trackIndex, item.audioStart, item.audioEnd, item.audioOffset));
    }

    /**
     * 显示加载失败的消息
     */
    void showLoadError(final String url, final String message) {
        // Runs on the UI thread because the download callbacks call it from the background thread.
        // The retry click reloads the same URL but plays item 0.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                fragment.getLoadingView().setVisibility(GONE);
                fragment.getEmptyView().showEmpty("", message + ",点击重试");
                fragment.getEmptyView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAudio(url, 0);
                    }
                });
            }
        });
    }

    /**
     * 加载背景图
     * @param imageView
     * @param url
     */
    private void loadImage(final ImageView imageView, final String url) {
        //加载图片
        if (TextUtils.isEmpty(url)) {
            // An empty URL shows the empty view without a retry listener.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.getLoadingView().setVisibility(GONE);
                    fragment.getEmptyView().showEmpty("", "加载资源失败[图片不存在]");
                }
            });
        } else {
            // On success it shows content, sets the bitmap and calls setData, so hot areas and
            // autoplay begin only after the background image is loaded; exceptions there are only
            // printed.
            ImageFetcher.getInstance().loadImage(url, null, new ImageLoaderListener() {
                @Override
                public void onProgressUpdate(String imageUrl, View view, int current, int total) {

                }

                @Override
                public void onLoadComplete(String imageUrl, Bitmap image, Object obj) {
                    if (image != null) {
                        try {
                            fragment.showContent();
                            imageView.setImageBitmap(image);
                            setData(questionInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null bitmap shows a retry view whose click repeats this whole image
                        // load.
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.getLoadingView().setVisibility(GONE);
                                fragment.getEmptyView().showEmpty("", "加载图片资源失败，点击重试");
                                fragment.getEmptyView().setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadImage(imageView, url);
                                    }
                                });
                            }
                        });

                    }

                }
            });
        }
    }

    /**
     * Page data parsed from JSON; items keep the pageDetail array order, which sets the hot-area
     * order in setData.
     */
    public static class DotReadQuestionInfo extends BaseObject {

        public int page;
        public int pageIndex;
        public int itemCount;
        public String pageUrl;
        public String audioUrl;
        public List<DotReadQuestionItemInfo> items = new ArrayList<>();

        @Override
        public void parse(JSONObject jsonObject) {
            // The fields may sit under a data object or at the top level; the data object is used
            // when present.
            if(jsonObject.has("data")) {
                jsonObject = jsonObject.optJSONObject("data");
            }
            // Missing keys give 0 for ints and an empty string for strings, following org.json's
            // opt methods.
            page = jsonObject.optInt("page");
            pageIndex = jsonObject.optInt("page_index");
            pageUrl = jsonObject.optString("page_url");
            audioUrl = jsonObject.optString("mp3_url");
            if (jsonObject.has("pageDetail")) {
                JSONArray array1 = jsonObject.optJSONArray("pageDetail");
                for (int i = 0; i < array1.length(); i++) {
                    DotReadQuestionItemInfo info = new DotReadQuestionItemInfo();
                    info.parse2(array1.optJSONObject(i));
                    items.add(info);
                    // itemCount counts the items added by this parse, so after one call on a new
                    // object it equals items.size().
                    itemCount++;
                }
            }
        }

        /**
         * One tap area: its track box as fractions of the page size and its audio span; trackIndex
         * is used as its 1-based position, since the view looks it up at trackIndex - 1.
         */
        public class DotReadQuestionItemInfo {
            public int page;
            public int pageIndex;
            public int trackIndex;//所占当前页的点读位置
            public String audioUrl;
            public String translate;//翻译文字
            public double audioStart;//音频开始时间
            public double audioEnd;//音频结束时间
            public double audioOffset;//音频偏移时间

            //所占当前页面的比例
            public float trackLeft;
            public float trackRight;
            public float trackBottom;
            public float trackTop;

            public void parse2(JSONObject jsonObject) {
                page = jsonObject.optInt("page");
                pageIndex = jsonObject.optInt("page_index");
                audioUrl = jsonObject.optString("mp3_url");
                trackIndex = jsonObject.optInt("track_index");
                // optDouble gives NaN for a missing key.
                audioEnd = jsonObject.optDouble("audio_end");
                audioStart = jsonObject.optDouble("audio_start");
                audioOffset = jsonObject.optDouble("audio_offset");
                trackBottom = (float)jsonObject.optDouble("track_bottom");
                trackLeft = (float)jsonObject.optDouble("track_left");
                trackRight = (float)jsonObject.optDouble("track_right");
                trackTop = (float)jsonObject.optDouble("track_top");
                // A missing translation becomes an empty string, which showItem treats as no
                // translation.
                translate = jsonObject.optString("track_translate");
            }
        }
    }

    /**
     * Replaces the start marker with a 29dp icon whose top-left sits 0.02 of the page up and left
     * of the given point, e.g. left 0.30 and top 0.50 give margins 0.28 and 0.48.
     */
    public void showStartMarker(float left, float top) {
        dotReadLayout.removeView(startMarker);
        startMarker = new View(getContext());
        startMarker.setBackgroundResource(R.drawable.ic_start);
        PercentRelativeLayout.LayoutParams params1 = new PercentRelativeLayout.LayoutParams(com.hyena.framework.utils.UIUtils.dip2px(29),
                com.hyena.framework.utils.UIUtils.dip2px(29));
        PercentLayoutHelper.PercentLayoutInfo info1 = new PercentLayoutHelper.PercentLayoutInfo();
        info1.leftMarginPercent = (float)(left - 0.02);
        info1.topMarginPercent = (float)(top - 0.02);
        params1.percentLayoutInfo = info1;
        startMarker.setLayoutParams(params1);
        dotReadLayout.addView(startMarker);
    }

    /**
     * Same placement as showStartMarker, for the end of the repeat range.
     */
    public void showEndMarker(float left, float top) {
        dotReadLayout.removeView(endMarker);
        endMarker = new View(getContext());
        endMarker.setBackgroundResource(R.drawable.ic_end);
        PercentRelativeLayout.LayoutParams params1 = new PercentRelativeLayout.LayoutParams(com.hyena.framework.utils.UIUtils.dip2px(29),
                com.hyena.framework.utils.UIUtils.dip2px(29));
        PercentLayoutHelper.PercentLayoutInfo info1 = new PercentLayoutHelper.PercentLayoutInfo();
        info1.leftMarginPercent = (float)(left - 0.02);
        info1.topMarginPercent = (float)(top - 0.02);
        params1.percentLayoutInfo = info1;
        endMarker.setLayoutParams(params1);
        dotReadLayout.addView(endMarker);
    }

    /**
     * Handles a tap by the manager's state: states 3 and 4 record the repeat start and end, state
     * 2 only accepts taps inside the chosen range, and the other accepted states stop any playing
     * track and play the tapped one.
     */
    private void onHotAreaClick(DotReadQuestionInfo.DotReadQuestionItemInfo item) {

        //如果是连读过程中点击的，则提示，连读结束后才可点读
        if(dotReadManager.getPlayMode() == 0
                && dotReadManager.getPageIndex() == 1) {
            ToastUtils.showShortToast(getContext(), "连读结束后才可以点读哦！");
            return;
        }

        //如果是设置首尾位置，则只记录相应位置
        if(dotReadManager.getPageIndex() == 3) {
            // State 3 records the tapped track as the range start and moves to state 4, so the
            // next tap picks the end; state 4 leaves the state unchanged here and only tells the
            // parent listener.
            hotAreaViews.get(item.trackIndex-1).setBackgroundResource(R.drawable.hot_area_select_start_positon);
            showStartMarker(item.trackLeft, item.trackTop);
            dotReadManager.setLastIndex(new DotReadManager.IndexInfo(item.pageIndex, item.trackIndex));
            dotReadManager.setPageIndex(4);
            dotReadManager.getParentPageListener().onStartPositionSelected();
        } else if(dotReadManager.getPageIndex() == 4) {
            hotAreaViews.get(item.trackIndex-1).setBackgroundResource(R.drawable.hot_area_select_end_position);
            showEndMarker(item.trackLeft, item.trackTop);
            dotReadManager.setNextIndex(new DotReadManager.IndexInfo(item.pageIndex, item.trackIndex));
            dotReadManager.getParentPageListener().onEndPositionSelected();
        }
        //其他状态下，正常播放点击的内容
        else {
            //处理音频点读过程中切换的情况
            DotReadManager.IndexInfo lastIndex = dotReadManager.getLastIndex();
            // The range runs from lastIndex to nextIndex inclusive, compared by page then track:
            // with last (3,2) and next (4,1), taps on (3,1) or (4,2) are refused and (3,5) is
            // played.
            DotReadManager.IndexInfo nextIndex = dotReadManager.getNextIndex();

            //如果是复读模式，则判断是否在允许的复读区域内
            if (dotReadManager.getPageIndex() == 2
              && ( item.pageIndex < lastIndex.pageIndex || item.pageIndex > nextIndex.pageIndex ||
                 (item.pageIndex == lastIndex.pageIndex && item.trackIndex < lastIndex.trackIndex) ||
                 (item.pageIndex == nextIndex.pageIndex && item.trackIndex > nextIndex.trackIndex))) {
                ToastUtils.showShortToast(getContext(), "该点读热区不在复读区域内");
                return;
            }

            //如果播放过程中点击，则停止当前播放并恢复当前热区的显示
            if (dotReadManager.isPlaying()) {
                //停止当前音频播放
                dotReadManager.cancelTimer();

                // Before the new track plays, the interrupted track's hot area is reset to its
                // idle look, following pref_show_hot_area.
                if(dotReadManager.getCurrentIndex() != null) {
                    int currentIndex = dotReadManager.getCurrentIndex().trackIndex;
                    if (AppPreferences.getBoolean("pref_show_hot_area", true)) {
                        hotAreaViews.get(currentIndex - 1).setBackgroundResource(R.drawable.hot_area_unclicked);
                    } else {
                        hotAreaViews.get(currentIndex - 1).setBackgroundResource(0);
                    }
                }
            }
            // trackIndex is 1-based while playItem takes the hot-area position.
            playItem(item.trackIndex - 1);
        }
    }

    /**
     * Removes readListener from the manager's observer so a detached page stops reacting to index
     * changes.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dotReadManager.getObserver() != null)
            dotReadManager.getObserver().removeListener(readListener);
    }

    /**
     * Starts loading and playing item index, then highlights its hot area; out-of-range positions
     * are ignored. In state 2 the range start and end areas get their own clicked images instead
     * of the plain one.
     */
    public void playItem(int index) {
        LogUtil.debug("pageIndex:" + questionInfo.pageIndex + ",playIndex:" + index + "," + System.currentTimeMillis());
        if (index < 0 || index >= hotAreaViews.size()) {
            return;
        }

        // Audio loading is asynchronous, so the highlight below is applied before playback
        // actually begins.
        loadAudio(questionInfo.items.get(index).audioUrl, index);

        if(dotReadManager.getPageIndex() == 2 &&
                dotReadManager.getLastIndex().pageIndex == questionInfo.pageIndex &&
                dotReadManager.getLastIndex().trackIndex - 1 == index) {
            hotAreaViews.get(index).setBackgroundResource(R.drawable.hot_area_select_start_positon_clicked);
        } else if (dotReadManager.getPageIndex() == 2 &&
                dotReadManager.getNextIndex().pageIndex == questionInfo.pageIndex &&
                dotReadManager.getNextIndex().trackIndex - 1 == index) {
            hotAreaViews.get(index).setBackgroundResource(R.drawable.hot_area_select_end_position_clicked);
        } else {
            hotAreaViews.get(index).setBackgroundResource(R.drawable.hot_area_clicked);
        }
    }

    /**
     * Rebuilds the page: adds a hot area per item at its percent box, marks the repeat start and
     * end in state 2, and, if this page is the manager's page marker, may start playback.
     */
    private void setData(DotReadQuestionInfo info) {
        //清除页内数据
        dotReadLayout.removeAllViews();

        for (int i =0;i< info.items.size();i++) {
            final DotReadQuestionInfo.DotReadQuestionItemInfo item = info.items.get(i);
            View hotSpotView = new View(getContext());
            hotSpotView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHotAreaClick(item);
                }
            });
            // Hot areas are hidden only when play mode is 2 and pref_show_hot_area is off; in
            // other modes they are always drawn.
            if(dotReadManager.getPlayMode() == 2 &&
                    !AppPreferences.getBoolean("pref_show_hot_area", true)) {
                hotSpotView.setBackgroundResource(0);
            } else {
                hotSpotView.setBackgroundResource(R.drawable.hot_area_unclicked);
            }
            hotAreaViews.add(hotSpotView);

            PercentRelativeLayout.LayoutParams params = new PercentRelativeLayout.LayoutParams(
                    PercentRelativeLayout.LayoutParams.WRAP_CONTENT,
                    PercentRelativeLayout.LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo info1 = new PercentLayoutHelper.PercentLayoutInfo();
            // Margins and size are page fractions, e.g. left 0.1, top 0.2, right 0.4, bottom 0.3
            // give width 0.3 and height 0.1.
            info1.leftMarginPercent = item.trackLeft;
            info1.topMarginPercent = item.trackTop;
            info1.heightPercent = item.trackBottom - item.trackTop;
            info1.widthPercent = item.trackRight - item.trackLeft;
            params.percentLayoutInfo = info1;
            hotSpotView.setLayoutParams(params);
            dotReadLayout.addView(hotSpotView);

            //如果是复读的标记
            if(dotReadManager.getPageIndex() == 2) {
                // Item i matches when trackIndex equals i + 1; a track that is both start and end
                // ends with the end image, since that check runs second.
                if (dotReadManager.getLastIndex().pageIndex == questionInfo.pageIndex
                        && dotReadManager.getLastIndex().trackIndex == i + 1) {
                    showStartMarker(item.trackLeft, item.trackTop);
                    hotSpotView.setBackgroundResource(R.drawable.hot_area_select_start_positon);
                }
                if (dotReadManager.getNextIndex().pageIndex == questionInfo.pageIndex
                        && dotReadManager.getNextIndex().trackIndex == i + 1) {
                    showEndMarker(item.trackLeft, item.trackTop);
                    hotSpotView.setBackgroundResource(R.drawable.hot_area_select_end_position);
                }
            }
        }

        //如果标志为当前页面，则再次进入时，根据不同的页面状态进行不同的处理
        if (questionInfo.pageIndex == dotReadManager.getPageMarker()) {
            //如果是连续播放状态，或是标记首尾后的复读状态，则正常的播放逻辑
            if (dotReadManager.getPageIndex() == 1 ||
                    (dotReadManager.getPageIndex() == 2 &&
                    questionInfo.pageIndex >= dotReadManager.getLastIndex().pageIndex &&
                    questionInfo.pageIndex <= dotReadManager.getNextIndex().pageIndex)) {

                // Autoplay applies in state 1, or in state 2 when this page lies within the
                // range's pages; it starts from the range start on the start page, otherwise from
                // item 0. An empty page goes straight to the next page.
                if(questionInfo.items.size() > 0) {
                    if (dotReadManager.getPageIndex() == 2 && dotReadManager.getLastIndex().pageIndex == questionInfo.pageIndex) {
                        playItem(dotReadManager.getLastIndex().trackIndex - 1);
                    } else {
                        playItem(0);
                    }
                } else {
                    dotReadManager.getParentPageListener().turnToPage(questionInfo.pageIndex + 1);
                }
            }
        }
    }

    /**
     * Reacts to an index change on this page: it resets the previous track's hot area, then in
     * state 1 or 2 plays the next track, turns the page or ends the repeat; indices for other
     * pages are ignored.
     */
    private DotReadManager.DotReadListener readListener = new DotReadManager.DotReadListener() {
        @Override
        public void onIndexChanged(DotReadManager.IndexInfo indexInfo) {
            //在该页面范围内
            if(questionInfo != null && indexInfo != null && indexInfo.pageIndex == questionInfo.pageIndex) {
                // The previous track's translation box is removed before anything else.
                dotReadLayout.removeView(translateView);
                if(dotReadManager.getPlayMode() == 2) {
                    // In play mode 2 a pause leaves the highlight and position untouched.
                    if(dotReadManager.isPaused()) {
                        return;
                    }

                    DotReadManager.IndexInfo lastIndex = dotReadManager.getLastIndex();
                    DotReadManager.IndexInfo nextIndex = dotReadManager.getNextIndex();

                    //自定义复读范围的，予以加框
                    if(dotReadManager.getPageIndex() == 2
                            && lastIndex.pageIndex == indexInfo.pageIndex
                            && lastIndex.trackIndex-1 == currentItemIndex) {
                        hotAreaViews.get(currentItemIndex).setBackgroundResource(R.drawable.hot_area_select_start_positon);
                    } else if(dotReadManager.getPageIndex() == 2
                            && nextIndex.pageIndex == indexInfo.pageIndex
                            && nextIndex.trackIndex -1 == currentItemIndex) {
                        hotAreaViews.get(currentItemIndex).setBackgroundResource(R.drawable.hot_area_select_end_position);
                    } else {
                        if(dotReadManager.getPageIndex() == 0) {
                            dotReadManager.setCurrentIndex(null);
                        }
                        //显示热区，需要判断全局设置
                        if(AppPreferences.getBoolean("pref_show_hot_area", true)) {
                            hotAreaViews.get(currentItemIndex).setBackgroundResource(R.drawable.hot_area_unclicked);
                        } else {
                            hotAreaViews.get(currentItemIndex).setBackgroundResource(0);
                        }
                    }

                    if (dotReadManager.getPageIndex() == 1) {
                        if (!dotReadManager.isPaused() && !dotReadManager.stopped) {
                            // Advances while a next track exists: with trackCount 5, trackIndex 4
                            // plays the next position and trackIndex 5 turns to the next page.
                            if (indexInfo.trackIndex + 1 <= indexInfo.trackCount) {
                                currentItemIndex++;
                                playItem(currentItemIndex);
                            } else {
                                dotReadManager.getParentPageListener().turnToPage(questionInfo.pageIndex + 1);
                            }
                        }
                    } else if (dotReadManager.getPageIndex() == 2) {
                        if (!dotReadManager.isPaused() && !dotReadManager.stopped) {
                        //复读结束页在本页之后时，本页播完再翻到下一页
                        if (dotReadManager.getNextIndex().pageIndex > indexInfo.pageIndex) {
                            if (indexInfo.trackIndex + 1 <= indexInfo.trackCount) {
                                currentItemIndex++;
                                playItem(currentItemIndex);
                            } else {
                                dotReadManager.getParentPageListener().turnToPage(questionInfo.pageIndex + 1);
                            }
                        } else {
                            // On the range's last page the run stops at nextIndex: with
                            // nextIndex.trackIndex 3, finishing track 2 plays track 3 and
                            // finishing track 3 calls onRepeatFinished.
                            if (indexInfo.trackIndex + 1 <= dotReadManager.getNextIndex().trackIndex) {
                                currentItemIndex++;
                                playItem(currentItemIndex);
                            } else {
                                dotReadManager.getParentPageListener().onRepeatFinished();
                            }
                        }
                    }
                }
                } else {
                    // Other play modes always reset the area to the unclicked image, ignoring
                    // pref_show_hot_area, and only state 1 continues; it counts by item position,
                    // so after the last of 5 items (position 4) it turns the page.
                    hotAreaViews.get(currentItemIndex).setBackgroundResource(R.drawable.hot_area_unclicked);
                    if (dotReadManager.getPageIndex() == 1) {
                        if (currentItemIndex < questionInfo.items.size() - 1) {
                            currentItemIndex++;
                            playItem(currentItemIndex);
                        } else {
                            dotReadManager.getParentPageListener().turnToPage(questionInfo.pageIndex + 1);
                        }
                    }
                }
            }
        }
    };
}
