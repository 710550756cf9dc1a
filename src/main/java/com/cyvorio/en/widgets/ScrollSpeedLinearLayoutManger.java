/*
 * Makes RecyclerView smooth scrolls run at a fixed pace and stop with the target item's start
 * aligned to the list's start. The pace comes from speedFactor, which updateSpeedFactor sets from
 * the screen density and calculateSpeedPerPixel divides back out.
 */
package com.cyvorio.en.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    private float speedFactor = 0.03f;
    private Context context;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
        updateSpeedFactor();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return ScrollSpeedLinearLayoutManger.this.
                                computeScrollVectorForPosition(targetPosition);
                    }

                    //This returns the milliseconds it takes to
                    //scroll one pixel.
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // After updateSpeedFactor, speedFactor is 0.3 times density, so dividing
                        // by density leaves 0.3 ms per pixel; at density 3, 0.9 / 3 = 0.3, and
                        // 1000 px take about 300 ms.
                        return speedFactor / displayMetrics.density;
                    }

                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // Ignores snapPreference and always lines the view's start up with the box
                        // start: viewStart 250 and boxStart 0 give a move of -250.
                        return (boxStart - viewStart);
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception from the layout pass is printed and not rethrown.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //You can call this from the outside world to update
    //the speed factor and change the scroll speed.
    public void updateSpeedFactor() {
        float  density = context.getResources().getDisplayMetrics().density;
        speedFactor = 0.3f * density;
    }
}
