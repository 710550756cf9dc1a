/*
 * An ImageView whose position a property animator can drive through a single PointF-valued setter.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.widget.ImageView;

/**
 * 沿路径飞动的图片：属性动画通过属性名 "mPointF" 调用 setMPointF，把图片移到该点。
 */
public class MoveImageView extends ImageView {

    public MoveImageView(Context context) {
        super(context);
    }

    /** 把图片左上角移到 pointF（父布局坐标） */
    public void setMPointF(PointF pointF) {
        // setX and setY place the view relative to its parent. The point must not be null.
        setX(pointF.x);
        setY(pointF.y);
    }
}
