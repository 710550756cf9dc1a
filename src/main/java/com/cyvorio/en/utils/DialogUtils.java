/*
 * Adds static factories for three customised dialogs on top of the inherited common dialog
 * helpers. Each factory casts the context to an Activity, asks FrameDialog for a centred dialog of
 * the requested class, sets its animation style and data, and returns the configured dialog to the
 * caller.
 */
package com.cyvorio.en.utils;

import android.app.Activity;
import android.content.Context;

import com.hyena.framework.app.fragment.DialogFragment;
import com.cyvorio.en.beans.OnlineProductInfo;
import com.cyvorio.en.dialog.base.customizedDialog.CommonDialog;
import com.cyvorio.en.dialog.base.customizedDialog.DatePickerDialog;
import com.cyvorio.en.dialog.base.customizedDialog.PaymentChooseDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class DialogUtils extends CommonDialogUtils{


    /**
     * The context must be an Activity, because the cast throws ClassCastException for any other
     * Context. The same requirement holds for the other two factories.
     */
    public static DatePickerDialog showDatePickerDialog(Context context, String title, String cancel, String confirm,
                                                        CommonDialogUtils.OnDialogButtonClickListener listener) {
        // The dialog returned by createCenterDialog is cast to the requested class, so the class
        // passed in and the cast target must match.
        DatePickerDialog datePickerDialog = (DatePickerDialog) FrameDialog.createCenterDialog((Activity) context,
                DatePickerDialog.class, 0);
        datePickerDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        datePickerDialog.setDialogData(title, cancel, confirm, listener);
        return datePickerDialog;
    }

    public static PaymentChooseDialog showPaymentChooseDialog(Context context, OnlineProductInfo.ProductDetail detail,
                                                              CommonDialogUtils.OnDialogButtonClickListener listener) {
        PaymentChooseDialog paymentChooseDialog = (PaymentChooseDialog) FrameDialog.createCenterDialog((Activity) context,
                PaymentChooseDialog.class, 0);
        // The payment chooser uses the bottom animation, while the date picker and the common
        // dialog use the scale animation.
        paymentChooseDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        // The product detail and listener are passed straight to the dialog; this method does not
        // read the detail itself.
        paymentChooseDialog.setDialogData(detail,listener);
        return paymentChooseDialog;
    }

    public static CommonDialog showCommonDialog(Context context, String title, String content, String cancel, String confirm,
                                                             CommonDialogUtils.OnDialogButtonClickListener listener) {
        CommonDialog commonDialog = (CommonDialog) FrameDialog.createCenterDialog((Activity) context,
                CommonDialog.class, 0);
        commonDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        commonDialog.setContent(title, content,cancel, confirm, listener);
        return commonDialog;
    }

}
