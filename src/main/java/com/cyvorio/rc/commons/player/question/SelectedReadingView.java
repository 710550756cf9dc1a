/*
 * Shows a downloaded picture book as a paged reader with synchronized audio. Once the download
 * card reports success, loadPages derives the audio, page and lyric paths from resourceUrl and
 * fills the pager. showContent then registers the player listeners, starts playback and restores
 * the saved page. Lyric sentence start times link the two sides: findIndexForTime maps an audio
 * position to a page, and getSentenceTime maps a page back to a position. The listener classes
 * reach private members through the static bridges, and a Handler drives the progress tick,
 * delayed seeks and auto-hide of the controls.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.framework.audio.bean.Song;
import com.hyena.framework.clientlog.LogUtil;
import com.hyena.framework.imageloader.base.ImageLoaderListener;
import com.hyena.framework.service.audio.PlayerBusService;
import com.hyena.framework.service.audio.listener.PlayStatusChangeListener;
import com.hyena.framework.service.audio.listener.ProgressChangeListener;
import com.hyena.framework.service.audio.listener.SeekCompleteListener;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.ToastUtils;
import com.hyena.framework.utils.UIUtils;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.lyric.LyricController;
import com.cyvorio.rc.commons.lyric.bean.Lyric;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.selectedreading.ITitleVisibleListener;
import com.cyvorio.rc.commons.widgets.SelectedReadingDownloadCard;
import com.cyvorio.rc.commons.xutils.CartoonUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectedReadingView extends RelativeLayout implements
		IQuestionView<QuestionInfo> {
	/**
	 * Visible until resources are ready; setMoreVisible checks its visibility to decide whether
	 * the controls may show.
	 */
	private SelectedReadingDownloadCard downloadCard;
	private List<QuestionInfo> questions;
	private boolean initialized;
	private boolean revising;
	/**
	 * Whether the title and controls are currently shown; taps on a page or on the download card
	 * flip it.
	 */
	private boolean moreVisible;
	private IndexChangeListener indexChangeListener;
	private ITitleVisibleListener titleVisibleListener;
	private ViewPager pager;
	private TextView pageText;
	private TextView totalPageText;
	private ImageView playButton;
	private View bottomBar;
	private ViewGroup controlBar;
	private Lyric lyric;
	/**
	 * When true, the next volume change that leaves the music stream at zero shows a toast and
	 * clears it.
	 */
	private boolean silentMode;
	private AudioManager audioManager;
	private ReadVolumeReceiver volumeReceiver;

	private ProgressChangeListener progressListener;
	private PlayStatusChangeListener playStatusListener;
	private SeekCompleteListener seekCompleteListener;

	/**
	 * Paused when the window hides, on detach and on the stop message; checked for null before
	 * each use.
	 */
	AudioServiceGraded audioService;
	/**
	 * Taken from the question JSON's downloadUrl; it locates the unzipped files and is part of
	 * both saved-progress keys.
	 */
	String resourceUrl;
	private QuestionInfo questionInfo;
	private SamplePagerAdapter pageAdapter;
	private String audioPath;
	/**
	 * Page image paths; a position in this list is a page index and also the lyric sentence index
	 * for that page.
	 */
	ArrayList<String> pagePaths;

	/**
	 * Carries the tick, seek, pause and title-hide messages; the timer methods check it for null
	 * first.
	 */
	Handler uiHandler;
	/**
	 * True from the first scroll callback until the pager settles with suppressPageSync unset; a
	 * seek message that fires while it is set is dropped.
	 */
	boolean pageScrolling;
	PlayerBusService playerService;
	TextView pageIndexText;
	/**
	 * Thumb left edge from the last updatePageText call; the change from this value to the current
	 * edge is added to textOffsetX so the label follows the thumb.
	 */
	float lastThumbX;
	float textOffsetX;
	/**
	 * Page currently shown; set on page selection and restored from preferences.
	 */
	int currentIndex;
	SeekBar seekBar;
	/**
	 * Total audio length in milliseconds from the latest progress callback; findIndexForTime uses
	 * it to accept positions past the last sentence start.
	 */
	long duration;
	/**
	 * Mirrors the play icon state set in updatePlayButton; the play icon tap reads it to choose
	 * between the two player calls.
	 */
	boolean playing;
	/**
	 * Saved reading time is spendTime plus whole seconds elapsed since startTime; spendTime is
	 * loaded from preferences in restoreProgress.
	 */
	long startTime;
	long spendTime;
	/**
	 * Set by showPage when a page change comes from playback; at the next idle scroll state it is
	 * cleared and ticking resumes, instead of seeking the audio back to the page start.
	 */
	boolean suppressPageSync;

	// Bridges that let the listener classes reach private members.
	static long callGetSentenceTime(SelectedReadingView view, int index) {
		return view.getSentenceTime(index);
	}

	static void callShowPage(SelectedReadingView view, int index, boolean sync) {
		view.showPage(index, sync);
	}

	static void callUpdateProgress(SelectedReadingView view, long valuems, long totalMs) {
		view.updateProgress(valuems, totalMs);
	}

	static void callSetMoreVisible(SelectedReadingView view, boolean isVisible) {
		view.setMoreVisible(isVisible);
	}

	static int callFindIndexForTime(SelectedReadingView view, long time) {
		return view.findIndexForTime(time);
	}

	static void callScheduleSeek(SelectedReadingView view, int timems) {
		view.scheduleSeek(timems);
	}

	static void callUpdatePlayButton(SelectedReadingView view, boolean playing) {
		view.updatePlayButton(playing);
	}

	/**
	 * Watches volume change broadcasts and reads the view state through its owner field.
	 */
	private class ReadVolumeReceiver extends BroadcastReceiver {
		SelectedReadingView owner;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
				int currVolume = owner.audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Reacts only once: silentMode is cleared after the toast, so later drops to zero
				// stay quiet until it is set again.
				if (owner.silentMode && (currVolume == 0)) {
					// 静音模式
					ToastUtils.b(owner.getContext(), "静音模式");
					owner.silentMode = false;
				}
			}
		}
	}

	public void setIsInit(boolean isInit) {
		initialized = isInit;
	}

	/**
	 * Hiding the window pauses the audio service and stops the song; becoming visible again does
	 * not resume playback.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == VISIBLE) {
		} else {
			if (audioService != null) {
				audioService.pause();
			}
			stopSong();
		}
	}

	public void setIsRevise(boolean revise) {
		revising = revise;
	}

	/**
	 * Builds one full-size image page per path. Positions index the list given to setPaths; with
	 * no list the count is 0, so the pager asks for no pages.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private List<String> paths;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return paths == null ? 0 : paths.size();
		}

		public View createPage(ViewGroup container, final int position) {
			RelativeLayout layout = new RelativeLayout(container.getContext());
			layout.setBackgroundColor(getResources().getColor(
					R.color.color_f0f0f0));

			final ImageView imageView = new ImageView(container.getContext());
			// This tag is what destroyItem looks up to release the image's bitmap.
			imageView.setTag(10001);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			layout.addView(imageView, params);
			RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();

			// The centered wrap-content params are widened to fill the page after the image is
			// added.
			imgParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
			imgParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
			imageView.setLayoutParams(imgParam);
			// Tapping a page toggles the title and controls.
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (moreVisible) {
						setMoreVisible(false);
					} else {
						setMoreVisible(true);
					}
				}
			});
			File file = new File(paths.get(position));

			// The listener shows the loaded bitmap, or a centered default picture on white when
			// the bitmap is null.
			ImageFetcher.a().a(Uri.fromFile(file).toString(), paths.get(position),
					new ImageLoaderListener() {

						@Override
						public void onProgressUpdate(String arg0, View arg1,
								int arg2, int arg3) {
						}

						@Override
						public void onLoadComplete(String arg0, Bitmap arg1,
								Object arg2) {
							if (arg1 != null) {
								imageView.setImageBitmap(arg1);
							} else {
								imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								imageView
										.setImageResource(R.drawable.cartoon_default);
								imageView.setBackgroundColor(Color.WHITE);
							}
						}
					});

			container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return layout;
		}

		/**
		 * Removes the page, then detaches and recycles its bitmap unless it is already recycled.
		 * The image is cleared before recycling because Android throws when a recycled bitmap is
		 * drawn. Errors are only logged, and a garbage collection is requested in every case.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageFetcher.a();
			container.removeView((View) object);
			try {

				ImageView imageView = (ImageView) ((RelativeLayout) object)
						.findViewWithTag(10001);
				if (imageView != null) {
					imageView = (ImageView) ((RelativeLayout) object)
							.getChildAt(0);
					Drawable drawable = imageView.getDrawable();
					imageView.setImageBitmap(null);

					if (drawable instanceof BitmapDrawable) {
						if (!((BitmapDrawable) drawable).getBitmap()
								.isRecycled()) {
							((BitmapDrawable) drawable).getBitmap().recycle();
						}
					}
				}
			} catch (Throwable e) {
				LogUtil.b(e.toString());
			} finally {
				System.gc();
			}
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its own layout view, so identity is enough.
			return arg0 == arg1;
		}

		public void setPaths(ArrayList<String> list) {
			paths = list;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}

	/**
	 * Tears down in this order: pause, drop the adapter, release the lyric, unregister the three
	 * player listeners added in showContent, clear every handler message so no tick, seek or hide
	 * runs on a detached view, unregister the volume receiver and stop the song.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (audioService != null) {
			audioService.pause();
		}
		pager.setAdapter(null);
		pager.addOnPageChangeListener(null);
		LyricController.getInstance().release();
		if (playerService != null) {
			playerService.e().b(progressListener);
			playerService.e().b(playStatusListener);
			playerService.e().b(seekCompleteListener);
		}

		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		unregisterVolumeReceiver();
		stopSong();
	}

	@Override
	public void setQuestionList(List<QuestionInfo> list) {
		questions = list;
	}

	/**
	 * Reads downloadUrl from the question JSON; on a parse error resourceUrl keeps its previous
	 * value. The download card is shown next. Only on success are pending messages cleared and
	 * pages and content shown, so nothing queued earlier acts on the new content.
	 */
	private void getResourceData() {
		try {
			JSONObject jsonObject = new JSONObject(questionInfo.question);
			resourceUrl = jsonObject.optString("downloadUrl");

		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.a("mResourceUrl: ", resourceUrl + "e: " + e.toString());
		}

		downloadCard.setVisibility(View.VISIBLE);
		downloadCard.initResource(questions,
				new SelectedReadingDownloadCard.BookResourceDataInitSuccessListener() {


					@Override
					public void onInitFinished(boolean success) {
						if (success) {
							uiHandler.removeCallbacksAndMessages(null);
							loadPages();
							showContent();
						}
					}
				});
	}

	protected SelectedReadingView() {
		super(null);
	}

	@Override
	public void setAnswer(String answer) {

	}

	@Override
	public String getAnswer() {
		return "";
	}

	@Override
	public int getCorrectScore() {
		return 0;
	}

	@Override
	public void setIndexChangeListener(IndexChangeListener listener) {
		indexChangeListener = listener;
	}

	@Override
	public void setNextClickListener(NextClickListener listener) {
	}

	@Override
	public CYSinglePageView.Builder getBuilder() {
		return null;
	}

	/**
	 * Derives every path from resourceUrl. With first name part N and the unzip directory D, the
	 * audio is D/N.mp3, the lyric is D/N.txt and the pages are files in D starting with "N-". For
	 * example, N = story gives story.mp3, story.txt and the story-… images.
	 */
	private void loadPages() {
		audioPath = FileUtils.getUnzipDirPath(resourceUrl) + "/"
				+ FileUtils.splitFileNameParts(resourceUrl)[0] + ".mp3";
		pagePaths = CartoonUtils.listFilesWithPrefix(
				FileUtils.splitFileNameParts(resourceUrl)[0] + "-", new File(
						FileUtils.getUnzipDirPath(resourceUrl)));
		File mLyricFile = new File(FileUtils.getUnzipDirPath(resourceUrl) + "/"
				+ FileUtils.splitFileNameParts(resourceUrl)[0] + ".txt");
		LyricController.getInstance().loadLyric(mLyricFile);
		lyric = LyricController.getInstance().getLyric();

		pageAdapter = new SamplePagerAdapter();
		// A null or empty listing is retried once straight away.
		if (pagePaths == null || pagePaths.size() == 0) {
			pagePaths = CartoonUtils.listFilesWithPrefix(
					FileUtils.splitFileNameParts(resourceUrl)[0] + "-",
					new File(FileUtils.getUnzipDirPath(resourceUrl)));
		}
		// If the listing is still null, it is repeated inside a runnable given to UiThreadHandler
		// with 100, and the adapter is attached there; otherwise the adapter is attached at once.
		if (pagePaths == null) {
			UiThreadHandler.a(new Runnable() {

				@Override
				public void run() {

					pagePaths = CartoonUtils.listFilesWithPrefix(
							FileUtils.splitFileNameParts(resourceUrl)[0] + "-",
							new File(FileUtils.getUnzipDirPath(resourceUrl)));
					LogUtil.a("BookPathList", audioPath);
					LogUtil.a("BookPathList", pagePaths.toString());

					pageAdapter.setPaths(pagePaths);
					pager.setAdapter(pageAdapter);

				}
			}, 100);
		} else {
			LogUtil.a("BookPathList", audioPath);
			LogUtil.a("BookPathList", pagePaths.toString());
			pageAdapter.setPaths(pagePaths);

			pager.setAdapter(pageAdapter);

		}
	}

	/**
	 * Swaps the download card for the pager and controls, registers the three player listeners
	 * that onDetachedFromWindow removes, registers the volume receiver and starts the audio.
	 */
	private void showContent() {
		pager.setVisibility(View.VISIBLE);
		controlBar.setVisibility(View.VISIBLE);
		downloadCard.setVisibility(View.INVISIBLE);
		playerService.e().a(progressListener);
		playerService.e().a(playStatusListener);
		playerService.e().a(seekCompleteListener);

		// pagePaths can still be null when its listing was deferred in loadPages, so the total
		// shown is then 0.
		updatePageText(currentIndex, pagePaths == null ? 0 : pagePaths.size(),
				"onSeekBarProgressChanged..");
		// Taps on the card toggle the controls, just as taps on a page do.
		downloadCard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (moreVisible) {
					setMoreVisible(false);
				} else {
					setMoreVisible(true);
				}
			}
		});

		registerVolumeReceiver();
		playSong();
		UiThreadHandler.a(new Runnable() {

			@Override
			public void run() {

				restoreProgress();
			}
		}, 100);
		// The card was made invisible above, so showing the controls here also arms the
		// five-second auto-hide.
		setMoreVisible(true);
	}

	/**
	 * Loads the saved seconds and last page under keys built from a prefix, resourceUrl and
	 * BaseApp.b().b. Negative values become 0, and the page lookup defaults to 0. showPage is
	 * called with sync false, so once the pager settles the audio is seeked to that page's
	 * sentence.
	 */
	private void restoreProgress() {
		spendTime = AppPreferences.c("read_spend_time" + resourceUrl
				+ BaseApp.b().b);

		if (spendTime < 0) {

			spendTime = 0;
		}

		currentIndex = AppPreferences.b("read_last_index" + resourceUrl
				+ BaseApp.b().b, 0);
		if (currentIndex < 0) {
			currentIndex = 0;
		}
		LogUtil.a("mCurrentIndex", "" + currentIndex);
		if (pager != null) {
			showPage(currentIndex,false);
		}
	}

	/**
	 * Keeps only the latest seek: a pending one is removed, and the new position goes in arg1 of a
	 * message sent after 500 ms. Rapid page flips therefore produce a single seek.
	 */
	private void scheduleSeek(int timems) {

		uiHandler.removeMessages(IMSG_SEEK);

		Message message = uiHandler
				.obtainMessage(IMSG_SEEK, timems, 132321);
		uiHandler.sendMessageDelayed(message, 500);

	}

	/**
	 * Passing sync true marks the change as playback-driven, so the idle callback resumes ticking
	 * instead of seeking. It then saves the reading seconds and currentIndex. For example, 12 500
	 * ms since startTime with spendTime 30 saves 42.
	 */
	private void showPage(int index,boolean sync) {
		if (pager == null && index > 0) {
			return;
		}
		suppressPageSync = sync;
		LogUtil.a("mCurrentIndex", "showPage " + index);
		pager.setCurrentItem(index, true);

		AppPreferences.a("read_spend_time" + resourceUrl + BaseApp.b().b,
				((System.currentTimeMillis() - startTime) / 1000) + spendTime);
		AppPreferences.a("read_last_index" + resourceUrl + BaseApp.b().b,
				currentIndex);
	}

	/**
	 * Returns the index of the last sentence whose start time is not after time. With starts 0,
	 * 4000 and 9000 ms, time 5000 gives 1 and time 2000 gives 0. A time before the first start
	 * gives 0. Past the last start, the last index is returned only for times above 0 and within
	 * duration. The result is -1 for time -1, for a missing lyric, or when the sentences list is
	 * empty.
	 */
	private int findIndexForTime(long time) {
		if (time == -1 || lyric == null || lyric.getSentences() == null) {
			return -1;
		}

		for (int i = 0; i < lyric.getSentences().size(); i++) {
			if (i == 0 && (time < lyric.getSentences().get(i).getStartTime())) {
				return 0;
			}

			if (lyric.getSentences().get(i).getStartTime() > time) {
				return i - 1;
			}
		}

		return (time > 0 && time <= duration) ? (lyric.getSentences().size() - 1) : -1;
	}

	/**
	 * Start time of a sentence in milliseconds. It returns 0 when there is no lyric, when the
	 * index is past the last sentence or when the entry is null, so such a page maps to the start
	 * of the audio.
	 */
	private long getSentenceTime(int isentence) {
		if (lyric == null || lyric.getSentences() == null
				|| isentence >= lyric.getSentences().size()
				|| lyric.getSentences().get(isentence) == null) {
			return 0;
		}

		return lyric.getSentences().get(isentence).getStartTime();
	}

	/**
	 * Caps the page at totalPage and shows it one-based: index 2 of 10 shows "3" in the page text
	 * and "/10" in the total. On API 16 and later, the label is shifted by however far the thumb
	 * moved since the last call.
	 */
	final void updatePageText(int valueePage, int totalPage, String from) {
		int showPage = valueePage > totalPage ? totalPage : valueePage;

		pageIndexText.setText("第" + (showPage + 1) + "页");
		pageText.setText("" + (showPage + 1));
		totalPageText.setText("/" + totalPage);

		if (Build.VERSION.SDK_INT >= 16) {
			Rect rect = seekBar.getThumb().getBounds();
			textOffsetX += rect.left - lastThumbX;
			ViewHelper.f(pageIndexText, textOffsetX);

			lastThumbX = rect.left;
		}
	}

	/**
	 * The max is set first because SeekBar clamps progress to the current max, and a position
	 * beyond the old max would otherwise be cut.
	 */
	private void updateProgress(long valuems, long totalMs) {
		seekBar.setMax((int) totalMs);
		seekBar.setProgress((int) valuems);
	}

	/**
	 * Stores the flag immediately, while the icon swap runs in a runnable given to
	 * UiThreadHandler: the pause icon while playing, the play icon otherwise.
	 */
	private void updatePlayButton(final boolean playing) {
		this.playing = playing;
		UiThreadHandler.a(new Runnable() {

			@Override
			public void run() {
				playButton
						.setImageResource(playing ? R.drawable.ic_selected_reading_pause
								: R.drawable.ic_selected_reading_play);
			}
		});
	}

	/**
	 * Showing sets the bottom bar's bottom margin from -65 through UIUtils.a, and hiding sets it
	 * to 0; both also notify the title listener. When the controls show, any pending auto-hide is
	 * replaced by a new one five seconds out. Hiding also hides the controls and the page label.
	 */
	private void setMoreVisible(boolean isVisible) {
		moreVisible = isVisible;

		if (isVisible) {
			titleVisibleListener.showTitle();
			RelativeLayout.LayoutParams paramsbottom = (RelativeLayout.LayoutParams) bottomBar
					.getLayoutParams();
			paramsbottom.bottomMargin = UIUtils.a(-1 * 65);
			bottomBar.setLayoutParams(paramsbottom);
			// While the download card shows, the controls stay hidden and no auto-hide is armed.
			if (downloadCard.getVisibility() == View.VISIBLE) {
				LogUtil.a("showMore", "mDownloadCard VISIBLE");
				controlBar.setVisibility(View.INVISIBLE);
				pageIndexText.setVisibility(View.INVISIBLE);
			} else {
				LogUtil.a("showMore", "mDownloadCard INVISIBLE");
				controlBar.setVisibility(View.VISIBLE);

				uiHandler.removeMessages(IMSG_TITLE_HIDE);
				uiHandler.sendEmptyMessageDelayed(IMSG_TITLE_HIDE, 5000);
			}
		} else {

			titleVisibleListener.hideTitle();

			RelativeLayout.LayoutParams paramsbottom = (RelativeLayout.LayoutParams) bottomBar
					.getLayoutParams();
			paramsbottom.bottomMargin = UIUtils.a(0);
			bottomBar.setLayoutParams(paramsbottom);
			controlBar.setVisibility(View.INVISIBLE);

			pageIndexText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * INTERVAL is in seconds.
	 */
	static final int INTERVAL = 1;
	/**
	 * Message codes sent to uiHandler and matched by the handler's switch.
	 */
	static final int IMSG_TIME = 1;
	static final int IMSG_SEEK = 2;
	static final int IMSG_STOP_AFTER_PAUSE = 4;

	static final int IMSG_TITLE_HIDE = 5;

	/**
	 * Removes any queued tick first, so only one tick chain runs. With delay true, the first tick
	 * comes after INTERVAL seconds; otherwise it is sent at once. Each handled tick re-sends
	 * itself, so the chain continues until stopProgressTimer.
	 */
	final void startProgressTimer(boolean delay) {
		// Does nothing while no handler is set.
		if (uiHandler == null) {
		} else {
			uiHandler.removeMessages(IMSG_TIME);
			if (delay) {
				uiHandler.sendEmptyMessageDelayed(IMSG_TIME, INTERVAL * 1000);
			} else {
				uiHandler.sendEmptyMessage(IMSG_TIME);
			}
		}
	}

	final void stopProgressTimer() {
		if (uiHandler == null) {
		} else {
			uiHandler.removeMessages(IMSG_TIME);
		}
	}

	/**
	 * Runs on every tick; it makes a player-service call and only prints any failure.
	 */
	final void tickProgress() {
		try {
			playerService.c();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps audioPath in a Song and hands it to the player service. The pause icon is shown only
	 * when that call does not throw.
	 */
	private void playSong() {
		Song song = new Song(false, "", audioPath);
		try {
			playerService.a(song);
			updatePlayButton(true);
		} catch (Exception e) {
			LogUtil.b("playSong", e.toString());
		}
	}

	/**
	 * Does nothing without a player service; otherwise it calls the service and shows the play
	 * icon.
	 */
	private void stopSong() {
		if (playerService != null) {
			try {
				playerService.a();
				updatePlayButton(false);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registered in showContent and removed on detach.
	 */
	private void registerVolumeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
		getContext().registerReceiver(volumeReceiver, intentFilter);
	}

	/**
	 * Failures are swallowed, for example when the receiver was never registered because content
	 * was never shown.
	 */
	private void unregisterVolumeReceiver() {
		if (volumeReceiver != null) {
			try {
				getContext().unregisterReceiver(volumeReceiver);
			} catch (Exception e) {
				e.toString();
			}
		}
	}
}
