/*
 * Shows a one-screen guide for either the choice or the drag question type, picked by the
 * play_guide_type argument, and closes when the root layout is tapped.
 */
package com.cyvorio.en.question.play;

import android.os.Bundle;
import android.view.View;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.widgets.drag.AnswerDraggableLayout;

public class GuideQuestionFragment extends BaseUIFragment<UIFragmentHelper> {
    private int                guideType = 0;// 0代表选择题指南,1代表拖拽题指南

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // The fragment must be given arguments. A missing play_guide_type key yields 0 from
        // Bundle.getInt, which selects the choice guide.
        guideType = getArguments().getInt("play_guide_type");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Any type other than 0 inflates the drag guide, but only type 1 also gets the preselected
        // answer below.
        return guideType == 0 ? View.inflate(getActivity(), R.layout.fragment_play_guide_view,
                null) : View.inflate(getActivity(), R.layout.fragment_play_guide_drag, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (guideType == 1) {
            AnswerDraggableLayout layout = (AnswerDraggableLayout) view.findViewById(R.id.ad_answer_b);
            // Selects answer B so the drag guide opens with that option already chosen.
            layout.setSelect("B");
        }
    }
}
