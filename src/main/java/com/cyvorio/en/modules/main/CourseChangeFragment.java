/*
 * Shows the course level that contains the current map, with up to two of that level's maps side
 * by side, and lets the user switch level or pick a map. The map id arrives in the arguments, and
 * onViewCreatedImpl starts loading the level configuration that onProcess fetches and onGet
 * handles. onGet finds the level holding that map and passes it to showCourseLevel, which fills
 * the two course panels. Tapping a selectable map stores its id and closes the screen, and the
 * caller reads the choice through getMapId.
 */
package com.cyvorio.en.modules.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.annotation.AttachViewId;
import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.datacache.BaseObject;
import com.hyena.framework.datacache.DataAcquirer;
import com.hyena.framework.utils.ImageFetcher;
import com.cyvorio.en.R;
import com.cyvorio.en.base.utils.OnlineServices;
import com.cyvorio.en.beans.OnlineCourseLevelConfigInfo;
import com.cyvorio.en.dialog.base.FrameDialog;
import com.cyvorio.en.modules.base.UIFragmentHelper;
import com.cyvorio.en.modules.main.dialog.ChangeLevelDialog;
import com.cyvorio.en.utils.ToastUtil;

import java.util.List;

public class CourseChangeFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{


    @AttachViewId(R.id.iv_back)
    private View backView;

    @AttachViewId(R.id.ll_change_level)
    private View changeLevelView;

    @AttachViewId(R.id.rl_left_course)
    private View leftCourseView;

    @AttachViewId(R.id.rl_right_course)
    private View rightCourseView;

    @AttachViewId(R.id.iv_left_img)
    private ImageView leftImage;

    @AttachViewId(R.id.tv_left_map_level)
    private TextView leftLevelText;

    @AttachViewId(R.id.iv_right_img)
    private ImageView rightImage;

    @AttachViewId(R.id.iv_lock)
    private ImageView lockImage;

    @AttachViewId(R.id.tv_right_map_level)
    private TextView rightLevelText;

    @AttachViewId(R.id.tv_course_grade)
    private TextView gradeText;


    /**
     * Starts as the id from the arguments and is replaced by the tapped map's id just before
     * finish.
     */
    private int mapId;

    /**
     * Stays null until onGet succeeds, so the change-level button does nothing before then or
     * after a failure.
     */
    private OnlineCourseLevelConfigInfo levelConfigInfo;

