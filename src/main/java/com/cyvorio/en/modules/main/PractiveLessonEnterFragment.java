/*
 * Entry screen for a practice lesson. It reads the lesson day from its arguments and fetches
 * entrance info for that day through the framework's loadDefaultData, onProcess and onGet cycle.
 * It then shows the day range and the best score. The start button passes the same arguments, plus
 * a practice flag, to PlayQuestionFragment, and any friends-data broadcast triggers a reload.
 */
package com.cyvorio.en.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.beans.OnlinePractiveEnterInfo;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.question.play.PlayQuestionFragment;

public class PractiveLessonEnterFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    private View backButton;

    @AttachViewId(R.id.tv_unit_range)
    private EnTextView unitRangeText;

    @AttachViewId(R.id.tv_best_history)
    private TextView bestHistoryText;

    @AttachViewId(R.id.layout_best_history)
    private LinearLayout bestHistoryLayout;

    @AttachViewId(R.id.tv_start_practive)
    private TextView startButton;

    private String lessonDay;
    private OnlinePractiveEnterInfo enterInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_practive_lesson_enter, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // lessonDay is read before loadDefaultData because onProcess builds the request URL from
        // it.
        lessonDay = getArguments().getString("lesson_day");
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int action, Object... objects) {
        // The type, action and extra objects are ignored; every load fetches the same lessonDay
        // URL and parses it into a new OnlinePractiveEnterInfo.
        String request = OnlineServices.getExamCourseEntranceUrl(lessonDay);
        return new DataAcquirer<OnlinePractiveEnterInfo>().get(request, new OnlinePractiveEnterInfo());
    }

    @Override
    public void onGet(int type, int action, BaseObject mResult, Object... objects) {
        super.onGet(type, action, mResult, objects);
        enterInfo = (OnlinePractiveEnterInfo) mResult;
        // A null result leaves the views as they were.
        if (enterInfo == null) {
            return;
        }
        // For example, startDay 8 and endDay 14 display "Day8 - Day14".
        unitRangeText.setText("Day" + enterInfo.startDay + " - Day" + enterInfo.endDay);
        // A score of zero or below hides the best-score row entirely.
        if (enterInfo.highestScore > 0) {
            bestHistoryLayout.setVisibility(View.VISIBLE);
            bestHistoryText.setText("" + enterInfo.highestScore);
        } else {
            bestHistoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_start_practive:
                PlayQuestionFragment fragment = (PlayQuestionFragment) BaseUIFragment.newFragment(getContext(), PlayQuestionFragment.class);
                // The flag is written into this fragment's own argument bundle. That same bundle
                // is then handed to PlayQuestionFragment, so it receives both "lesson_day" and
                // "is_from_parctive".
                getArguments().putBoolean("is_from_parctive",true);
                fragment.setArguments(getArguments());
                showFragment(fragment);
                break;
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Reloads on every friends-data change, whatever the intent's action.
        loadDefaultData(1);
    }
}
