/*
 * Runs a role-reading sequence in a list where one row at a time is active through isMine and rows
 * must be completed in order. A row tap or a finished item moves the active flag, refreshes the
 * adapter, posts a smooth scroll to the row, and starts the first attached listening view 600 ms
 * later. ItemPlayListener is the per-item callback: it reports played answer items through the
 * sub-index listener and sends finished items to finishItem, which sets hasParent and advances to
 * the next row. Reaching the last row enables the next button, and a first-read listener fires
 * once per user, guarded by a stored preference.
 */
package com.cyvorio.rc.commons.player.question;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.framework.utils.AppPreferences;
import com.hyena.framework.utils.BaseApp;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.adapter.EnglishEoleReadAdapter;
import com.cyvorio.rc.commons.widgets.EnglishRoleReadAnswerView;
import com.cyvorio.rc.commons.widgets.EnglishRoleReadListeningView;

import java.util.List;

public class EnglishRoleReadQuestionView extends ListView implements IQuestionView<EnVoiceQuestionInfo>, AdapterView.OnItemClickListener {
	private static final String TAG = EnglishRoleReadQuestionView.class.getSimpleName();

	public interface OnChangeNextListener {
		void onItemPlayed(EnVoiceQuestionInfo info);

		void onItemFinished(EnVoiceQuestionInfo info);
	}

	EnVoiceQuestionInfo questionInfo;
	EnglishEoleReadAdapter adapter;
	private IQuestionView.IndexChangeListener indexChangeListener;
	private SubIndexChangeListener subIndexChangeListener;
	/**
	 * True only while a first-read listener is set and the stored per-user flag still says no
	 * first read has happened; it is cleared after the listener fires once.
	 */
	private boolean firstReadPending;
	private OnFirstReadListener firstReadListener;
	TextView nextButton;
	OnReserveRoleListener reserveRoleListener;

	// lets the item listener reach the private finishItem
	static void notifyItemFinished(EnglishRoleReadQuestionView view, EnVoiceQuestionInfo info) {
		view.finishItem(info);
	}

	public String getAnswer() {
		return null;
	}

	public CYSinglePageView.Builder getBuilder() {
		return null;
	}

	public int getCorrectScore() {
		return 0;
	}

