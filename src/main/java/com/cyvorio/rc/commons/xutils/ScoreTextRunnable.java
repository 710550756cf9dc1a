/*
 * Formats a score as bold "score/total" HTML and sets it on the view, coloring the score red when
 * it exceeds the total; all three fields must be set before run.
 */
package com.cyvorio.rc.commons.xutils;

import android.text.Html;
import android.widget.TextView;

final class ScoreTextRunnable implements Runnable {
	TextView view;
	int score;
	int total;

	@Override
	public void run() {
		StringBuffer scoreBuffer = new StringBuffer();
		scoreBuffer.append("<b>");
		if (score > total) {
			scoreBuffer.append("<font color='#fc645c'>" + score + "</font>");
		} else {
			scoreBuffer.append("" + score);
		}

		scoreBuffer.append("/" + total).append("</b>");
		view.setText(Html.fromHtml(scoreBuffer.toString()));
	}
}
