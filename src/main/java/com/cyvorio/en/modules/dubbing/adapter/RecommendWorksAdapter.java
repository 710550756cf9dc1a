/*
 * Renders recommended-ranking entries as list rows, each showing a nickname and a round avatar.
 * getView inflates a row once and caches its two child views in a ViewHolder stored as the view's
 * tag. On each bind it sets the name and asks the shared ImageFetcher to load the head photo into
 * the avatar.
 */
package com.cyvorio.en.modules.dubbing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.hyena.framework.imageloader.base.displayer.RoundDisplayer;
import com.hyena.framework.utils.ImageFetcher;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.recommend.OnlineRecommendInfo;

public class RecommendWorksAdapter extends SingleTypeAdapter<OnlineRecommendInfo.RecommendRankItem> {
    private Context context;

    public RecommendWorksAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_dubbing_overview_recommend, null);

            viewHolder = new ViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_recommend_heads);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_recommend_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OnlineRecommendInfo.RecommendRankItem item = getItem(position);
        viewHolder.nameView.setText(item.nickName);

        // The round displayer draws the photo into the avatar view, and the default image resource
        // is passed along for the load.
        ImageFetcher.getInstance().loadImage(item.headPhoto, new RoundDisplayer(viewHolder.avatarView), R.mipmap.icon_default_img);
        return convertView;
    }

    public class ViewHolder {
        public TextView nameView;
        public ImageView avatarView;
    }
}
