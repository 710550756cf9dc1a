package com.cyvorio.rc.commons.xutils;

/**
 * 标题、说明文字和确定/取消按钮的提示框，即英语端的 CommonDialog（由 CommonDialogUtils 创建）。
 */
public class CommonDialog extends com.cyvorio.en.dialog.base.customizedDialog.CommonDialog {
}
