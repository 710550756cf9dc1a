/*
 * Builds one tappable word marker for a picture page, choosing one of four inflated layouts from
 * where its box starts. The first tap reveals the word and reports the point to the listener;
 * later taps only keep the word visible.
 */
package com.cyvorio.en.question.look;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.en.R;
import com.cyvorio.en.beans.OnlineQuestionLookInfo;

/**
 * 展示对应的单词
 */
public class PointWordView extends FrameLayout {

    private OnlineQuestionLookInfo.PointInfo pointInfo;
    private TextView answerView;
    /**
     * Defaults to 1, the top-left layout, which the XML constructors always get because they have
     * no pointInfo.
     */
    private int corner = 1;
    private OnWordPlayListener playListener;

    /**
     * Ensures the listener fires only on the first tap of this marker.
     */
    private boolean played = false;

    public PointWordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PointWordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PointWordView(@NonNull Context context, OnlineQuestionLookInfo.PointInfo pointInfo, OnWordPlayListener listener) {
        super(context);
        this.pointInfo = pointInfo;
        this.playListener = listener;
        initView();
    }

    private void initView() {
        computeCorner();

        if(corner == 1) {
            inflate(getContext(), R.layout.layout_look_top_left_view, this);
        } else if(corner == 2) {
            inflate(getContext(), R.layout.layout_look_top_right_view, this);
        } else if(corner == 3){
            inflate(getContext(), R.layout.layout_look_bottom_left_view, this);
        } else {
            inflate(getContext(), R.layout.layout_look_bottom_right_view, this);
        }

        answerView = (TextView)findViewById(R.id.tv_answer);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerView.setVisibility(VISIBLE);

                if(playListener != null && !played) {
                    played = true;
                    playListener.onWordPlay(pointInfo);
                }
            }
        });

        // Without pointInfo the text keeps whatever the inflated layout defines.
        if(pointInfo != null) {
            answerView.setText(pointInfo.word);
        }
    }

    /**
     * Compares locations 0 and 1 with 812 and 375. If both are above, corner is 4; if only the
     * first is above, 2; if only the second, 3; if neither, 1. For example, (900, 200) gives 2,
     * the top-right layout.
     */
    private void computeCorner() {
        if(pointInfo == null) {
            return;
        }
        if(pointInfo.locations.get(0) > 812) {
            if(pointInfo.locations.get(1) > 375) {
                corner = 4;
            } else {
                corner = 2;
            }
        } else {
            if(pointInfo.locations.get(1) > 375) {
                corner = 3;
            } else {
                corner = 1;
            }
        }

    }


    public interface OnWordPlayListener {
        void onWordPlay(OnlineQuestionLookInfo.PointInfo info);
    }

}
