/*
 * Lays out text tags as rounded, bordered cells that run left to right and wrap onto a new row
 * when the next cell would pass the view's width, then draws them. setTags builds the cells and
 * requests layout. onMeasure and onSizeChanged call measureContentHeight, which walks the cells
 * with a shared position cursor, sizes each one from the shared text paint and padding, and stores
 * its rectangle. onDraw then paints each cell inside its rectangle, so cells only draw correctly
 * after a layout pass has run following setTags.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;

import java.util.ArrayList;

public class DictationGroupView extends View {
    /**
     * Replaced as a whole by setTags. It starts empty, so measuring or drawing before any tags are
     * set gives zero height and draws nothing.
     */
    private ArrayList<Cell> cells;

    /**
     * Layout cursor shared by measureContentHeight: the current cell's origin and size plus the
     * previous cell's origin and width. resetPosition clears it at the start of each pass.
     */
    private float startX;
    private float startY;
    private float cellWidth;
    private float cellHeight;
    private float lastStartX;//前一个的startX
    private float lastStartY;//前一个的startY
    private float lastCellWidth;//前一个的cell宽度
    /**
     * Holds the last rectangle created; each cell gets its own new RectF, so no two cells share
     * one.
     */
    private RectF cellRect;

    private float horizontalSpacing;//组件左右间距
    private float verticalSpacing;//组件上下间距
    private float cellPaddingLeft;//单元格左内间距
    private float cellPaddingRight;//单元格右内间距
    private float cellPaddingTop;//单元格上内间距
    private float cellPaddingBottom;//单元格下内间距

    private int textColor;
    private float textSize;
    private int backgroundColor;
    private int borderColor;
    private float borderWidth;
    private float radius;
    private float minWidth;
    private float minHeight;

    private TextPaint textPaint;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint.FontMetrics fontMetrics;

    /**
     * Set in onMeasure before measureContentHeight runs, because the wrap test compares against
     * it.
     */
    private int viewWidth;
    private int viewHeight;

    public DictationGroupView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        cells = new ArrayList<>();
        init(attrs);
    }

    public DictationGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cells = new ArrayList<>();
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Attributes are read from the TagGroupView styleable. Each default goes through
        // UIUtils.dip2px except the border width, which defaults to a raw 2.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TagGroupView);

        horizontalSpacing = typedArray.getDimension(R.styleable.TagGroupView_groupHorizontalSpacing, UIUtils.dip2px(8f));
        verticalSpacing = typedArray.getDimension(R.styleable.TagGroupView_groupVerticalSpacing, UIUtils.dip2px(14f));
        cellPaddingLeft = typedArray.getDimension(R.styleable.TagGroupView_cellPaddingLeft, UIUtils.dip2px(6f));
        cellPaddingRight = typedArray.getDimension(R.styleable.TagGroupView_cellPaddingright, UIUtils.dip2px(6f));
        cellPaddingTop = typedArray.getDimension(R.styleable.TagGroupView_cellPaddingTop, UIUtils.dip2px(5f));
        cellPaddingBottom = typedArray.getDimension(R.styleable.TagGroupView_cellPaddingBottom, UIUtils.dip2px(5f));
        textColor = typedArray.getColor(R.styleable.TagGroupView_cellTextColor, Color.parseColor("#333333"));
        textSize = typedArray.getDimension(R.styleable.TagGroupView_cellTextSize, UIUtils.dip2px(16f));
        backgroundColor = typedArray.getColor(R.styleable.TagGroupView_cellBackgroundColor, Color.WHITE);
        borderColor = typedArray.getColor(R.styleable.TagGroupView_cellBorderColor,  Color.parseColor("#DFE3E6"));
        borderWidth = typedArray.getDimension(R.styleable.TagGroupView_cellBorderWidth, 2f);
        radius = typedArray.getDimension(R.styleable.TagGroupView_cellRadius,UIUtils.dip2px(5f));
        minWidth = typedArray.getDimension(R.styleable.TagGroupView_cellMinWidth, UIUtils.dip2px(25.6f));
        minHeight = typedArray.getDimension(R.styleable.TagGroupView_cellMinHeight, UIUtils.dip2px(32f));

        typedArray.recycle();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        // Font metrics are captured once for the configured text size and handed to every cell for
        // baseline placement.
        fontMetrics = textPaint.getFontMetrics();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only an exact width is used as given; under AT_MOST or UNSPECIFIED the view assumes 400
        // px, and cells wrap against that value.
        viewWidth = widthMode != MeasureSpec.EXACTLY ? 400 : widthSize;

        int contentHeight = measureContentHeight();
        // The height follows the wrapped content unless the parent fixes it exactly.
        setMeasuredDimension(viewWidth, heightMode != MeasureSpec.EXACTLY ? contentHeight : heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reruns the layout after a size change so every cell's rectangle is rebuilt, using the
        // width last stored by onMeasure.
        viewHeight = measureContentHeight();
    }

    private void resetPosition() {
        startX = 0;
        startY = 0;
        cellWidth = 0;
        cellHeight = 0;
        lastStartX = 0;
        lastStartY = 0;
        lastCellWidth = 0;
    }


    /**
     * A null or empty array returns without touching the current cells or layout. Empty strings
     * inside the array are skipped, so an array of only empty strings leaves an empty cell list.
     */
    public void setTags(String[] strings) {
        if (strings == null || strings.length == 0) {
            return;
        }

        cells = new ArrayList<>();
        for (String content : strings) {
            if (!TextUtils.isEmpty(content)) {
                Cell cell = new Cell(content);
                // Each cell copies the view's size, padding and border values as they are at this
                // call. The paint objects are the view's own instances and are shared by all
                // cells.
                cell.minWidth = minWidth;
                cell.minHeight = minHeight;
                cell.paddingLeft = cellPaddingLeft;
                cell.paddingRight = cellPaddingRight;
                cell.paddingTop = cellPaddingTop;
                cell.paddingBottom = cellPaddingBottom;
                cell.radius = radius;
                cell.borderWidth = borderWidth;
                cell.setPaints(textPaint, backgroundPaint, borderPaint, fontMetrics);
                cells.add(cell);
            }
        }

        // Triggers onMeasure, which lays out the new cells; until then they have no rectangles to
        // draw.
        requestLayout();
    }


    /**
     * 依次排布所有单元格，放不下时换行，返回内容总高度。
     */
    private int measureContentHeight() {

        int realHeight = 0;

        if (cells == null) {
            return realHeight;
        }

        resetPosition();

        for (int index = 0; index < cells.size(); index++) {

            Cell cell = cells.get(index);

            float width = cell.measureWidth();
            float height = cell.measureHeight();

            cellWidth = width;
            cellHeight = height;

            // Wraps when the previous cell's right edge plus spacing plus this cell's width
            // exceeds viewWidth. With viewWidth 400 and spacing 8, a first cell of width 150 sits
            // at x 0. A second of width 200 gives 0+150+200+8 = 358, which fits, so it starts at
            // 158. A third of width 100 gives 158+200+100+8 = 466, so it moves to x 0 on the next
            // row.
            if (lastStartX + lastCellWidth + cellWidth + horizontalSpacing > viewWidth) {
                startX = 0;
                // The row step uses this cell's height. Every cell built by setTags shares the
                // same paint, padding and minimum height, so all rows have the same height.
                startY += cell.measureHeight() + verticalSpacing;
            } else {
                // The first cell starts at the cursor without spacing; later cells on the same row
                // are offset by horizontalSpacing.
                startX = index == 0 ? lastStartX + lastCellWidth : lastStartX + lastCellWidth + horizontalSpacing;
            }

            cell.width = cellWidth;
            cell.height = cellHeight;

            cellRect = new RectF();
            cellRect.set(startX, startY, (startX+width), (startY + height));
            cell.setRect(cellRect);

            lastCellWidth = width;
            lastStartX = startX;
            lastStartY = startY;
        }

        // Content height is the top of the last placed row plus the last cell's height. With no
        // cells, both are zero after resetPosition, giving 0.
        realHeight = (int) (lastStartY + cellHeight);

        return realHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (cells == null) {
            return;
        }

        // Each cell is clipped to its own outer rectangle, so its background, border and text
        // cannot paint over neighbouring cells.
        for (Cell cell : cells) {
            canvas.save();
            canvas.clipRect(cell.outerRect);
            cell.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Holds one tag's text, its sizing rules and the rectangles assigned by layout, and paints
     * itself with paints shared from the view.
     */
    private static class Cell {
        /** 单元格左内间距*/
        private float paddingLeft;
        /** 单元格右内间距*/
        private float paddingRight;
        /** 单元格上内间距*/
        private float paddingTop;
        /** 单元格下内间距*/
        private float paddingBottom;

        /** 单元格宽度*/
        private float width;
        /** 单元格高度*/
        private float height;

        /** 单元格最小宽度*/
        private float minWidth;
        /** 单元格最小高度*/
        private float minHeight;

        /** 边框宽*/
        private float borderWidth;

        /** 边框弧度*/
        private float radius;

        /** 单元格内容*/
        private String text;

        private TextPaint textPaint;
        private Paint backgroundPaint;
        private Paint borderPaint;
        /**
         * outerRect is the layout rectangle. innerRect is inset by half the border width so the
         * stroked border, which is centred on its path, stays inside outerRect and the clip.
         */
        private RectF outerRect;
        private RectF innerRect;
        private Paint.FontMetrics fontMetrics;

        private Cell(String text) {
            this.text = text;
        }

        public void setPaints(TextPaint textPaint, Paint backgroundPaint, Paint borderPaint, Paint.FontMetrics fontMetrics) {
            this.textPaint = textPaint;
            this.backgroundPaint = backgroundPaint;
            this.borderPaint = borderPaint;
            this.fontMetrics = fontMetrics;
        }

        public void setRect(RectF outRect) {
            outerRect = outRect;
            innerRect = new RectF();
            innerRect.set(outerRect.left + borderWidth / 2, outerRect.top + borderWidth / 2, outerRect.right - borderWidth / 2, outerRect.bottom - borderWidth / 2);
        }

        public float measureWidth() {
            // Width is the single-line text width plus left and right padding, and never less than
            // minWidth. For example, text measuring 40 with padding 6 and 6 gives 52.
            float desireWidth = StaticLayout.getDesiredWidth(text, textPaint);
            return Math.max(desireWidth + paddingLeft + paddingRight, minWidth);
        }

        public float measureHeight() {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Height is the rounded-up distance from ascent to descent plus top and bottom
            // padding, and never less than minHeight.
            float desireHeight = (float) (Math.ceil(fm.descent - fm.ascent) + paddingTop + paddingBottom);
            return Math.max(desireHeight, minHeight);
        }

        public void draw(Canvas canvas) {
            canvas.drawRoundRect(outerRect, radius, radius, backgroundPaint);
            canvas.drawRoundRect(innerRect, radius, radius, borderPaint);
            // Centres the font's top-to-bottom box vertically, with the baseline at (rect top +
            // rect bottom - fm.top - fm.bottom) / 2. For a rect from 0 to 40 with fm.top -20 and
            // fm.bottom 5, this gives (40 + 20 - 5) >> 1 = 27, so the glyph box spans 7 to 32.
            int baseLineY = (int) (outerRect.bottom + outerRect.top - fontMetrics.bottom - fontMetrics.top) >> 1;
            // Centre alignment is set on the shared paint, so the x passed to drawText is the
            // rectangle's horizontal centre.
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, outerRect.centerX(), baseLineY, textPaint);
        }
    }
}
