/*
 * Shows a queued general-purpose dialog with an optional title, subtitle, description, cancel and
 * OK buttons, and a close button. Texts, colours and listeners are held in fields and applied only
 * in onViewCreatedImpl, so they must be set before the view is created. Every element starts
 * hidden and is shown only when its text is non-empty. Showing goes through the parent class's
 * dialog queue, and the back key is swallowed while cancelable is false.
 */
package com.cyvorio.en.dialog.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.en.R;
import com.cyvorio.en.utils.ViewUtil;

public class CyvoRioDialog extends DialogQueueFragment {

    @AttachViewId(R.id.tv_title)
    private TextView titleView;
    @AttachViewId(R.id.tv_subTitle)
    private TextView subTitleView;
    @AttachViewId(R.id.tv_desc)
    private TextView descView;
    @AttachViewId(R.id.btn_cancel)
    private TextView cancelView;
    @AttachViewId(R.id.btn_ok)
    private TextView okView;
    private LinearLayout subTitleLayout;
    @AttachViewId(R.id.btn_close)
    private Button closeView;
    @AttachViewId(R.id.rl_frame)
    private RelativeLayout frameLayout;
    @AttachViewId(R.id.ll_bottom_btn)
    private View bottomBar;
    private CharSequence titleText;
    private CharSequence subTitleText;
    private CharSequence descText;
    private String cancelText;
    private String okText;
    protected View.OnClickListener cancelListener;
    protected View.OnClickListener okListener;
    private boolean cancelable = true;
    private int okBackgroundRes;


    /**
     * -1 marks a style as not customised, so the layout's own colour or size is kept.
     */
    private int titleColor = -1;
    private int titleSize = -1;
    private boolean titleBold = false;
    private int subTitleColor = -1;
    private int subTitleSize = -1;
    private boolean subTitleBold = false;
    private int descColor = -1;

    public CyvoRioDialog() {
    }

    private View[] customViews;
    private boolean closeVisible = true;

    @Override
    public View createContentView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_cyvorio, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Stays 0 without arguments and becomes -1 when the key is missing. Only a positive value
        // is treated as a colour resource id and resolved through ContextCompat.
        int rootViewBgColor = 0;
        if (getArguments() != null) {
            rootViewBgColor = getArguments().getInt("rootViewBgColor", -1);
        }
        if (rootViewBgColor > 0) {
            mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), rootViewBgColor));
        }
        // The views are looked up again from the fragment's view, so these references point into
        // the layout inflated by createContentView.
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        subTitleView = (TextView) getView().findViewById(R.id.tv_subTitle);
        descView = (TextView) getView().findViewById(R.id.tv_desc);
        cancelView = (TextView) getView().findViewById(R.id.btn_cancel);
        okView = (TextView) getView().findViewById(R.id.btn_ok);
        closeView = (Button) getView().findViewById(R.id.btn_close);
        subTitleLayout = (LinearLayout) getView().findViewById(R.id.tv_subtitle_layout);

        // Everything starts hidden, and the blocks below reveal each element only when its text is
        // non-empty, so an unset field leaves that element out.
        titleView.setVisibility(View.GONE);
        subTitleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        okView.setVisibility(View.GONE);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RelativeLayout.LayoutParams titleViewParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
            if (titleColor != -1) {
                titleView.setTextColor(titleColor);
            }
            if (titleSize != -1) {
                titleView.setTextSize(titleSize);
            }
            if (titleBold) {
                titleView.getPaint().setFakeBoldText(true);
            }
        }
        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleView.setText(subTitleText);
            subTitleView.setVisibility(View.VISIBLE);
            if (subTitleColor != -1) {
                subTitleView.setTextColor(subTitleColor);
            }
            if (subTitleSize != -1) {
                subTitleView.setTextSize(subTitleSize);
            }
            if (subTitleBold) {
                subTitleView.getPaint().setFakeBoldText(true);
            }
        }
        if (!TextUtils.isEmpty(descText)) {
            descView.setText(descText);
            descView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(cancelListener);
        } else {
            // When a button is missing, the bottom bar is narrowed to 180 dp. The same width is
            // set if both are missing.
            bottomBar.getLayoutParams().width = ViewUtil.dpToPx(180.0F);
        }
        if (!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
            okView.setVisibility(View.VISIBLE);
            // Zero, the default, keeps the layout's own background.
            if (okBackgroundRes > 0) {
                okView.setBackgroundResource(okBackgroundRes);
            }
            okView.setOnClickListener(okListener);
        } else {
            bottomBar.getLayoutParams().width = ViewUtil.dpToPx(180.0F);
        }

        // The close button stands in for the cancel button: it appears only when there is no
        // cancel text and closeVisible is true.
        if (TextUtils.isEmpty(cancelText) && closeVisible) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
        // Custom views are added after the standard elements are set up.
        addCustomViews();
    }

    public void setTitleText(CharSequence text) {
        this.titleText = text;
    }

    /**
     * Replaces the subtitle container's children with customViews in array order. It does nothing
     * before the view exists, or when the array is null or empty, and then the container keeps its
     * content.
     */
    public void addCustomViews() {
        if (subTitleLayout != null && customViews != null && customViews.length > 0) {
            subTitleLayout.removeAllViews();
            for (int i = 0; i < customViews.length; i++) {
                subTitleLayout.addView(customViews[i]);
            }
        }
    }

    /**
     * A String is always a CharSequence, so any non-null title goes through setTitleText. Only
     * null reaches the else branch, which stores null the same way.
     */
    @Override
    public void setTitle(String title) {
        if (title instanceof CharSequence) {
            setTitleText((CharSequence) title);
        } else {
            this.titleText = title;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key when the dialog is not cancelable, so it stays open. Other keys,
        // and back while cancelable, go to the parent.
        if (keyCode == event.KEYCODE_BACK && !cancelable) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only delegates; the parent's show queues the dialog rather than showing it at once.
     */
    @Override
    public void show(BaseUIFragment fragment) {
        super.show(fragment);
    }

}
