/*
 * A RecyclerView adapter that draws the carnival ranking rows from a list of rank entries. Each
 * row inflates one layout, and its ViewHolder looks up the child views once. Binding shows medal
 * backgrounds for ranks "1" to "3", and a grade column only when listType is 2. The current user's
 * row gets highlight colours, and each portrait is loaded as a rounded image. The adapter keeps
 * the caller's list and reads its size on each count.
 */
package com.cyvorio.en.question.carnival;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.imageloader.base.displayer.RoundDisplayer;
import com.hyena.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.base.widget.EnTextView;
import com.cyvorio.en.beans.OnlineRankListInfo;

import java.util.List;

public class CarnivalRankListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<OnlineRankListInfo.RankListItemInfo> items;
    /**
     * Only the value 2 changes the output: it shows the grade text in each row.
     */
    private int listType;

    public CarnivalRankListAdapter(Context context, List<OnlineRankListInfo.RankListItemInfo> items, int listType) {
        this.context = context;
        this.items = items;
        this.listType = listType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder viewHolder = createItemView(viewGroup, i);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ViewHolder) viewHolder, i);
    }

    public ViewHolder createItemView(ViewGroup viewGroup, int i) {
        // Inflating with the parent but without attaching lets RecyclerView add the view itself
        // while the parent's layout params still apply.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_carnival_rank_list, viewGroup, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        OnlineRankListInfo.RankListItemInfo info = items.get(position);
        // The top three ranks show a medal instead of the number
        if (TextUtils.equals("1", info.ranking)) {
            holder.rankText.setBackgroundResource(R.mipmap.icon_rank_first);
            holder.rankText.setText("");
        } else if (TextUtils.equals("2", info.ranking)) {
            holder.rankText.setBackgroundResource(R.mipmap.icon_rank_second);
            holder.rankText.setText("");
        } else if (TextUtils.equals("3", info.ranking)) {
            holder.rankText.setBackgroundResource(R.mipmap.icon_rank_third);
            holder.rankText.setText("");
        } else {
            // Clearing the background matters because recycled holders may still carry a medal
            // from a top-three row.
            holder.rankText.setBackground(null);
            holder.rankText.setText(info.ranking);
        }

        holder.nameText.setText(info.nickName);
        holder.bonusText.setText(info.pkIntegral);

        // Both branches set visibility, so a recycled row never keeps a grade shown for a
        // different list type.
        if (listType == 2) {
            holder.classText.setText(info.phaseGrade);
            holder.classText.setVisibility(View.VISIBLE);
        } else {
            holder.classText.setVisibility(View.GONE);
        }

        int portraitPlaceHolderColor;
        // The highlight and plain branches set every text colour and the placeholder colour, so
        // recycled rows never keep the wrong scheme.
        if (info.isMe == 1) {
            holder.rootView.setBackgroundColor(Color.parseColor("#fed75f"));
            holder.nameText.setTextColor(Color.parseColor("#ffffff"));
            holder.bonusText.setTextColor(Color.parseColor("#ffffff"));
            holder.classText.setTextColor(Color.parseColor("#ffffff"));
            portraitPlaceHolderColor = Color.parseColor("#f3f3f2");
        } else {
            holder.rootView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.nameText.setTextColor(Color.parseColor("#4a546d"));
            holder.bonusText.setTextColor(Color.parseColor("#4a546d"));
            holder.classText.setTextColor(Color.parseColor("#bcbed5"));
            portraitPlaceHolderColor = Color.parseColor("#fdefbc");
        }

        // The head photo loads into a RoundDisplayer with a 2 dp radius and the placeholder colour
        // picked above, with a mipmap resource passed as the final argument.
        ImageFetcher.getImageFetcher().loadImage(info.headPhoto, new RoundDisplayer(holder.portraitView, Integer.valueOf(portraitPlaceHolderColor), UIUtils.dip2px(2.0F)), R.mipmap.bg_play_drag_male);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public EnTextView rankText;
        public ImageView portraitView;
        public EnTextView nameText;
        public EnTextView classText;
        public TextView classSuffixText;
        public EnTextView bonusText;

        public ViewHolder(View view) {
            super(view);
            rootView = view.findViewById(R.id.rl_item_root);
            rankText = (EnTextView) view.findViewById(R.id.tv_rank);
            portraitView = (ImageView) view.findViewById(R.id.iv_portrait);
            nameText = (EnTextView) view.findViewById(R.id.tv_user_name);
            classText = (EnTextView) view.findViewById(R.id.tv_user_class);
            classSuffixText = (TextView) view.findViewById(R.id.tv_user_class_suffix);
            bonusText = (EnTextView) view.findViewById(R.id.tv_pk_bonus);
        }
    }
}
