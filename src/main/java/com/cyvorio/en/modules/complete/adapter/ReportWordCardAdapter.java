/*
 * Fills a list or grid of word cards for a learning report, one card per map in the list passed to
 * setItems. getView reuses rows through a ViewHolder stored in each row's tag. It then styles each
 * card from its "starCnt" entry, which sets the card background, the image stroke color and how
 * many star icons are lit. The word text comes from "word", and the picture comes from
 * "wordImage", loaded through the shared ImageFetcher into a rounded, stroked image.
 */
package com.cyvorio.en.modules.complete.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.rc.commons.widgets.RoundedStrokeDisplayer;

import java.util.List;
import java.util.Map;

public class ReportWordCardAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until setItems is called. The list passed in is held directly, not copied.
     */
    private List<Map<String, String>> words;

    public ReportWordCardAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Map<String, String>> items) {
        this.words = items;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        if (words == null || words.isEmpty()) {
            return 0;
        }
        return words.size();
    }

    /**
     * Returns null while no list is set or the list is empty. Otherwise the index must be in
     * range, or List.get throws.
     */
    public Map<String, String> getWordAt(int position) {
        if (words == null || words.isEmpty()) {
            return null;
        }
        return words.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getWordAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an id follows the position, not the word, when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A fresh row inflates the card layout and caches its views in the tag. A recycled row
        // reuses that cached holder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_report_word_card_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rootLayout = convertView.findViewById(R.id.rl_root_layout);
            viewHolder.wordImage = (ImageView) convertView.findViewById(R.id.iv_word_image);
            viewHolder.wordText = (TextView) convertView.findViewById(R.id.iv_word_text);
            viewHolder.starContainer = (LinearLayout) convertView.findViewById(R.id.ll_star_container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> word = getWordAt(position);
        // The "starCnt" value must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException on anything else.
        int starCnt = Integer.valueOf(word.get("starCnt"));

        viewHolder.wordText.setText(word.get("word"));

        int strokeColor = Color.parseColor("#e7ecf1");
        // Two stars or fewer keeps the white card and the #e7ecf1 stroke. Three or more switches
        // to the yellow card with a #ffffff stroke.
        if (starCnt <= 2) {
            viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_learn_report_white_card);
        } else {
            viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_learn_report_yellow_card);
            strokeColor = Color.parseColor("#ffffff");
        }

        // The number of star icons is fixed by how many children the star container has in the
        // layout. The first starCnt are lit and the rest are gray. For example, starCnt 2 with
        // three children lights two and grays one, and starCnt 0 grays all of them.
        int childCount = viewHolder.starContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView img = (ImageView) viewHolder.starContainer.getChildAt(i);
            if (i < starCnt) {
                img.setBackgroundResource(R.mipmap.icon_award_star);
            } else {
                img.setBackgroundResource(R.mipmap.icon_award_gray_star);
            }
        }

        String uri = word.get("wordImage");
        // Uses a corner radius of 10 dp and a stroke width of 1 dp, both converted to pixels.
        // icon_default_img is the placeholder passed to loadImage.
        RoundedStrokeDisplayer displayer =
                new RoundedStrokeDisplayer(viewHolder.wordImage,
                        UIUtils.dip2px(10.0F), strokeColor, UIUtils.dip2px(1.0F));
        ImageFetcher.getInstance().loadImage(
                uri, displayer, R.mipmap.icon_default_img);
        return convertView;
    }

    public class ViewHolder {
        public View rootLayout;
        public LinearLayout starContainer;
        public ImageView wordImage;
        public TextView wordText;
    }
}
