package com.cyvorio.rc.commons.player.question;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvorio.base.utils.UIUtils;

class WordQuestionView$2 implements ViewPager.OnPageChangeListener {
	WordQuestionView questionView;

	@Override
	public void onPageScrolled(int i, float v, int i1) {
		//do nothing
	}

	@Override
	public void onPageSelected(int i) {
		// The layout params are edited in place, then set back below so the new margins take
		// effect.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionView.pageIndicator.getLayoutParams();

		RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) questionView.pagerContainer.getLayoutParams();
		// Pages 0 and 1 hide the mic and result icon and use 68 dp and 80 dp bottom margins. Page
		// 2 shows them with 5 dp and 17 dp. The top margin stays 43 dp.
		if (i < 2) {
			questionView.micButton.setVisibility(View.GONE);
			params.setMargins(0, 0, 0, UIUtils.dip2px(68));

			containerParams.setMargins(0, UIUtils.dip2px(43), 0, UIUtils.dip2px(80));

			questionView.resultIcon.setVisibility(View.GONE);
		} else {
			questionView.micButton.setVisibility(View.VISIBLE);
			params.setMargins(0, 0, 0, UIUtils.dip2px(5));
			containerParams.setMargins(0, UIUtils.dip2px(43), 0, UIUtils.dip2px(17));

			questionView.resultIcon.setVisibility(View.VISIBLE);
		}

		questionView.pageIndicator.setLayoutParams(params);
		questionView.pagerContainer.setLayoutParams(containerParams);
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
}
