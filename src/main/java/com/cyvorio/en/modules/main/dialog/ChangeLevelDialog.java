/*
 * Shows a dialog that lists course levels read from a serialized config in the arguments, one row
 * per level with its name, course count, lock icon and highlight. Tapping outside the rows closes
 * the dialog. Tapping a row whose levelStatus is 1 moves the highlight to that row, redraws the
 * rows, forwards the tapped view to the listener from setLevelClickListener and closes the dialog.
 * Tapping any other row only shows a toast.
 */
package com.cyvorio.en.modules.main.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.framework.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.OnlineCourseLevelConfigInfo;
import com.cyvorio.en.dialog.base.FrameDialog;
import com.cyvorio.en.utils.ToastUtil;

import java.util.List;

public class ChangeLevelDialog extends FrameDialog implements View.OnClickListener{

    private LinearLayout container;
    private List<OnlineCourseLevelConfigInfo.CourseLevelInfo> levels;
    /**
     * Backgrounds for the first four rows, by index; later rows keep the background from their
     * layout.
     */
    private final int[] levelBackgrounds = new int[] {
            R.mipmap.bg_course_change_level_1,
            R.mipmap.bg_course_change_level_2,
            R.mipmap.bg_course_change_level_3,
            R.mipmap.bg_course_change_level_4
    };
    private View.OnClickListener levelClickListener;

    @Override
    public View onCreateView(Bundle arguments) {
        // Reads the config passed under this key; its levels list decides which rows are drawn.
        OnlineCourseLevelConfigInfo configInfo = (OnlineCourseLevelConfigInfo) arguments.getSerializable("arguments_course_level_config_info");
        View contentRoot = View.inflate(getActivityIn(), R.layout.layout_course_change_dialog, null);
        View rootView = contentRoot.findViewById(R.id.root_view);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeLevelDialog.this.finish();
            }
        });
        container = (LinearLayout) contentRoot.findViewById(R.id.ll_container);
        levels = configInfo.levels;
        // A null or empty levels list leaves the container with no rows.
        if (levels != null && levels.size() > 0) {
            showLevels(levels);
        }
       return contentRoot;
    }

    private void showLevels(List<OnlineCourseLevelConfigInfo.CourseLevelInfo> levels) {
        // Removes the old rows so that a redraw after a click does not add duplicate rows.
        container.removeAllViews();
        for (int i = 0; i < levels.size(); i++) {
            OnlineCourseLevelConfigInfo.CourseLevelInfo level = levels.get(i);
            View itemView = View.inflate(getActivityIn(), R.layout.item_course_change_dialog, null);
            View levelContentView = itemView.findViewById(R.id.rl_level_content);
            View checkBgView = itemView.findViewById(R.id.view_check_bg); //选中背景
            View checkIconView = itemView.findViewById(R.id.view_check_icon); //选中图标
            TextView levelNameView = (TextView) itemView.findViewById(R.id.tv_level_name);
            TextView levelNumView = (TextView) itemView.findViewById(R.id.tv_course_count);
            View lockView = itemView.findViewById(R.id.iv_lock_status);

            if (level.highlighted) {
                checkBgView.setVisibility(View.VISIBLE);
                checkIconView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the check views' space in the layout.
                checkBgView.setVisibility(View.INVISIBLE);
                checkIconView.setVisibility(View.INVISIBLE);
            }
            levelNameView.setText(level.levelKey);
            levelNumView.setText(level.levelCourseCnt + "关");

            // Status 1 hides the lock icon; any other value shows it.
            lockView.setVisibility(level.levelStatus == 1 ? View.GONE : View.VISIBLE);
            if (i < levelBackgrounds.length) {
                levelContentView.setBackgroundResource(levelBackgrounds[i]);
            }
            levelContentView.setOnClickListener(this);
            // The level object is stored in the tag so onClick can read it back from the tapped
            // view.
            levelContentView.setTag(level);

            // Each row is 125dp tall and as wide as its content.
            LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                            UIUtils.dip2px(125));
            container.addView(itemView, levelParams);
        }
    }

    public void setLevelClickListener(View.OnClickListener listener) {
       levelClickListener = listener;
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_level_content) {
            OnlineCourseLevelConfigInfo.CourseLevelInfo levelInfo = (OnlineCourseLevelConfigInfo.CourseLevelInfo) v.getTag();
            if (levelInfo.levelStatus == 1) {
                for (OnlineCourseLevelConfigInfo.CourseLevelInfo levelInfo2 : levels) {
                    // Compares by identity, so only the tapped level ends up highlighted.
                    levelInfo2.highlighted = levelInfo2 == levelInfo;
                }
                showLevels(levels);
                // The listener is called without a null check, so setLevelClickListener must be
                // called before the user can tap a status-1 row; the tapped view's tag holds the
                // chosen level.
                levelClickListener.onClick(v);
                finish();
            } else { // 未解锁
                ToastUtil.showLongToast(getContext(),"敬请期待");
            }
        }
    }
}
