package com.cyvorio.en.widgets.numberpicker;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * This class encapsulates scrolling. It supports a timed scroll between two points and a fling whose
 * distance depends on the initial velocity.
 */
public class Scroller {
    /**
     * 0 means a timed scroll from startScroll, 1 means a fling from fling; computeScrollOffset
     * switches on it.
     */
    private int mode;

    private int startX;

    private int startY;

    private int finalX;

    private int finalY;

    private int minX;

    private int maxX;

    private int minY;

    private int maxY;

    private int currX;

    private int currY;

    private long startTime;

    private int duration;

    private float durationReciprocal;

    private float deltaX;

    private float deltaY;

    private boolean finished = true;

    private Interpolator interpolator;

    private final float physicalCoeff;

    private float deceleration;

    private float currVelocity;

    private boolean flywheel;

    /**
     * ln(0.75)/ln(0.9) ≈ 2.73, the exponent shared by the fling duration and distance formulas.
     */
    private static float decelerationRate = (float) (Math.log(0.75) / Math.log(0.9));

    private static float inflexion = 800.0f;
    private static float startTension = 0.4f;
    private static float endTension = 1.0f - startTension;
    private static final int NB_SAMPLES = 100;
    /**
     * The table has one extra entry so that index + 1 stays in range: t < 1 keeps index at 99 or
     * below.
     */
    private static final float[] splinePosition = new float[NB_SAMPLES + 1];

    static {
        // x_min is not reset per sample. The sample times rise, so each match lies past the
        // previous one, which narrows the bisection.
        float x_min = 0.0f;
        for (int i = 0; i <= NB_SAMPLES; i++) {
            final float alpha = (float) i / NB_SAMPLES;
            float x_max = 1.0f;
            float x, tx, coef;
            // Bisection search for the spline parameter matching this sample
            while (true) {
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * startTension + x * endTension) + x * x * x;
                if (Math.abs(tx - alpha) < 1E-5) break;
                if (tx > alpha) x_max = x;
                else x_min = x;
            }
            // Distance fraction 3x(1−x) + x³ at the parameter whose time fraction is i/100.
            splinePosition[i] = coef + x * x * x;
        }

        // Pinned to exactly 1 so a fling ends on its final position despite the 1e-5 search
        // tolerance.
        splinePosition[NB_SAMPLES] = 1.0f;

        // This controls the viscous fluid effect (how much of it)
        splineAlpha = 8.0f;
        splineScale = 1.0f;

