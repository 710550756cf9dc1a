/*
 * Builds a centred CommonDialog on the given context, cast to Activity, and fills it with title,
 * message, button texts and listener. The three public factories take the same arguments and all
 * end in createCommonDialog.
 */
package com.cyvorio.rc.commons.xutils;

import android.app.Activity;
import android.content.Context;

/**
 * 创建提示框。context 须为 Activity。创建后调用 show 显示。
 */
public class CommonDialogUtils {

    /**
     * The dialog itself is passed in so the handler can act on the dialog that was clicked.
     */
    public interface OnDialogButtonClickListener {
        /**
         * @param which 0 确定，1 取消
         */
        void onButtonClick(FrameDialog dialog, int which);
    }

    /**
     * 标题、确定按钮文字、取消按钮文字（为空时不显示取消按钮）、说明文字。
     */
    public static CommonDialog createCommonDialog(Context context, String title, String okText, String cancelText,
                                                  String message, OnDialogButtonClickListener listener) {
        // Margin 0 lets the content span the full width; the cast throws ClassCastException when
        // context is not an Activity.
        CommonDialog dialog = FrameDialog.createCenterDialog((Activity) context, CommonDialog.class, 0);
        dialog.setContent(title, message, okText, cancelText, listener);
        return dialog;
    }

    /**
     * createDialog and createMessageDialog are aliases and produce the same dialog as
     * createCommonDialog.
     */
    public static CommonDialog createDialog(Context context, String title, String okText, String cancelText,
                                            String message, OnDialogButtonClickListener listener) {
        return createCommonDialog(context, title, okText, cancelText, message, listener);
    }

    public static CommonDialog createMessageDialog(Context context, String title, String okText, String cancelText,
                                                   String message, OnDialogButtonClickListener listener) {
        return createCommonDialog(context, title, okText, cancelText, message, listener);
    }
}
