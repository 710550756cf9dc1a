/*
 * Runs a millisecond countdown on the main thread's Handler, stepping 500 ms per message and
 * reporting start, each tick and finish to a listener. Each tick carries a warning flag once the
 * remaining time is at or below the threshold. startTimer resets the counters, drops any queued
 * messages of both kinds and queues the first tick; each tick then queues the next until time runs
 * out. stopTimer removes pending messages so no more callbacks arrive. A second "colding"
 * countdown shares the same handler and step but has its own counters and listener, and hands
 * control back to the main countdown when it ends.
 */
package com.cyvorio.en.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class TimerHelper {

    /**
     * All times are milliseconds; remainingTime falls by TICK_INTERVAL on each tick that is not
     * paused.
     */
    private int totalTime;
    private int remainingTime;
    private int coldTotalTime;
    private int coldRemainingTime;
    private int warnThreshold;
    private boolean paused;
    private boolean coldPaused;

    private ITimerStateChangeListener listener, coldListener;

    private Handler handler;
    private final int MSG_TIMER = 1;
    private final int MSG_COLDING = 2;
    private final int TICK_INTERVAL = 500;

    public TimerHelper(TimerStateChangeListener listener, TimerStateChangeListener coldListener) {
        this.listener = listener;
        this.coldListener = coldListener;
        // Bound to the main looper, so every listener callback runs on the UI thread whatever
        // thread started the timer.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTimerMessage(msg);
            }
        };
    }

    public void startTimer(int totalTime, int warnThreshold) {
        this.warnThreshold = warnThreshold;
        this.remainingTime = this.totalTime = totalTime;
        paused = false;
        // Clearing both message kinds before queuing keeps a restart from running two tick chains
        // at once, which would count down twice as fast.
        handler.removeMessages(MSG_TIMER);
        handler.removeMessages(MSG_COLDING);
        handler.sendEmptyMessageDelayed(MSG_TIMER, TICK_INTERVAL);
        if (listener != null) {
            listener.onStart(totalTime);
        }
    }

    public void stopTimer() {
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    private void handleTimerMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIMER:
                // While paused the tick still fires, reports and re-queues, but no time is
                // subtracted, so the countdown holds.
                if (!paused) {
                    remainingTime -= TICK_INTERVAL;
                }
                // Using <= 0 also ends totals that are not multiples of 500: 1200 goes 700, 200,
                // -300 and finishes. With startTimer(3000, 1000), onTick reports 2500, 2000 and
                // 1500 unwarned, then 1000 and 500 warned, and the sixth message calls
                // onFinish(3000).
                if (remainingTime <= 0) {
                    if (listener != null) {
                        listener.onFinish(totalTime);
                    }
                } else {
                    if (listener != null) {
                        listener.onTick(remainingTime, totalTime, paused, remainingTime <= warnThreshold);
                    }
                    // Re-queued only on the unfinished branch, so the chain stops by itself after
                    // onFinish.
                    handler.sendEmptyMessageDelayed(MSG_TIMER, TICK_INTERVAL);
                }
                break;
            case MSG_COLDING:
                if (!coldPaused) {
                    coldRemainingTime -= TICK_INTERVAL;
                }
                if (coldRemainingTime <= 0) {
                    // Ending the cold countdown queues a main-timer tick, restarting the main
                    // chain from its current remainingTime.
                    handler.sendEmptyMessageDelayed(MSG_TIMER, TICK_INTERVAL);
                    coldListener.onFinish(coldTotalTime);
                } else {
                    if (coldListener != null) {
                        coldListener.onTick(coldRemainingTime, coldTotalTime, coldPaused, remainingTime <= warnThreshold);
                    }
                    handler.sendEmptyMessageDelayed(MSG_COLDING, TICK_INTERVAL);
                }
                break;
        }
    }

    /**
     * No-op implementation of the interface, which the constructor requires, so callers override
     * only the callbacks they use.
     */
    public static class TimerStateChangeListener implements ITimerStateChangeListener {
        @Override
        public void onStart(int totalTime) {

        }

        /**
         * @param remainingTime：毫秒，剩余时间
         * @param paused：                 是否暂停计时
         * @param warning：                进入警戒状态
         */
        @Override
        public void onTick(int remainingTime, int totalTime, boolean paused, boolean warning) {

        }

        @Override
        public void onFinish(int totalTime) {

        }
    }

    public interface ITimerStateChangeListener {
        public void onStart(int totalTime);

        public void onTick(int remainingTime, int totalTime, boolean paused, boolean warning);

        public void onFinish(int totalTime);
    }

    public enum TimeStatus {
        STATUS_NORMAL, STATUS_COLDING
    }


}