	public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
		this.indexChangeListener = indexChangeListener;
	}

	public void setNextClickListener(NextClickListener nextClickListener) {

	}

	public void setAnswer(String str) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final List<EnVoiceQuestionInfo> list = adapter.getItems();
		// The tap is dropped if the row is already active or an attached answer view is recording.
		// Position is used directly as the adapter index, with no header offset.
		if (list.get(position).isMine || isRecording())
			return;
		// every earlier item has to be completed first
		for (int i = 0; i < position; i++) {
			EnVoiceQuestionInfo p = list.get(i);
			// An earlier answer row counts as complete once it has a role; an earlier non-answer
			// row counts only once finishItem has set its hasParent.
			if (p.showAnswer && TextUtils.isEmpty(p.role))
				return;
			else if (!p.showAnswer && !p.hasParent)
				return;
		}
		stopListening();
		for (int i = 0; i < list.size(); i++) {
			EnVoiceQuestionInfo info = list.get(i);
			// Same toggle as in finishItem: the previously active row is switched off and the
			// tapped row is switched on.
			if (info.isMine || position == i) {
				info.isMine = !info.isMine;
			}
		}
		adapter.notifyDataSetChanged();
		scrollToPosition(position);
		// The 600 ms delay is longer than the 500 ms smooth scroll, so the scroll has run before
		// listening starts.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startFirstListening();
			}
		}, 600);
	}

	/**
	 * The adapter is not refreshed here; only hasSub is set and the listener is told, with a red
	 * dot when questionGroup is 55 or more.
	 */
	public void notifyItemPlayed(int parentIndex, boolean isLastItem) {
		EnVoiceQuestionInfo info = adapter.getItem(parentIndex);
		info.hasSub = true;
		boolean hasRedDot = info.questionGroup >= 55;
		if (subIndexChangeListener != null) {
			subIndexChangeListener.onSubIndexChanged(-1, parentIndex, isLastItem, hasRedDot);
		}
	}

	private void finishItem(EnVoiceQuestionInfo info) {
		info.hasParent = true;
		final List<EnVoiceQuestionInfo> list = adapter.getItems();
		// The lookup compares by identity; an item that is not in the list leaves position at 0.
		int position = 0;
		for (int i = 0; i < list.size(); i++) {
			if (info == list.get(i)) {
				position = i;
				break;
			}
		}
		boolean isLastItem = position == list.size() - 1;
		// Finishing the last row enables the next button instead of advancing. With 3 rows,
		// finishing row 2 ends here, while finishing row 1 moves the active flag to row 2.
		if (isLastItem) {
			nextButton.setEnabled(true);
			nextButton.setAlpha(1.0f);
		} else {
			stopListening();
			for (int i = 0; i < list.size(); i++) {
				EnVoiceQuestionInfo i1 = list.get(i);
				if (i1.isMine || position + 1 == i) {
					i1.isMine = !i1.isMine;
				}
			}
			// The first-read callback fires only when the row being activated is an answer row.
			// The preference is written before the listener runs, so the callback fires at most
			// once per user, even across sessions.
			if (list.get(position + 1).showAnswer && firstReadPending) {
				firstReadPending = false;
				String key = "isMyFirstRead" + BaseApp.getLoginUser().userId;
				AppPreferences.setBoolean(key, false);
				firstReadListener.onFirstRead();
			}
			adapter.notifyDataSetChanged();
			scrollToPosition(position + 1);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					startFirstListening();
				}
			}, 600);
		}
	}

	private void scrollToPosition(final int position) {
		// Positions at or past the adapter's count are skipped, and the scroll is posted so it
		// runs after the current call returns.
		if (position < adapter.getCount()) {
			post(new Runnable() {
				@Override
				public void run() {
					// API 11 and later scroll the row to the top over 500 ms; older versions only
					// scroll it into view.
					if (Build.VERSION.SDK_INT >= 11) {
						smoothScrollToPositionFromTop(position, 0, 500);
					} else {
						smoothScrollToPosition(position);
					}
				}
			});
		}
	}

	public void setSubIndexChangeListener(SubIndexChangeListener subIndexChangeListener) {
		this.subIndexChangeListener = subIndexChangeListener;
	}

	public void stopListening() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof EnglishRoleReadListeningView) {
				((EnglishRoleReadListeningView) v).stopPlaying();
			}
		}
	}

	public void startFirstListening() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof EnglishRoleReadListeningView) {
				((EnglishRoleReadListeningView) v).startPlaying();
				break;
			}
		}
	}

	/**
	 * Only the first attached answer view's recording flag is checked.
	 */
	public boolean isRecording() {
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof EnglishRoleReadAnswerView) {
				return ((EnglishRoleReadAnswerView) v).recording;
			}
		}
		return false;
	}

	public void setOnReserveRoleListener(OnReserveRoleListener listener) {
		this.reserveRoleListener = listener;
	}

	public void setOnFirstReadListener(OnFirstReadListener listener) {
		this.firstReadListener = listener;
		// The stored flag defaults to true, so a user with no saved value is treated as not having
		// read yet. A null listener never leaves the flag pending.
		this.firstReadPending = listener != null
				&& AppPreferences.getBoolean("isMyFirstRead" + BaseApp.getLoginUser().userId, true);
	}

	public interface OnReserveRoleListener {
		void onReserveRole(EnVoiceQuestionInfo questionInfo);
	}

	public interface OnFirstReadListener {
		void onFirstRead();
	}

	public interface SubIndexChangeListener {
		void onSubIndexChanged(int preIndex, int curIndex, boolean isLast, boolean hasRedDot);
	}

	@SuppressWarnings("unused")
	protected EnglishRoleReadQuestionView() {
		super(null);
	}

	static class ItemPlayListener implements
			EnglishRoleReadQuestionView.OnChangeNextListener {
		EnglishRoleReadQuestionView owner;

		/**
		 * Finds the position by identity as finishItem does. Only answer items are reported, and
		 * the next button is enabled whenever the played item is the last row.
		 */
		@Override
		public void onItemPlayed(EnVoiceQuestionInfo info) {
			boolean isLastItem = false;
			List list = owner.adapter.getItems();
			int position = 0;

			int i;

			for (i = 0; i < list.size(); ++i) {
				if (info == list.get(i)) {
					position = i;
					break;
				}
			}

			isLastItem = position == list.size() - 1;
			if (info.showAnswer) {
				owner.notifyItemPlayed(position, isLastItem);
			}

			if (isLastItem) {
				owner.nextButton.setEnabled(true);
				owner.nextButton.setAlpha(1.0F);
			}

		}

		@Override
		public void onItemFinished(EnVoiceQuestionInfo info) {
			EnglishRoleReadQuestionView.notifyItemFinished(owner, info);
		}
	}
}
