/*
 * Gives every riddle list item the same offsets, overwriting whatever the base call sets:
 * UIUtils.a(7.0F) above and below, and UIUtils.a(12.0F) left and right.
 */
package com.cyvorio.rc.commons.player.question;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hyena.framework.utils.UIUtils;

class RiddleItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = UIUtils.a(7.0F);
        outRect.top = UIUtils.a(7.0F);
        outRect.left = UIUtils.a(12.0F);
        outRect.right = UIUtils.a(12.0F);
    }
}
