/*
 * Draws the face of an editable text block: a filled rounded rectangle or circle behind it, an
 * outline around it while it has focus, and a text color picked by focus state. All three draw
 * overrides read focus from the same editable given to the constructor. The two shape hooks share
 * one scratch RectF. Colors, corner radius and stroke width are plain fields, so a setter call
 * takes effect on the next draw.
 */
package com.cyvorio.rc.commons.coretext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.hyena.coretext.TextEnv;
import com.hyena.coretext.blocks.ICYEditable;
import com.hyena.coretext.utils.Const;
import com.cyvorio.base.coretext.EditFace;

/**
 * 表面样式类
 */
public class CoreTextEditFace extends EditFace {

    /**
     * 矩形或圆
     */
    private Style style = Style.RECT;

    /**
     * 圆角半径
     */
    private int fGradius = 5 * Const.a;

    /**
     * 非选中状态下字体颜色
     */
    private int unfocusedTextColor = Integer.MAX_VALUE;
    /**
     * 选中状态下字体颜色
     */
    private int focusedTextColor = Integer.MAX_VALUE;

    /**
     * 背景色
     */
    private int fillColor = 0xFFE1E9F2;

    /**
     * 描边色
     */
    private int strokeColor = 0xFF44CDFC;

    /**
     * 描边宽度
     */
    private int strokeWidth = 1 * Const.a;

    /**
     * Kept here so the draw hooks can call hasFocus(); it is the same object passed to the base
     * constructor.
     */
    private ICYEditable editable;

    /**
     * Scratch rectangle reused by both shape hooks so no RectF is allocated per draw; each hook
     * resets it before use, so nothing carries over between calls.
     */
    private RectF bounds = new RectF();

    public enum Style {
        // 矩形
        RECT,
        // 圆形
        CIRCLE
    }

    public CoreTextEditFace(TextEnv env, ICYEditable editable, Style style) {
        super(env, editable);
        this.editable = editable;
        this.style = style;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setCornerRadius(int cornerRadius) {
        this.fGradius = cornerRadius;
    }

    public void setUnfocusedTextColor(int unfocusedTextColor) {
        this.unfocusedTextColor = unfocusedTextColor;
    }

    public void setFocusedTextColor(int focusedTextColor) {
        this.focusedTextColor = focusedTextColor;
    }


    @Override
    protected void a(Canvas canvas, String baksl, Rect rect, Rect rect2, boolean next) {
        // Integer.MAX_VALUE marks a text color that was never set, and then the paint from b()
        // keeps its current color. This means 0x7FFFFFFF itself cannot be chosen as a text color.
        int clr = editable.hasFocus() ? focusedTextColor : unfocusedTextColor;
        if (clr != Integer.MAX_VALUE) {
            b().setColor(clr);
        }
        super.a(canvas, baksl, rect, rect2, next);
    }

    @Override
    protected void c(Canvas canvas, Rect rect, Rect rect2) {
        // Nothing is filled unless b.n() is true.
        if (b.n()) {
            g.setStyle(Paint.Style.FILL);
            bounds.set(rect);
            // A focused block is always filled white; fillColor applies only while unfocused.
            if (editable.hasFocus()) {
                g.setColor(0xFFFFFFFF);
            } else {
                g.setColor(fillColor);
            }
            // Any style other than RECT takes the circle branch.
            if (style == Style.RECT) {
                canvas.drawRoundRect(bounds, fGradius, fGradius, g);
            } else {
                // The radius is half of the shorter side minus Const.a, centred in the bounds: for
                // a 40 by 30 rect the height is shorter, giving (30 - Const.a) / 2.
                float width = 0;
                if (bounds.width() > bounds.height()) {
                    width = (bounds.height() - Const.a) / 2;
                } else {
                    width = (bounds.width() - Const.a) / 2;
                }
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), width, g);
            }
        }
    }

    @Override
    protected void b(Canvas canvas, Rect rect, Rect rect2) {
        if (b.n()) {
            // The outline is drawn only while focused, so an unfocused block shows just its fill.
            if (editable.hasFocus()) {
                f.setStrokeWidth(strokeWidth);
                f.setColor(strokeColor);
                f.setStyle(Paint.Style.STROKE);
                // The outline box starts half a stroke left of rect and ends half a stroke above
                // its bottom, with top and right unchanged: rect (10,10,50,30) with stroke width 2
                // becomes (9,10,50,29).
                bounds.set(rect.left - f.getStrokeWidth() / 2, rect.top, rect.right, rect.bottom);
                bounds.bottom -= f.getStrokeWidth() / 2;
                if (style == Style.RECT) {
                    canvas.drawRoundRect(bounds, fGradius, fGradius, f);
                } else {
                    // Same radius rule as the fill, but on the shifted box: in the 40 by 30
                    // example with stroke 2 the box is 41 by 29, so the outline radius is half a
                    // pixel smaller than the fill's and its centre moves too.
                    float width = 0;
                    if (bounds.width() > bounds.height()) {
                        width = (bounds.height() - Const.a) / 2;
                    } else {
                        width = (bounds.width() - Const.a) / 2;
                    }
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                            width, f);
                }
            }
        }
    }
}
