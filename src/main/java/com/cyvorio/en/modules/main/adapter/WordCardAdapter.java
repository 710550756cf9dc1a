/*
 * Builds the grid cells for one page of word cards, each showing a word, its image and a look
 * chosen by the word's status. The constructor fixes a single card size from the screen
 * dimensions, and getView then applies that size to every cell. setWordList swaps the list and
 * refreshes the grid. Cells are recycled through a ViewHolder kept in the view's tag, so getView
 * must reset every status-dependent property on each call, not only the ones that differ from the
 * default.
 */
package com.cyvorio.en.modules.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.UnitWordDataBean;
import com.cyvorio.en.question.carnival.util.NewRoundBitmapDisplayer;
import com.cyvorio.en.utils.ViewUtil;

import java.util.List;

/**
 * Adapter for a GridView, with the card size chosen so that four columns by two rows fit the
 * screen.
 */
public class WordCardAdapter extends BaseAdapter {
    private Context context;
    private int cardWidth;
    private int cardHeight;

    private List<UnitWordDataBean> wordList;

    public WordCardAdapter(Context context) {
        this.context = context;
        // 110dp is taken off both screen dimensions before the cards are fitted into what remains.
        int width = ViewUtil.getRealWidth(context) - UIUtils.dip2px(110.0F);
        int height = ViewUtil.getRealHeight(context) - UIUtils.dip2px(110.0F);
        // 两行卡片，按 222:250 的宽高比计算；四列放不下时改按宽度计算
        cardHeight = (height - UIUtils.dip2px(12.0F)) / 2;
        cardWidth = (int) ((cardHeight * 222f) / 250);
        // Example at density 1 with a 1280x800 screen: width is 1170 and height 690, so cardHeight
        // is (690-12)/2 = 339 and cardWidth is 339*222/250 = 301. Since 4*301+120 = 1324 exceeds
        // 1170, cardWidth becomes (1170-120)/4 = 262 and cardHeight becomes 262*250/222 = 295.
        if (cardWidth * 4 + UIUtils.dip2px(120.0F) > width) {
            cardWidth = (width - UIUtils.dip2px(120.0F)) / 4;
            cardHeight = (int) ((cardWidth * 250.0) / 222);
        }
    }

    /**
     * Keeps the caller's list reference as given and redraws the grid.
     */
    public void setWordList(List<UnitWordDataBean> level) {
        this.wordList = level;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wordList != null && !wordList.isEmpty() ? wordList.size() : 0;
    }

    /**
     * Returns null when the list is null or empty; otherwise the position must be inside the list.
     */
    public UnitWordDataBean getWord(int position) {
        return wordList != null && !wordList.isEmpty() ? wordList.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getWord(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_word_card_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rootLayout = convertView.findViewById(R.id.rl_root_layout);
            viewHolder.wordImage = (ImageView) convertView.findViewById(R.id.iv_word_image);
            viewHolder.wordText = (TextView) convertView.findViewById(R.id.iv_word_text);
            viewHolder.learnedView = convertView.findViewById(R.id.iv_learned);
            viewHolder.lockView = convertView.findViewById(R.id.view_lock);
            viewHolder.lockCover = (ImageView) convertView.findViewById(R.id.iv_word_image_locked_cover);
            convertView.setTag(viewHolder);
        } else {
            // Reuses the subviews looked up when this cell was first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UnitWordDataBean info = getWord(position);

        viewHolder.wordText.setText(info.word);

        // Replaces whatever size the inflated layout declared, so every cell gets the size
        // computed in the constructor.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(cardWidth, cardHeight);
        viewHolder.rootLayout.setLayoutParams(layoutParams);

        int color = Color.parseColor("#e8ecf1");
        float radius = UIUtils.dip2px(2);
        // Status 1 and 2 share the plain background and gray cover and differ only in the learned
        // mark. Status 3 shows the lock and the locked background. Any other value gets the gold
        // background, the learned mark and the white cover.
        if (info.status == 1) {
            viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_word_card_content);
            viewHolder.learnedView.setVisibility(View.GONE);
            viewHolder.lockView.setVisibility(View.GONE);
            viewHolder.lockCover.setBackgroundResource(R.drawable.bg_word_card_cover_gray);
        } else if (info.status == 2) {
            viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_word_card_content);
            viewHolder.learnedView.setVisibility(View.VISIBLE);
            viewHolder.lockView.setVisibility(View.GONE);
            viewHolder.lockCover.setBackgroundResource(R.drawable.bg_word_card_cover_gray);
        } else if (info.status == 3) {
            viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_word_card_content_locked);
            viewHolder.learnedView.setVisibility(View.GONE);
            viewHolder.lockView.setVisibility(View.VISIBLE);
            viewHolder.lockCover.setBackgroundResource(R.drawable.bg_word_card_cover_lock);
        } else {
            viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_word_card_content_gold);
            viewHolder.learnedView.setVisibility(View.VISIBLE);
            viewHolder.lockView.setVisibility(View.GONE);
            viewHolder.lockCover.setBackgroundResource(R.drawable.bg_word_card_cover_white);
            color = Color.parseColor("#ffffff");
        }

        // Hands the image to the shared fetcher with a displayer that rounds corners by 9dp; the
        // default icon is passed both to the displayer and to the loader.
        ImageFetcher.getInstance().loadImage(
                info.image,
                new NewRoundBitmapDisplayer(viewHolder.wordImage, UIUtils.dip2px(9f), R.mipmap.icon_default_img),
                R.mipmap.icon_default_img);
        return convertView;
    }

    /**
     * Caches the subviews of one cell so that a recycled view skips the findViewById lookups.
     */
    public class ViewHolder {
        public View rootLayout;
        public ImageView wordImage;
        public TextView wordText;
        public View learnedView;
        public View lockView;
        public ImageView lockCover;
    }
}
