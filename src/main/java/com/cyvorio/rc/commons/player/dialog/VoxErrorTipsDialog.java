/*
 * Builds the error tip's content entirely in code: a white, rounded vertical panel holding the
 * message text and a tappable text button under it. onCreateView must run before setMessage, since
 * setMessage writes to the TextView that onCreateView creates.
 */
package com.cyvorio.rc.commons.player.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.framework.utils.UIUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

/**
 * 语音评测出错时的提示框：错误信息和一个"我知道了"按钮。按钮与返回键都按取消处理，
 * 调用方在取消回调里复位录音控件。用 FrameDialog.createCenterDialog 创建。
 */
public class VoxErrorTipsDialog extends FrameDialog {

    private TextView messageView;

    @Override
    public View onCreateView() {
        Context context = getActivityIn();
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        // One 20 dp value drives all spacing: full padding on three sides, half at the bottom,
        // above the button and vertically inside it, so 20 dp gives 10 dp at the bottom.
        int padding = UIUtils.dip2px(20);
        contentView.setPadding(padding, padding, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(UIUtils.dip2px(12));
        contentView.setBackgroundDrawable(background);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(17);
        messageView.setTextColor(0xff4a546d);
        contentView.addView(messageView);

        TextView okView = new TextView(context);
        okView.setText("我知道了");
        okView.setTextSize(17);
        okView.setTextColor(0xff57b0f7);
        okView.setPadding(padding, padding / 2, padding, padding / 2);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half the padding separates the message from the button.
        params.topMargin = padding / 2;
        contentView.addView(okView, params);
        return contentView;
    }

    /** 评测服务给出的错误信息；为空时显示通用提示 */
    public void setMessage(String message) {
        // TextUtils.isEmpty treats null as empty, so a null message also gets the fallback text.
        messageView.setText(TextUtils.isEmpty(message) ? "录音评测出了点问题，请再试一次" : message);
    }
}
