/*
 * Lays out the homework map as a RecyclerView of lesson nodes with one extra slot in front and one
 * at the end, so the count is lessonList.size() + 2. getItemViewType picks the end holder for the
 * last position and the start holder for position 0 when noStartItem is false; everything else is
 * a common holder. Each holder binds itself through the abstract bind, and common nodes read the
 * LessonStatusInfo at position - 1. Every clickable view reports to this adapter's onClick, which
 * maps the view id and tag to an OnItemClickListener callback.
 */
package com.cyvorio.en.modules.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.LessonStatusInfo;
import com.cyvorio.en.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MainHomeworkAdapter extends RecyclerView.Adapter<MainHomeworkAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<LessonStatusInfo> lessonList = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * True by default, making position 0 a common holder drawn as the welcome node; false makes it
     * the start holder. setNoStartItem does not refresh, so it should be set before items bind.
     */
    private boolean noStartItem = true;
    /**
     * Bottom margin of the lower nodes: half of the screen width left after an 84 dp node and one
     * itemSize step. For example 1080 px at density 3 gives (1080 - 252 - 240) / 2 = 294.
     */
    private final int sideOffset;

    private final int TYPE_COMMON = 0;
    private final int TYPE_END = 1;
    private final int TYPE_START = 2;
    private final int itemSize;

    public void setNoStartItem(boolean noStartItem) {
        this.noStartItem = noStartItem;
    }

    public MainHomeworkAdapter(Context context) {
        this.context = context;
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        int width = UIUtils.getScreenWidth((Activity) context);
        itemSize = UIUtils.dip2px(80f);
        sideOffset = (width - UIUtils.dip2px(84f) - itemSize) / 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder viewHolder;
        if (i == TYPE_COMMON) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_main_homework_item, viewGroup, false);
            viewHolder = new CommonViewHolder(itemView);
        } else if (i == TYPE_START) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_main_homework_last_item, viewGroup, false);
            viewHolder = new StartViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_main_homework_end_item, viewGroup, false);
            viewHolder = new EndViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The end check runs first, so with an empty lesson list (count 2) position 1 is the end
        // node and position 0 is welcome or start.
        if (position == getItemCount() - 1) {
            return TYPE_END;
        } else if (position == 0 && !noStartItem) {
            return TYPE_START;
        }

        return TYPE_COMMON;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        // A null list gives 0; otherwise two slots are added, position 0 for welcome or start and
        // the last for the end node, so lesson p sits at lessonList index p - 1.
        return lessonList == null ? 0 : lessonList.size() + 2;
    }

    public void setLessonList(List<LessonStatusInfo> lessonList) {
        // Replaces the reference rather than copying, then rebinds every item.
        this.lessonList = lessonList;

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_course_content) {
            if (listener != null) {
                // The tag is the adapter position stored in bind, so 0 is the welcome node and any
                // other value maps to lessonList index - 1.
                int index = (int) v.getTag();
                if (index == 0) {
                    listener.onWelcomeClick();
                } else {
                    listener.onLessonClick(lessonList.get(index - 1));
                }
            }
        } else if (v.getId() == R.id.layout_next_level) {
            listener.onEndClick();
        } else if (v.getId() == R.id.layout_last_level) {
            listener.onStartClick();
        }
    }

    /**
     * One callback per kind of node: the welcome node, a lesson node with its info, the start
     * holder and the end holder.
     */
    public interface OnItemClickListener {
        void onWelcomeClick();

        void onLessonClick(LessonStatusInfo info);

        void onStartClick();

        void onEndClick();
    }

    /**
     * Shared base so onBindViewHolder can call bind on any of the three holder types without
     * casting.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    public class CommonViewHolder extends ViewHolder {

        public View rootLayout;
        public View courseContent;
        public TextView indexText;
        public TextView flagText;
        public View currentFlag;
        public LottieAnimationView currentDayAnim;
        public ImageView lockIcon;
        public View unitLayout;
        public TextView unitText;

        public CommonViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root_layout);
            courseContent = itemView.findViewById(R.id.rl_course_content);
            indexText = itemView.findViewById(R.id.tv_item_index);
            flagText = itemView.findViewById(R.id.tv_item_pic_flag);
            currentFlag = itemView.findViewById(R.id.iv_current_flag);
            currentDayAnim = itemView.findViewById(R.id.anim_current_day);
            unitLayout = itemView.findViewById(R.id.ll_unit);
            unitText = itemView.findViewById(R.id.tv_unit);
            lockIcon = itemView.findViewById(R.id.iv_lock);
            // All common nodes share the adapter as click listener; onClick tells them apart by
            // view id.
            courseContent.setOnClickListener(MainHomeworkAdapter.this);
        }

        @Override
        public void bind(int position) {
            // Written on every bind so a recycled holder reports its new position when clicked.
            courseContent.setTag(position);
            // items alternate between a low and a high position on the map
            int margin;
            if (position % 2 == 0) {
                // Continuing the 1080 px example, even nodes sit 294 px above the bottom and odd
                // nodes 294 + 240 = 534 px.
                margin = sideOffset;
            } else {
                margin = sideOffset + itemSize;
            }

            // New 84 dp square params on each bind, pinned bottom-center, with only the bottom
            // margin varying.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UIUtils.dip2px(84f), UIUtils.dip2px(84f));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.setMargins(0, 0, 0, margin);
            courseContent.setLayoutParams(lp);

            // Position 0 only reaches a common holder when noStartItem is true; it shows just the
            // welcome background and hides every badge, label and animation.
            if (position == 0) {
                indexText.setText("");
                indexText.setBackgroundResource(R.mipmap.icon_main_map_welcome);
                lockIcon.setVisibility(View.GONE);
                currentFlag.setVisibility(View.GONE);
                unitLayout.setVisibility(View.GONE);
                currentDayAnim.setVisibility(View.GONE);
                flagText.setVisibility(View.GONE);
            } else {
                LessonStatusInfo info = lessonList.get(position - 1);
                // Types 3 and 4 show no number on the node; every other type shows info.index.
                if (info.type == 4 || info.type == 3) {
                    indexText.setText("");
                } else {
                    indexText.setText(info.index + "");
                }

                // Background is chosen by type: 7 and 2 share one pair, 8 and 3 have their own, 4
                // picks by testType 2 versus anything else, and the rest use the default pair; in
                // every pair status 3 selects the unenable image.
                if (info.type == 7 || info.type == 2) {
                    indexText.setBackgroundResource(info.status == 3 ? R.mipmap.icon_main_map_super_video_unenable : R.mipmap.icon_main_map_super_video_enable);
                } else if (info.type == 8) {
                    indexText.setBackgroundResource(info.status == 3 ? R.mipmap.icon_main_map_super_sing_unenable : R.mipmap.icon_main_map_super_sing_enable);
                } else if (info.type == 3) {
                    indexText.setBackgroundResource(info.status == 3 ? R.mipmap.icon_main_map_carnival_unenable : R.mipmap.icon_main_map_carnival_enable);
                } else if (info.type == 4) {
                    if (info.status == 3) {
                        indexText.setBackgroundResource(info.testType == 2 ? R.mipmap.icon_main_map_test_b_unenable : R.mipmap.icon_main_map_test_a_unenable);
                    } else {
                        indexText.setBackgroundResource(info.testType == 2 ? R.mipmap.icon_main_map_test_b_enable : R.mipmap.icon_main_map_test_a_enable);
                    }
                }else {
                    indexText.setBackgroundResource(info.status == 3 ? R.mipmap.main_item_bg_unable : R.mipmap.main_item_bg);
                }

                // Status 3 draws the flag text in the lighter gray; any other status uses the
                // darker color.
                flagText.setTextColor(Color.parseColor(info.status == 3 ? "#bbbed5" : "#4a546d"));
                // Only types 5 and 6 show a flag label, each with its own fixed text; every other
                // type hides it.
                if (info.type == 5) {
                    flagText.setVisibility(View.VISIBLE);
                    flagText.setText("绘本上");
                } else if (info.type == 6) {
                    flagText.setVisibility(View.VISIBLE);
                    flagText.setText("绘本下");
                } else {
                    flagText.setVisibility(View.GONE);
                }

                // The unit row appears only when unit is non-null and non-empty, shown with an
                // "Unit " prefix.
                if (!TextUtils.isEmpty(info.unit)) {
                    unitLayout.setVisibility(View.VISIBLE);
                    unitText.setText("Unit " + info.unit);
                } else {
                    unitLayout.setVisibility(View.GONE);
                }

                // Statuses 1, 2 and 3 each set their own badge image; any other status hides the
                // badge.
                if (info.status == 1) {
                    lockIcon.setImageResource(R.mipmap.icon_main_map_course_no_finish);
                    lockIcon.setVisibility(View.VISIBLE);
                } else if (info.status == 2) {
                    lockIcon.setImageResource(R.mipmap.icon_main_map_course_finish);
                    lockIcon.setVisibility(View.VISIBLE);
                } else if (info.status == 3) {
                    lockIcon.setImageResource(R.mipmap.icon_course_change_lock);
                    lockIcon.setVisibility(View.VISIBLE);
                } else {
                    lockIcon.setVisibility(View.GONE);
                }

                // Every branch sets both views' visibility explicitly, so a recycled holder never
                // keeps a previous node's current marker; the animation is shown at half scale.
                if (info.isCurrent) {
                    currentFlag.setVisibility(View.VISIBLE);
                    currentDayAnim.setVisibility(View.VISIBLE);
                    currentDayAnim.setScale(0.5f);
                    currentDayAnim.useHardwareAcceleration();
                } else {
                    currentFlag.setVisibility(View.GONE);
                    currentDayAnim.setVisibility(View.GONE);
                }
            }
        }
    }

    public class EndViewHolder extends ViewHolder {
        public View rootLayout;
        public View nextLevelView;

        public EndViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.layout_root);
            nextLevelView = itemView.findViewById(R.id.layout_next_level);
            nextLevelView.setOnClickListener(MainHomeworkAdapter.this);
        }

        @Override
        public void bind(int position) {
            RecyclerView.LayoutParams lp;
            // Sized 160 dp wide and full screen height on every bind, independent of position.
            lp = new RecyclerView.LayoutParams(UIUtils.dip2px(160f), ViewUtil.getScreenHeight());
            rootLayout.setLayoutParams(lp);
        }
    }

    /**
     * Used only for position 0 when noStartItem is false; its click goes to onStartClick.
     */
    public class StartViewHolder extends ViewHolder {

        public View rootLayout;
        public View lastLevelView;

        public StartViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.layout_root);
            lastLevelView = itemView.findViewById(R.id.layout_last_level);
            lastLevelView.setOnClickListener(MainHomeworkAdapter.this);
        }

        @Override
        public void bind(int position) {
            RecyclerView.LayoutParams lp;
            // Same fixed 160 dp by screen-height size as the end holder.
            lp = new RecyclerView.LayoutParams(UIUtils.dip2px(160f), ViewUtil.getScreenHeight());
            rootLayout.setLayoutParams(lp);
        }
    }

}
