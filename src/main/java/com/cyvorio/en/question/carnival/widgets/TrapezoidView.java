/*
 * Draws a filled four-sided shape with one slanted side, mirrored by `setMode`. The left shape
 * spans screen-half ± 40 dp across its top and bottom edges. The right shape is cut in by 80 dp at
 * the top-left. `setMode` does not redraw, so it applies on the next draw.
 */
package com.cyvorio.en.question.carnival.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.hyena.framework.utils.UIUtils;
import com.cyvorio.en.utils.ViewUtil;

public class TrapezoidView extends View {
    private boolean leftMode;
    private int viewWidth, viewHeight;

    public TrapezoidView(Context context) {
        super(context, null);
    }

    public TrapezoidView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setMode(boolean leftMode) {
        this.leftMode = leftMode;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The cached size stays 0 until the first layout, so a draw before that has zero height.
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        Path path = new Path();
        if (leftMode) {
            paint.setColor(Color.parseColor("#ff684a"));
            // Example: 1080 px at density 3 gives x1 = 660 and x2 = 420. This is the same
            // screen-half-plus-40-dp sum that the matching view uses for the panel width.
            int x1 = ViewUtil.getRealWidth(getContext()) / 2 + UIUtils.dip2px(getContext(), 40f);
            int x2 = ViewUtil.getRealWidth(getContext()) / 2 - UIUtils.dip2px(getContext(), 40f);
            path.moveTo(0, 0);
            path.lineTo(x1, 0);
            path.lineTo(x2, viewHeight);
            path.lineTo(0, viewHeight);
        } else {
            paint.setColor(Color.parseColor("#3398ff"));
            path.moveTo(UIUtils.dip2px(getContext(), 80f), 0);
            path.lineTo(viewWidth, 0);
            path.lineTo(viewWidth, viewHeight);
            path.lineTo(0, viewHeight);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
