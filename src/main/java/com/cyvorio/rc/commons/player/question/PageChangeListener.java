/*
 * Keeps pageNumberView in step with the pager by showing the selected page as a 1-based number.
 * The scroll callbacks do nothing.
 */
package com.cyvorio.rc.commons.player.question;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    ReadQuestionView readQuestionView;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position 0 shows "1".
        readQuestionView.pageNumberView.setText(""+(position+1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