    /**
     * Set by showCourseLevel and checked by the click handlers before a map can be chosen.
     */
    private OnlineCourseLevelConfigInfo.CourseLevelMapInfo leftMapInfo;
    private OnlineCourseLevelConfigInfo.CourseLevelMapInfo rightMapInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);

        // getInt returns 0 when the bundle has no "map_id" key.
        mapId = getArguments().getInt("map_id");

    }


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_course_change, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        backView.setOnClickListener(this);
        changeLevelView.setOnClickListener(this);
        leftCourseView.setOnClickListener(this);
        rightCourseView.setOnClickListener(this);

        loadData(0, 1);

    }

    /**
     * Ignores type, id and params, fetching from the OnlineServices security service URL and
     * parsing the response into a new OnlineCourseLevelConfigInfo.
     */
    @Override
    public BaseObject onProcess(int type, int id, Object... params) {
        String url = OnlineServices.getSecurityService();
        DataAcquirer dataAcquirer = new DataAcquirer();
        return dataAcquirer.get(url, new OnlineCourseLevelConfigInfo());
    }

    /**
     * Only hides the loading view, so no level is shown and levelConfigInfo stays null.
     */
    @Override
    public void onFail(int type, int id, BaseObject baseObject, Object... objects) {
        getLoadingView().setVisibility(View.GONE);
    }

    @Override
    public void onGet(int type, int id, BaseObject baseObject, Object... objects) {
        super.onGet(type, id, baseObject, objects);
         levelConfigInfo = (OnlineCourseLevelConfigInfo) baseObject;
        if(levelConfigInfo == null || levelConfigInfo.levels == null){
            return;
        }
        // Highlight the level that contains the current map and show it
        OnlineCourseLevelConfigInfo.CourseLevelInfo showLevelInfo = null;
        // Marks every level containing mapId as highlighted, and the last match is the one shown.
        // Example: levels A(maps 3,4) and B(maps 5,6) with mapId 5 highlight and show B.
        for (OnlineCourseLevelConfigInfo.CourseLevelInfo levelInfo : levelConfigInfo.levels){
            if(levelInfo.mapList != null){
                for (OnlineCourseLevelConfigInfo.CourseLevelMapInfo mapInfo : levelInfo.mapList){
                    if(mapInfo.mapId == mapId){
                        levelInfo.highlighted = true;
                        showLevelInfo = levelInfo;
                    }
                }
            }
        }
        if(showLevelInfo != null){
            showCourseLevel(showLevelInfo);
        }
    }

    /**
     * Does nothing for a null or empty map list, and shows only the first two maps of the level.
     */
    private void showCourseLevel(OnlineCourseLevelConfigInfo.CourseLevelInfo levelInfo){
        if(levelInfo == null || levelInfo.mapList == null || levelInfo.mapList.isEmpty()){
            return;
        }
        List<OnlineCourseLevelConfigInfo.CourseLevelMapInfo> mapInfos = levelInfo.mapList;
        leftMapInfo  = mapInfos.get(0);
        ImageFetcher.getImageFetcher().loadImage(leftMapInfo.mapImage,leftImage,0);
        leftLevelText.setText(leftMapInfo.mapLevel);

        gradeText.setText(levelInfo.levelKey);

        // With one map the right panel is made INVISIBLE rather than GONE, so the layout keeps its
        // space.
        if(mapInfos.size() > 1){
            rightCourseView.setVisibility(View.VISIBLE);
            rightMapInfo = mapInfos.get(1);

            ImageFetcher.getImageFetcher().loadImage(rightMapInfo.mapImage,rightImage,0);
            rightLevelText.setText(rightMapInfo.mapLevel);
            // The lock icon is hidden once the right map is available
            lockImage.setVisibility(rightMapInfo.isHighLight == 1 ? View.INVISIBLE : View.VISIBLE);
        }else{
            rightCourseView.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;

            // Receives clicks from ChangeLevelDialog, which gets this fragment as its level click
            // listener, and expects the clicked view's tag to hold a CourseLevelInfo.
            case R.id.rl_level_content:
                OnlineCourseLevelConfigInfo.CourseLevelInfo levelInfo = (OnlineCourseLevelConfigInfo.CourseLevelInfo) view.getTag();
                showCourseLevel(levelInfo);

                break;


            // Passes the whole configuration to the dialog as a serializable argument under
            // "arguments_course_level_config_info".
            case R.id.ll_change_level:
                if(levelConfigInfo == null || levelConfigInfo.levels == null ){
                    return;
                }
                Bundle args = new Bundle();
                args.putSerializable("arguments_course_level_config_info",levelConfigInfo);
                ChangeLevelDialog changeLevelDialog = (ChangeLevelDialog) FrameDialog.createDialog(getActivity(), ChangeLevelDialog.class,0,args);
                changeLevelDialog.setLevelClickListener(this);
                changeLevelDialog.show(this);
                break;

            // Only a map with isHighLight equal to 1 can be chosen, and any other tap just shows a
            // long toast.
            case R.id.rl_left_course:
                if(leftMapInfo != null && leftMapInfo.isHighLight == 1){
                    mapId = leftMapInfo.mapId;
                    finish();;
                }else {
                    ToastUtil.showLongToast(getContext(),"努力建造中...");
                }
                break;

            case R.id.rl_right_course:
                if(rightMapInfo != null && rightMapInfo.isHighLight == 1){
                    mapId = rightMapInfo.mapId;
                    finish();
                }else {
                    ToastUtil.showLongToast(getContext(),"努力建造中...");
                }
                break;
        }
    }

    /**
     * Returns the tapped map's id after a selectable course was chosen, otherwise the id from the
     * arguments.
     */
    public int getMapId() {
        return mapId;
    }
}
