/*
 * Draws three dots along the top edge and three along the bottom, and lets the user drag from an
 * unconnected dot toward its partner. setAnswers pairs each top dot with a bottom dot. A release
 * inside the partner's hit area joins both dots and an orange line is drawn between them, while
 * any other release plays a wrong-answer sound. A star trail follows the drag, and once every top
 * dot is connected the listener receives the correct flag.
 */
package com.cyvorio.en.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.hyena.framework.utils.BaseApp;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.question.play.PlayQuestionFragment;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

import java.util.ArrayList;
import java.util.List;

public class MatchView extends View {


    /**
     * Both stay 0 until the runnable posted in initView reads the size; they place the dots and
     * clamp drag positions.
     */
    private int viewWidth;
    private int viewHeight;


    /**
     * True from a successful pick on ACTION_DOWN until ACTION_UP; drawTrail draws nothing while it
     * is false.
     */
    private boolean dragging;
    private int dragStartX = 0;
    private int dragStartY = 0;
    private int dragX = 0;
    private int dragY = 0;

    private List<Point> topPoints = new ArrayList<>();
    private List<Point> bottomPoints = new ArrayList<>();

    private Paint paint = new Paint();
    private Point selectedPoint;

    /**
     * Starts true and is only ever set to false, by a release on a wrong dot; nothing in this
     * class resets it, and onMatchFinished receives its value.
     */
    private boolean correct = true;

    private OnMatchListener listener;

    private Bitmap starBitmap;

    private AudioServiceGraded audioService;

    public MatchView(Context context) {
        super(context);
        initView();
    }

