/*
 * Shows a ticket greeting dialog over a dimmed background, and tapping the root layout dismisses
 * it. setTicketInfo fills the greeting and ticket count and wires the confirm button. It writes
 * into views that createView looks up, so it must be called after the view exists.
 */
package com.cyvorio.en.dialog.pk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.en.R;
import com.cyvorio.en.dialog.base.FrameDialog;

public class TicketDialog extends FrameDialog {
    private View rootLayout;
    private View confirmButton;
    private TextView subTitle;
    private TextView ticketCount;

    @Override
    public View createView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_pk_ticket, null);
        rootLayout = view.findViewById(R.id.root_layout);
        confirmButton = view.findViewById(R.id.tv_confirm);
        ticketCount = (TextView) view.findViewById(R.id.tv_ticket_count);
        subTitle = (TextView) view.findViewById(R.id.tv_sub_title);

        // Taps on the root layout dismiss the dialog; the confirm button's behaviour comes only
        // from setTicketInfo.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Sets the semi-transparent dim colour behind the dialog content.
        getRootView().setBackgroundColor(getResources().getColor(R.color.color_B2000000));
    }

    public void setTicketInfo(String name, String ticket, View.OnClickListener listener) {
        // The given name is followed by a full-width comma and a fixed welcome sentence.
        subTitle.setText(name + "，欢迎来到环球英语嘉年华");
        // A ticket value of "3" is shown as "x3".
        ticketCount.setText("x" + ticket);
        confirmButton.setOnClickListener(listener);
    }
}
