/*
 * Shows an English voice question as a list in which one row at a time is active through isMine,
 * and the active row's sub-view plays automatically. A row tap stops the attached sub-views, moves
 * the active flag, recolors the background view, selects the row and starts the first attached
 * sub-view after 200 ms. Nested helpers supply the callbacks. A one-shot layout listener decides
 * whether to start playback on first layout, a task sizes the head view to the remaining window
 * height, a guide listener chains the play guide after an earlier guide, and the next button stops
 * playback before calling the next-click listener. Playing the last item enables the next button.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.AbsListView;
import android.os.Build;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.adapter.EnglishVoiceAdapter;
import com.cyvorio.rc.commons.player.guide.EnglishVoicePlayGuide;
import com.cyvorio.rc.commons.widgets.EnglishMatchVoiceSubView;
import com.cyvorio.rc.commons.widgets.EnglishVoiceSubView;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.List;

public class EnglishVoiceQuestionView extends ListView implements IEnQuestionView<EnVoiceQuestionInfo>, AdapterView.OnItemClickListener {
	private static final String TAG = EnglishVoiceQuestionView.class.getSimpleName();

	Context context;
	EnVoiceQuestionInfo questionInfo;
	private EnglishVoiceAdapter adapter;
	int currentPosition;
	View headView;
	private View backgroundView;
	private IQuestionView.IndexChangeListener indexChangeListener;
	IQuestionView.NextClickListener nextClickListener;
	private SubIndexChangeListener subIndexChangeListener;
	/**
	 * In exam mode, a row may be tapped without the previous row having a role.
	 */
	private boolean examMode;
	private TextView nextButton;

	public void setIsExam(boolean exam) {
		this.examMode = exam;
	}

	public EnVoiceQuestionInfo getEnVoiceQuestionInfo() {
		return questionInfo;
	}

	public String getAnswer() {
		return null;
	}

	public CYSinglePageView.Builder getBuilder() {
		return null;
	}

	public int getCurrentIndex() {
		return currentPosition - 1;
	}

	public int getCorrectScore() {
		return 0;
	}

	public void setIndexChangeListener(IQuestionView.IndexChangeListener indexChangeListener) {
		this.indexChangeListener = indexChangeListener;
	}

	public void setNextClickListener(IQuestionView.NextClickListener nextClickListener) {
		this.nextClickListener = nextClickListener;
	}

	public void setAnswer(String str) {

	}

	public void setSubIndexChangeListener(SubIndexChangeListener subIndexChangeListener) {
		this.subIndexChangeListener = subIndexChangeListener;
	}

	public void setQuestionStatusChangeListener(QuestionStatusChangeListener questionStatusChangeListener) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final List<EnVoiceQuestionInfo> list = adapter.getItems();
		int realPosition = position - getHeaderViewsCount();
		// Header rows are subtracted first. Taps on the active row, or while an attached sub-view
		// is recording, are ignored.
		if (list.get(realPosition).isMine || isRecording()) {
			return;
		}
		// Outside exam mode, a row after the first needs the row before it to have a non-empty
		// role; the first row is never blocked by this check.
		if (realPosition > 0 && !examMode) {
			EnVoiceQuestionInfo info = list.get(realPosition - 1);
			if (TextUtils.isEmpty(info.role)) {
				return;
			}
		}
		stopSubViews();
		for (int i = 0; i < list.size(); i++) {
			EnVoiceQuestionInfo info = list.get(i);
			if (info.isMine || realPosition == i) {
				info.isMine = !info.isMine;
			}
		}
		adapter.notifyDataSetChanged();
		// The first row gets a white background behind the list, and every other row gets
		// color_f1f5f8.
		if (realPosition == 0) {
			backgroundView.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			backgroundView.setBackgroundColor(getResources().getColor(R.color.color_f1f5f8));
		}
		setSelection(getHeaderViewsCount() + realPosition);
		// The delay lets the list rebind its rows after the refresh, so the newly active sub-view
		// is among the children that startFirstSubView scans.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startFirstSubView();
			}
		}, 200);
	}

	/**
	 * Only the first attached EnglishVoiceSubView's recording flag is returned.
	 */
	public boolean isRecording() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof EnglishVoiceSubView) {
				return ((EnglishVoiceSubView) v).recording;
			}
		}
		return false;
	}

	public void stopSubViews() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof EnglishVoiceSubView) {
				((EnglishVoiceSubView) v).stopPlaying();
			}
		}
	}

	final void showPlayGuide() {
		// The context must be an Activity, since it is cast both to build the guide and to show
		// it.
		GuideBuilder builder = new GuideBuilder((Activity) context);
		// The guide targets the play-record button inside the second attached child, so that child
		// must exist and contain btn_play_record.
		builder.setTargetView(getChildAt(1).findViewById(R.id.btn_play_record))
				.setAlpha(180).setGravity(Gravity.TOP)
				.addComponent(new EnglishVoicePlayGuide())
				.setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
					@Override
					public void onShow(String key) {

					}

					@Override
					public void onHide(String key) {
						// Hiding the guide posts auto-play to the UI thread, so playback begins
						// only after the guide is gone.
						UiThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								startFirstSubView();
							}
						});
					}
				}, "two")
				.show((Activity) context);
		// The per-user flag is written false right after showing, so the guide counts as seen as
		// soon as it appears.
		String key = "sp_english_voice_guide" + BaseApp.getLoginUser().userId;
		AppPreferences.setBoolean(key, false);
	}

	final void startFirstSubView() {
		// Starts whichever of the two sub-view types comes first among the attached children, then
		// stops; rows of neither type are skipped.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof EnglishVoiceSubView) {
				((EnglishVoiceSubView) v).startPlaying();
				break;
			} else if (v instanceof EnglishMatchVoiceSubView) {
				((EnglishMatchVoiceSubView) v).startPlaying();
				break;
			}
		}
	}

	final boolean isMatchQuestion(EnVoiceQuestionInfo info) {
		// An item counts as a match question only when its itemCount is exactly 5 or 8.
		return info.itemCount == 5 || info.itemCount == 8;
	}

	public void notifyItemPlayed(int parentIndex, boolean isLastItem) {
		EnVoiceQuestionInfo info = adapter.getItem(parentIndex);
		info.hasSub = true;
		boolean hasRedDot = info.questionGroup >= 55;
		if (subIndexChangeListener != null) {
			subIndexChangeListener.onSubIndexChanged(-1, parentIndex, isLastItem, hasRedDot);
		}
		adapter.notifyDataSetChanged();
		// Only the last adapter index enables the next button; with 4 items, index 3 does and
		// index 2 does not.
		if (parentIndex == adapter.getCount() - 1) {
			nextButton.setAlpha(1.0f);
			nextButton.setEnabled(true);
		}
	}

	@SuppressWarnings("unused")
	protected EnglishVoiceQuestionView() {
		super(null);
	}

	static class NextButtonClickListener implements View.OnClickListener {
		EnglishVoiceQuestionView owner;

		@Override
		public void onClick(View v) {
			// Playback is stopped even when no next-click listener is set.
			owner.stopSubViews();
			if (owner.nextClickListener != null) {
				owner.nextClickListener.onNextClicked();
			}
		}
	}

	static class FirstLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {
		EnglishVoiceQuestionView owner;

		@Override
		public void onGlobalLayout() {
			// Removing itself first makes this run once. API 16 renamed the removal method, so
			// both names are handled.
			if (Build.VERSION.SDK_INT >= 16) {
				owner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				owner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}

			// Auto-play is skipped only when currentPosition is 1 and the item is not a match
			// question. For example, position 1 with itemCount 5 still plays, and position 2
			// always plays.
			boolean needStartPlay = owner.currentPosition != 1
					|| owner.isMatchQuestion(owner.questionInfo);
			if (needStartPlay) {
				owner.startFirstSubView();
			}
		}
	}

	static class HeadViewHeightTask implements Runnable {
		EnglishVoiceQuestionView owner;

		@Override
		public void run() {
			// The head view's height is the window height minus 56 dp, the status bar and the
			// first child's height. With a 1920 px window, 168 px for 56 dp, a 72 px status bar
			// and a 600 px first child, it is 1080 px.
			int top = UIUtils.getWindowHeight((Activity) owner.context)
					- UIUtils.dip2px(owner.context, 56.0F)
					- Utils.getStatusBarHeight()
					- owner.getChildAt(0).getHeight();

			owner.headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, top));
			// The head view is made visible only after its height has been set.
			owner.headView.setVisibility(View.VISIBLE);
		}
	}

	static class GuideHideListener implements GuideBuilder.OnVisibleChangeListener {
		EnglishVoiceQuestionView owner;

		@Override
		public void onShow(String key) {

		}

		@Override
		public void onHide(String key) {
			// When the earlier guide hides, the play guide is posted to the UI thread, so the two
			// guides appear one after the other.
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					owner.showPlayGuide();
				}
			});
		}
	}
}
