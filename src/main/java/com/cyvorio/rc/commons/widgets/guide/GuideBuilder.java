/*
 * Builds and shows a full-window guide overlay. The builder's setters only record settings. show()
 * creates a MaskView, adds one child per component in the order they were added, and attaches the
 * mask to the window's decor view. On every layout the mask recomputes the highlight rectangle
 * from the target view or rectangle, then places each component child against it. On draw it fills
 * the window while leaving a hole over the highlight. A click removes the mask and reports
 * onDismiss with the same identify string that was passed to onShown.
 */
package com.cyvorio.rc.commons.widgets.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导：在整个界面上盖一层半透明黑色遮罩，在目标（控件或矩形）处挖出高亮区域，并在其周围
 * 摆放说明组件。点击任意处关闭，关闭时通知监听者，由监听者显示下一步。
 */
public class GuideBuilder {

    public interface OnVisibleChangeListener {
        void onShown(String identify);

        void onDismiss(String identify);
    }

    private final Activity activity;
    private final List<GuideComponent> components = new ArrayList<GuideComponent>();
    private View targetView;
    private RectF targetRect;
    private boolean fullScreen;
    private boolean overlayTarget;
    /**
     * Default mask opacity is 150 out of 255. It is read when MaskView is constructed, so it must
     * be set before show().
     */
    private int alpha = 150;
    private int animationId;
    private int graphStyle;
    private int padding;
    private int corner;
    private OnVisibleChangeListener listener;
    private String identify;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    /** 不要高亮区域，整屏遮罩，说明组件居中 */
    public GuideBuilder setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    /** 遮罩也盖住目标（不挖高亮区域），组件仍按目标位置摆放 */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    /** 遮罩的不透明度，0～255 */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** 遮罩出现时的动画资源，0 为无动画 */
    public GuideBuilder setAnimationId(int animationId) {
        this.animationId = animationId;
        return this;
    }

    /** 高亮区域的形状：0 圆角矩形，1 圆形 */
    public GuideBuilder setGraphStyle(int graphStyle) {
        this.graphStyle = graphStyle;
        return this;
    }

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** 目标区域，屏幕坐标（像素） */
    public GuideBuilder setTargetRect(int left, int top, int width, int height) {
        // Stored as an absolute screen rectangle. findHighlight converts it to the mask's own
        // coordinates. It is used only when no target view is set.
        this.targetRect = new RectF(left, top, left + width, top + height);
        return this;
    }

    /** 高亮区域比目标向外扩出的距离，像素 */
    public GuideBuilder setHighlightPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public GuideBuilder setHighTargetPadding(int padding) {
        return setHighlightPadding(padding);
    }

    /** 圆角矩形高亮区域的圆角，dp */
    public GuideBuilder setHighlightCorner(int corner) {
        this.corner = corner;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        return setHighlightCorner(corner);
    }

    public GuideBuilder addComponent(GuideComponent component) {
        components.add(component);
        return this;
    }

    /**
     * @param identify 这一步引导的标识，回调时原样传回
     */
    public GuideBuilder setOnVisibleChangeListener(OnVisibleChangeListener listener, String identify) {
        this.listener = listener;
        this.identify = identify;
        return this;
    }