    public MatchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MatchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setWillNotDraw(false);
        audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");

        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_maching_star);
        starBitmap = drawable.getBitmap();
        // The dots depend on the view's size, which is still 0 in the constructor, so they are
        // built in a runnable posted to the view; until it runs both lists are empty.
        post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                // 添加答题点
                addPoint(viewWidth / 2 - UIUtils.dip2px(203), UIUtils.dip2px(10), topPoints);
                // Each row has a centre dot and two more 203dp to either side, 10dp in from the
                // edge. Example: a 1000px-wide view at 2px per dp gives x values 94, 500 and 906
                // and a top y of 20.
                addPoint(viewWidth / 2, UIUtils.dip2px(10), topPoints);
                addPoint(viewWidth / 2 + UIUtils.dip2px(203), UIUtils.dip2px(10), topPoints);

                addPoint(viewWidth / 2 - UIUtils.dip2px(203), viewHeight - UIUtils.dip2px(10), bottomPoints);
                addPoint(viewWidth / 2, viewHeight - UIUtils.dip2px(10), bottomPoints);
                addPoint(viewWidth / 2 + UIUtils.dip2px(203), viewHeight - UIUtils.dip2px(10), bottomPoints);

                invalidate();
            }
        });
    }

    /**
     * The listener is stored at once but pairing waits 300ms. answers needs one entry per top dot,
     * each a bottomPoints index from 0 to 2. If the dots don't exist yet, topPoints is empty and
     * no pairs are made.
     */
    public void setAnswers(final List<Integer> answers, OnMatchListener listener) {
        this.listener = listener;
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < topPoints.size(); i++) {
                    Point point = topPoints.get(i);
                    // Example: answers [2, 0, 1] pairs top 0 with bottom 2, top 1 with bottom 0
                    // and top 2 with bottom 1; the link is written on both points so a drag can
                    // start at either end.
                    int answer = answers.get(i);
                    Point pair = bottomPoints.get(answer);
                    point.pair = pair;
                    pair.pair = point;
                }
            }
        }, 300);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawPoints(canvas);
        drawConnections(canvas);
        drawTrail(canvas);
    }

    /**
     * Only the top row is walked, so each connected pair gets exactly one line, from the top dot
     * to its partner.
     */
    private void drawConnections(Canvas canvas) {
        for (Point point : topPoints) {
            if (!point.connected) {
                continue;
            }

            paint.setColor(Color.parseColor("#fb9d22"));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(UIUtils.dip2px(3f));
            canvas.drawLine(point.x, point.y, point.pair.x, point.pair.y, paint);
        }
    }


    /**
     * Draws one star per full 60px of drag, evenly spaced, and each drawStar call moves the canvas
     * one more spacing. Example: start (100, 50), finger (280, 50) gives distance 180, step 3 and
     * spacing (60, 0), so stars sit at x 160, 220 and 280. Under 60px step is 0 and nothing is
     * drawn, which also keeps the divisions below from dividing by zero.
     */
    private void drawTrail(Canvas canvas) {
        if (dragging) {
            int distance = (int) Math.sqrt((dragStartX - dragX) * (dragStartX - dragX) + (dragStartY - dragY) * (dragStartY - dragY));
            int step = distance / 60;
            if (step == 0) {
                return;
            }

            int starsepX = (dragX - dragStartX) / step;
            int starsepY = (dragY - dragStartY) / step;
            canvas.translate(dragStartX, dragStartY);
            for (int i = 0; i < step; i++) {
                drawStar(canvas, starsepX, starsepY);
            }
        }
    }

    private void drawStar(Canvas canvas, int offsetX, int offsetY) {
        canvas.translate(offsetX, offsetY);
        Rect src = new Rect(0, 0, starBitmap.getWidth(), starBitmap.getHeight());
        Rect dst = new Rect(-starBitmap.getWidth() / 2, -starBitmap.getHeight() / 2, starBitmap.getWidth() / 2, starBitmap.getHeight() / 2);
        canvas.drawBitmap(starBitmap, src, dst, null);
    }

    private void drawPoints(Canvas canvas) {
        for (Point point : topPoints) {
            drawPoint(canvas, point);
        }
        for (Point point : bottomPoints) {
            drawPoint(canvas, point);
        }
    }

    private void drawPoint(Canvas canvas, Point point) {
        paint.setAntiAlias(true);
        if (point.highlighted) {
            paint.setColor(Color.parseColor("#ffffff"));
        } else {
            paint.setColor(Color.parseColor("#fb9d22"));
        }
        canvas.drawCircle(point.x, point.y, UIUtils.dip2px(4), paint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return tryPickPoint(event);
            case MotionEvent.ACTION_UP:
                dragging = false;
                for (Point point : topPoints) {
                    point.highlighted = false;
                }

                for (Point point : bottomPoints) {
                    point.highlighted = false;
                }

                if (selectedPoint != null) {
                    // Only a release inside the partner's 80dp-square hit area joins the pair,
                    // marking both ends and checking for completion.
                    if (selectedPoint.pair.hitRect.contains((int) event.getX(), (int) event.getY())){
                        selectedPoint.connected = true;
                        selectedPoint.pair.connected = true;
                        checkComplete();
                    }else{
                        playWrongSound();
                        // A miss always plays the wrong sound but clears correct only when the
                        // release lands on a dot of the partner's row, found by list membership;
                        // releasing anywhere else leaves it unchanged.
                        List<Point> compareList = null;
                        if(topPoints.contains(selectedPoint.pair)){
                            compareList = topPoints;
                        }else if(bottomPoints.contains(selectedPoint.pair)){
                            compareList = bottomPoints;
                        }
                        if(compareList != null){
                            for(Point point : compareList){
                                if(point.hitRect.contains((int) event.getX(), (int) event.getY())){
                                    //松手落在对侧的错误点上，记为未全部答对
                                    correct = false;
                                }
                            }

                        }
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger position is clamped to the view before becoming the trail end, e.g. x
                // = -15 becomes 0 and x = viewWidth + 30 becomes viewWidth.
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (x < 0) {
                    dragX = 0;
                } else if (x > viewWidth) {
                    dragX = viewWidth;
                } else {
                    dragX = x;
                }

                if (y < 0) {
                    dragY = 0;
                } else if (y > viewHeight) {
                    dragY = viewHeight;
                } else {
                    dragY = y;
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Checking the top row is enough because each connection marks both ends; with no listener
     * nothing is reported.
     */
    private void checkComplete() {
        boolean noMore = true;
        for (Point point : topPoints) {
            if (!point.connected) {
                noMore = false;
            }
        }

        if (noMore && listener != null) {
            listener.onMatchFinished(correct);
            if(starBitmap != null && starBitmap.isRecycled()){
                starBitmap.recycle();
            }
        }
    }

    /**
     * Picks an unconnected dot whose hit area holds the touch, scanning both rows without
     * stopping, so where areas overlap the last match wins. Connected dots can't be picked again.
     */
    private boolean tryPickPoint(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        boolean picked = false;
        for (Point point : topPoints) {
            if (point.connected || !point.hitRect.contains(x, y)) {
                continue;
            }
            dragStartX = point.x;
            dragStartY = point.y;
            selectedPoint = point;
            selectedPoint.highlighted = true;
            dragging = true;
            picked = true;
        }

        for (Point point : bottomPoints) {
            if (point.connected || !point.hitRect.contains(x, y)) {
                continue;
            }
            dragStartX = point.x;
            dragStartY = point.y;
            selectedPoint = point;
            selectedPoint.highlighted = true;
            dragging = true;
            picked = true;
        }

        return picked;
    }

    /**
     * The hit area is a square 80dp on a side centred on the dot, far larger than the 4dp drawn
     * radius, e.g. 160px across at 2px per dp.
     */
    private void addPoint(int x, int y, List<Point> target) {
        Point point = new Point();
        point.x = x;
        point.y = y;

        Rect rect = new Rect();
        rect.left = x - UIUtils.dip2px(40);
        rect.top = y - UIUtils.dip2px(40);
        rect.right = x + UIUtils.dip2px(40);
        rect.bottom = y + UIUtils.dip2px(40);
        point.hitRect = rect;
        target.add(point);
    }

    /**
     * pair links the two ends of an expected match in both directions; connected is set on both
     * ends together and never cleared.
     */
    private static class Point {
        public int x;
        public int y;
        public Point pair;
        public boolean connected;
        public boolean highlighted = false;
        public Rect hitRect;
    }

    private void playWrongSound() {
        String audioPath = "english_audio/wrong.mp3";
        audioService.playWithFallback(PlayQuestionFragment.class.getName(), audioPath, false);
    }

    public interface OnMatchListener {
        void onMatchFinished(boolean yesOrNo);
    }
}
