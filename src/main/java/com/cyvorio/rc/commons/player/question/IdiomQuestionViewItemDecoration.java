/*
 * Spaces the keyboard cells with 7dp above and below and 12dp on the left and right, converted to
 * pixels with UIUtils.dip2px. Neighbouring cells therefore sit 14dp apart vertically and 24dp
 * apart horizontally.
 */
package com.cyvorio.rc.commons.player.question;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hyena.framework.utils.UIUtils;

class IdiomQuestionViewItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = UIUtils.dip2px(7f);
        outRect.top = UIUtils.dip2px(7f);
        outRect.left = UIUtils.dip2px(12f);
        outRect.right = UIUtils.dip2px(12f);
    }

}
