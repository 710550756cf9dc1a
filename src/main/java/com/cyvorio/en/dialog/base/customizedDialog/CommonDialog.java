/*
 * Shows a modal with a title, a scrollable subtitle and up to two buttons, and reports which
 * button was tapped to one listener. onCreateView inflates the layout and caches the views, then
 * onViewCreatedImpl wires the buttons. setContent fills the texts and stores the listener, so it
 * relies on the views having been looked up already. A tap on the root view finishes the dialog
 * unless setCanceledOnTouchOutside(false) has disabled that view.
 */
package com.cyvorio.en.dialog.base.customizedDialog;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.en.R;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class CommonDialog extends FrameDialog implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView cancelButton;
    private TextView okButton;
    private CommonDialogUtils.OnDialogButtonClickListener listener;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Colors the root view from a color resource once the base class has finished its own
        // setup of the view.
        getRootView().setBackgroundColor(getResources().getColor(R.color.color_B2000000));
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_cyvorio_common, null);
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        this.rootView = rootView.findViewById(R.id.root_view);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        subTitleView = (TextView) rootView.findViewById(R.id.tv_subTitle);
        // Lets a long subtitle scroll inside its TextView instead of being cut off.
        subTitleView.setMovementMethod(ScrollingMovementMethod.getInstance());
        cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);
        okButton = (TextView) rootView.findViewById(R.id.btn_ok);
        // Root view clicks reach onClick, where they finish the dialog.
        this.rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.root_view:
                finish();
                break;
            case R.id.btn_ok:
                // OK reports index 0 and cancel reports index 1; the dialog does not finish itself
                // on either button.
                listener.onButtonClick(this, 0);
                break;
            case R.id.btn_cancel:
                listener.onButtonClick(this, 1);
                break;
            default:
                break;
        }
    }

    public void setContent(String title, String subTitle, String okText, String cancelText,
                           CommonDialogUtils.OnDialogButtonClickListener listener) {
        this.listener = listener;
        titleView.setText(title);
        subTitleView.setText(subTitle);
        cancelButton.setText(cancelText);
        okButton.setText(okText);
        // An empty or null cancel text hides the cancel button, leaving one button. A later
        // non-empty text does not make the button visible again.
        if(TextUtils.isEmpty(cancelText)){
            cancelButton.setVisibility(View.GONE);
        }
    }

    public void setTitleText(SpannableString spannableString){
        this.titleView.setText(spannableString);
    }

    public void setSubTitleStyle(int size, int color, boolean bold){
        // The size is read in dip, so the same number keeps the same physical size across screen
        // densities.
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        subTitleView.setTextColor(color);
        subTitleView.getPaint().setFakeBoldText(bold);
    }

    public void setSubTitleGravity(int gravity){
        subTitleView.setGravity(gravity);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // Disabling the root view stops its clicks from reaching onClick, so background taps no
        // longer finish the dialog. Passing true leaves the root view's enabled state as it was.
        if(!cancel){
            rootView.setEnabled(false);
        }
        super.setCanceledOnTouchOutside(cancel);
    }
}
