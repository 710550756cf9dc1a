/*
 * Loading overlay that inflates its own layout, which holds a hint label and a frame-animated
 * image. showLoading hands its work to UiThreadHandler.post. When the posted work runs, it shows
 * the view, starts the animation and hides the host fragment's empty view.
 */
package com.cyvorio.en.base.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.app.widget.LoadingView;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.en.R;

public class EnBoxLoadingView extends LoadingView {

    private TextView mLoadingHintTxt;
    private ImageView mLoadingImg;
    public EnBoxLoadingView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.en_layout_loading, this);
        mLoadingHintTxt = (TextView) findViewById(R.id.loading_hint);
        mLoadingImg = (ImageView) findViewById(R.id.loading_anim);
    }

    @Override
    public void setTopMargin(int topMargin) {
        super.setTopMargin(topMargin);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        super.setBackgroundColor(backgroundColor);
    }

    @Override
    public void showLoading(final String hintText) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Repeat calls made while the overlay is already shown do nothing, so the hint
                // text and the animation are not reset.
                if (!isShown()) {
                    // A null or empty hint keeps whatever text the label already had.
                    if (mLoadingHintTxt != null && !TextUtils.isEmpty(hintText)) {
                        mLoadingHintTxt.setText(hintText);
                    }
                    setVisibility(View.VISIBLE);
                    // The resource is set before the cast, so it must be an animation-list
                    // drawable, and the running check avoids restarting an animation that has
                    // already started.
                    mLoadingImg.setImageResource(R.drawable.en_anim_loading);
                    AnimationDrawable loadingAnim = (AnimationDrawable) mLoadingImg.getDrawable();
                    if ((loadingAnim != null) && (!loadingAnim.isRunning())) {
                        loadingAnim.start();
                    }

                    // 隐藏空页面
                    getBaseUIFragment().getEmptyView().setVisibility(View.GONE);
                }
            }
        });
    }

}