    /** 把引导层加到界面最上层 */
    public void show(Activity activity) {
        // This uses the Activity passed here, not the one given to the constructor.
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final MaskView maskView = new MaskView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (GuideComponent component : components) {
            // Children are added in the same order as components, and onLayout pairs them by
            // index. Components added after show() are not included.
            maskView.addView(component.getView(inflater), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mask is removed before onDismiss is called, so a listener that shows the
                // next guide step adds its mask to the decor view after this one has gone.
                decorView.removeView(maskView);
                if (listener != null) {
                    listener.onDismiss(identify);
                }
            }
        });
        decorView.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (animationId != 0) {
            maskView.startAnimation(AnimationUtils.loadAnimation(activity, animationId));
        }
        if (listener != null) {
            // onShown runs right after the mask is attached, before it has been laid out or drawn.
            listener.onShown(identify);
        }
    }

    private class MaskView extends FrameLayout {

        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path maskPath = new Path();
        private final int[] location = new int[2];
        /** 高亮区域（本视图坐标），没有时为 null */
        private RectF highlight;

        MaskView(Context context) {
            super(context);
            // A FrameLayout skips onDraw by default; this is needed for the mask to be painted.
            setWillNotDraw(false);
            maskPaint.setColor(Color.argb(alpha, 0, 0, 0));
        }

        private RectF findHighlight() {
            RectF rect = null;
            // Full-screen mode has no highlight, so the mask has no hole and onLayout centres
            // every component.
            if (fullScreen) {
                return null;
            }
            getLocationOnScreen(location);
            int selfX = location[0];
            int selfY = location[1];
            if (targetView != null) {
                // The target's own position is read on every layout, so the highlight follows the
                // target as long as the mask is laid out again.
                targetView.getLocationOnScreen(location);
                rect = new RectF(location[0], location[1], location[0] + targetView.getWidth(),
                        location[1] + targetView.getHeight());
            } else if (targetRect != null) {
                rect = new RectF(targetRect);
            }
            if (rect != null) {
                // Moves from screen coordinates to the mask's coordinates. Then a negative inset
                // grows the rectangle by padding on each side.
                rect.offset(-selfX, -selfY);
                rect.inset(-padding, -padding);
                if (graphStyle == 1) {
                    // Circle style becomes a square whose side is the longer dimension. A 100 × 40
                    // target with padding 10 grows to 120 × 60, then becomes a 120 × 120 square
                    // centred on the target, giving a circle of radius 60.
                    float radius = Math.max(rect.width(), rect.height()) / 2;
                    rect.set(rect.centerX() - radius, rect.centerY() - radius, rect.centerX() + radius,
                            rect.centerY() + radius);
                }
            }
            return rect;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            highlight = findHighlight();
            int width = right - left;
            int height = bottom - top;
            // No super.onLayout call: every component child is positioned here from its measured
            // size, which FrameLayout measured with WRAP_CONTENT.
            for (int i = 0; i < getChildCount() && i < components.size(); i++) {
                View child = getChildAt(i);
                GuideComponent component = components.get(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                float x;
                float y;
                if (highlight == null) {
                    x = (width - w) / 2f;
                    y = (height - h) / 2f;
                } else {
                    int anchor = component.getAnchor();
                    boolean vertical = anchor == GuideComponent.ANCHOR_TOP || anchor == GuideComponent.ANCHOR_BOTTOM;
                    // fit supplies the coordinate that runs along the anchored edge. The anchor
                    // branch below then sets the coordinate that runs across it. For example,
                    // ANCHOR_BOTTOM with FIT_START gives x = highlight.left and y =
                    // highlight.bottom.
                    float[] fitted = fit(component.getFitPosition(), vertical, w, h);
                    x = fitted[0];
                    y = fitted[1];
                    if (anchor == GuideComponent.ANCHOR_LEFT) {
                        // Left and top anchors place the component fully outside the highlight,
                        // touching that edge. Right and bottom anchors start exactly at the edge.
                        x = highlight.left - w;
                    } else if (anchor == GuideComponent.ANCHOR_RIGHT) {
                        x = highlight.right;
                    } else if (anchor == GuideComponent.ANCHOR_TOP) {
                        y = highlight.top - h;
                    } else if (anchor == GuideComponent.ANCHOR_BOTTOM) {
                        y = highlight.bottom;
                    } else {
                        // Any other anchor value centres the component on the highlight in both
                        // directions, which overrides the fitted values.
                        x = highlight.centerX() - w / 2f;
                        y = highlight.centerY() - h / 2f;
                    }
                }
                // Offsets are added after positioning and applied in whole pixels.
                int childLeft = (int) x + component.getXOffset();
                int childTop = (int) y + component.getYOffset();
                child.layout(childLeft, childTop, childLeft + w, childTop + h);
            }
        }

        /** 沿高亮区域的一条边对齐：vertical 为 true 时在上下两侧（横向对齐），否则在左右两侧（纵向对齐） */
        private float[] fit(int fitPosition, boolean vertical, int w, int h) {
            // The default is centred on the highlight. FIT_START aligns the component's start with
            // the highlight's start, and FIT_END aligns its end with the highlight's end.
            float x = highlight.centerX() - w / 2f;
            float y = highlight.centerY() - h / 2f;
            if (fitPosition == GuideComponent.FIT_START) {
                x = highlight.left;
                y = highlight.top;
            } else if (fitPosition == GuideComponent.FIT_END) {
                x = highlight.right - w;
                y = highlight.bottom - h;
            }
            // Only one coordinate is kept; the other is returned as 0 because the caller always
            // overwrites it.
            return vertical ? new float[]{x, 0} : new float[]{0, y};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            maskPath.reset();
            // With EVEN_ODD, the area covered by both the full rectangle and the highlight shape
            // counts as outside, so the highlight is left as a transparent hole.
            maskPath.setFillType(Path.FillType.EVEN_ODD);
            maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (highlight != null && !overlayTarget) {
                if (graphStyle == 1) {
                    // For circle style, findHighlight already made the highlight square, so half
                    // its width is the circle's radius.
                    maskPath.addCircle(highlight.centerX(), highlight.centerY(), highlight.width() / 2, Path.Direction.CW);
                } else {
                    // The corner is given in dp and converted here to pixels at draw time.
                    float radius = corner * getResources().getDisplayMetrics().density;
                    maskPath.addRoundRect(highlight, radius, radius, Path.Direction.CW);
                }
            }
            canvas.drawPath(maskPath, maskPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // 引导显示期间下面的界面不响应触摸，抬起时关闭
            super.onTouchEvent(event);
            // The return value is always true, so touches never reach the views beneath the mask.
            // super.onTouchEvent still runs so that the click listener fires on release.
            return true;
        }
    }
}
