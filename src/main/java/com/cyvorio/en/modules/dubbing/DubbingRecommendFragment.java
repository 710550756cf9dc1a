/*
 * Plays a list of recommended dubbing video paths one at a time in the same 16:9 container sizing
 * as the preview page, with two arrows to move through the list. The start-show button opens
 * PlayDubbingFragment with this page's arguments and closes this page. currentIndex starts from
 * recommend_position. worksCount is set from the list size. showCurrentWork loads the path at
 * currentIndex and refreshes which arrows are enabled.
 */
package com.cyvorio.en.modules.dubbing;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.dubbing.view.EnDubbingVideoView;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DubbingRecommendFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{
    @AttachViewId(R.id.iv_back)
    private View backView;
    @AttachViewId(R.id.iv_left)
    private ImageView leftArrowView;
    @AttachViewId(R.id.iv_right)
    private ImageView rightArrowView;
    @AttachViewId(R.id.tv_start_show)
    private View startShowView;

    @AttachViewId(R.id.fl_container)
    private FrameLayout containerLayout;
    @AttachViewId(R.id.videoView)
    private EnDubbingVideoView videoView;

    private int currentIndex;
    /**
     * Stays 0 when the list is null or empty, because it is set only when a work is shown.
     */
    private int worksCount;
    private ArrayList<String> recommendWorks;
    private String lessonDay;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if(getArguments()!=null){
            recommendWorks=getArguments().getStringArrayList("recommend_works");
            currentIndex=getArguments().getInt("recommend_position");
            lessonDay=getArguments().getString("lesson_day");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_dubbing_recommend,null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backView.setOnClickListener(this);
        startShowView.setOnClickListener(this);

        int videoContainerHeight = UIUtils.getScreenHeight(getActivity()) - UIUtils.dip2px(142);
        int videoContainerWidth = (int) (videoContainerHeight * 16.0 / 9);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(videoContainerWidth + UIUtils.dip2px(20), videoContainerHeight + UIUtils.dip2px(27));
        containerLayout.setLayoutParams(layoutParams);
        videoView.setVideoSize(videoContainerWidth,videoContainerHeight);
        videoView.hideZoomButton();

        leftArrowView.setOnClickListener(this);
        rightArrowView.setOnClickListener(this);
        // With fewer than two works the arrows are hidden, since there is nothing to switch to.
        if(recommendWorks==null||recommendWorks.size()<2){
            leftArrowView.setVisibility(View.INVISIBLE);
            rightArrowView.setVisibility(View.INVISIBLE);
        }
        // Playback starts only for a non-empty list; recommend_position must be a valid index into
        // it.
        if(recommendWorks!=null&&!recommendWorks.isEmpty()){
            worksCount = recommendWorks.size();
            showCurrentWork();
        }
    }

    /**
     * The left arrow moves forward and is disabled at the last index; the right arrow moves back
     * and is disabled at index 0. With 3 works at index 0, left is enabled and right is disabled.
     */
    private void updateArrowState(){
        if(currentIndex==worksCount-1){
            leftArrowView.setEnabled(false);
        }else {
            leftArrowView.setEnabled(true);
        }
        if(currentIndex==0){
            rightArrowView.setEnabled(false);
        }else {
            rightArrowView.setEnabled(true);
        }
    }

    /**
     * toggleZoomStatus is called before each new path loads, just as when the page is hidden; the
     * arrow state then follows the new index.
     */
    private void showCurrentWork(){
        videoView.toggleZoomStatus();
        String filePath = recommendWorks.get(currentIndex);
        videoView.setVideoData(filePath);
        videoView.tryPlayVideo();
        updateArrowState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            // The same argument bundle goes to PlayDubbingFragment, and this page finishes right
            // after showing it.
            case R.id.tv_start_show:
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("section", lessonDay);
                UMengUtils.onEventWithParams("show_commendWorks_play_click", eventParams);//视频配音推荐作品-点击"开始秀配音"
                PlayDubbingFragment playDubbingFragment=(PlayDubbingFragment) PlayDubbingFragment.newFragment(getContext(),PlayDubbingFragment.class);
                playDubbingFragment.setArguments(getArguments());
                showFragment(playDubbingFragment);
                finish();
                break;
            case R.id.iv_left:
                // The same bounds checked by updateArrowState are checked again here, so a click
                // at either end does nothing.
                if(currentIndex!=worksCount-1){
                    currentIndex++;
                    showCurrentWork();
                }
                break;
            case R.id.iv_right:
                if(currentIndex!=0){
                    currentIndex--;
                    showCurrentWork();
                }
                break;
        }
    }

    @Override
    public void setVisibleToUser(boolean visibility) {
        super.setVisibleToUser(visibility);
        // videoView can still be null before the view is created, hence the check before toggling
        // zoom on hide.
        if(!visibility&&videoView!=null){
            videoView.toggleZoomStatus();
        }
    }
}