        // must be set to 1.0 (used in viscousFluid())
        splineScale = 1.0f / viscousFluid(1.0f);
    }

    /**
     * These have no initialisers, so the values set in the static block above are kept. An
     * initialiser here would run later and overwrite them.
     */
    private static float splineAlpha;
    private static float splineScale;

    /**
     * Create a Scroller with the specified interpolator. If the interpolator is null, the default (viscous) interpolator will be
     * used.
     */
    public Scroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    /**
     * Create a Scroller with the specified interpolator. If the interpolator is null, the default (viscous) interpolator will be
     * used. "Flywheel" behavior will be in effect if flywheel is true.
     */
    public Scroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;
        // Pixels per inch for the density bucket. For example, density 2.0 gives 320.
        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        physicalCoeff = ppi;
        deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    /**
     * Deceleration in px/s². With friction 0.015 and ppi 320: 386.0878 × 320 × 0.015 ≈ 1853.
     */
    private float computeDeceleration(float friction) {
        // earth gravity in inch/s^2
        return 386.0878f
                * physicalCoeff
                * friction;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final int getCurrY() {
        return currY;
    }

    /**
     * @return The original velocity less the deceleration. Result may be negative.
     */
    public float getCurrVelocity() {
        // timePassed() is in milliseconds, hence /1000, and the deceleration term is further
        // halved.
        return currVelocity - deceleration * timePassed() / 2000.0f;
    }

    public final int getStartY() {
        return startY;
    }

    public final int getFinalY() {
        return finalY;
    }

    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }

        int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

        // Once duration has elapsed the position snaps to the end and true is still returned, so
        // the last frame gets drawn. A duration of 0 lands here on the first call.
        if (timePassed < duration) {
            switch (mode) {
                case 0:
                    final float sc = (float) timePassed * durationReciprocal;
                    final float x = interpolator == null
                            ? viscousFluid(sc)
                            : interpolator.getInterpolation(sc);
                    currX = startX + Math.round(x * deltaX);
                    currY = startY + Math.round(x * deltaY);
                    break;
                case 1:
                    // t < 1 keeps index in 0..99. The position is interpolated linearly between
                    // neighbouring table entries: t = 0.255 lies halfway between entries 25 and
                    // 26.
                    final float t = (float) timePassed / duration;
                    final int index = (int) (NB_SAMPLES * t);
                    final float t_inf = (float) index / NB_SAMPLES;
                    final float t_sup = (float) (index + 1) / NB_SAMPLES;
                    final float d_inf = splinePosition[index];
                    final float d_sup = splinePosition[index + 1];
                    final float distanceCoef = d_inf + (t - t_inf) / (t_sup - t_inf) * (d_sup - d_inf);
                    currX = startX + Math.round(distanceCoef * (finalX - startX));
                    // Pin to minX <= currX <= maxX
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);
                    currY = startY + Math.round(distanceCoef * (finalY - startY));
                    // Pin to minY <= currY <= maxY
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);
                    // A fling can finish early once both coordinates sit on their final values,
                    // for example after clamping.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }

                    break;
            }
        } else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        return true;
    }

    /**
     * Start scrolling by the given distance over the given duration.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = 0;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        durationReciprocal = 1.0f / this.duration;
    }

    /**
     * Start scrolling based on a fling gesture. The distance travelled will depend on the initial velocity of the fling.
     *
     * @param startX Starting point of the scroll (X)
     * @param startY Starting point of the scroll (Y)
     * @param velocityX Initial velocity of the fling (X) measured in pixels per second.
     * @param velocityY Initial velocity of the fling (Y) measured in pixels per second
     * @param minX     Minimum X value. The scroller will not scroll past this point.
     * @param maxX     Maximum X value. The scroller will not scroll past this point.
     * @param minY     Minimum Y value. The scroller will not scroll past this point.
     * @param maxY     Maximum Y value. The scroller will not scroll past this point.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // Flywheel: a fling that arrives while the previous one is still running, and points the
        // same way on both axes, adds the remaining velocity, so repeated flings speed up.
        if (flywheel && !finished) {
            final float oldVel = getCurrVelocity();

            float dx = (float) (finalX - this.startX);
            float dy = (float) (finalY - this.startY);
            float hyp = (float) Math.sqrt(dx * dx + dy * dy);

            float ndx = dx / hyp;
            float ndy = dy / hyp;

            float oldVelocityX = ndx * oldVel;
            float oldVelocityY = ndy * oldVel;
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) && Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        mode = 1;
        finished = false;

        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

        currVelocity = velocity;

        // l = ln(0.4·v/800). For v = 4000 px/s, l ≈ 0.693, giving a duration of about 1492 ms and
        // a distance of about 2388 px. v = 0 makes l = −∞, so both become 0.
        final double l = Math.log(startTension * velocity / inflexion);
        duration = (int) (1000.0 * Math.exp(l / (decelerationRate - 1.0)));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // This guard avoids 0/0 for a zero velocity, where the distance is 0 anyway.
        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;
        int totalDistance = (int) (inflexion * Math.exp(decelerationRate / (decelerationRate - 1.0) * l));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        finalX = startX + Math.round(totalDistance * coeffX);
        // Pin to minX <= finalX <= maxX
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round(totalDistance * coeffY);
        // Pin to minY <= finalY <= maxY
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    /**
     * For a scaled x below 1 the curve is x − (1 − e^−x); above that it approaches 1
     * exponentially. Starting the second piece at 1/e makes the two pieces meet at x = 1.
     */
    static float viscousFluid(float x) {
        x *= splineAlpha;
        float result;
        if (x < 1.0f) {
            result = x - (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787945f;// 1/e
            result = 1.0f - (float) Math.exp(1.0f - x);
            result = start + result * (1.0f - start);
        }
        return result * splineScale;
    }

    /**
     * Returns the time elapsed since the beginning of the scrolling.
     */
    public int timePassed() {
        // Uses the same clock as startTime, so it is only meaningful after startScroll or fling.
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
}
