/*
 * Builds fixed-size word cards for a pager from a list of UnitWordDataBean, and keeps each card's
 * child views in a ViewHolder stored in the card's tag so later calls reuse them. getView fills
 * the two English labels and the translation. It then chooses the image face or the text face from
 * progress, picks the card and cover backgrounds from status, and loads the word image with
 * rounded corners. getCount and getWord both treat a null or empty list as empty, and setWordList
 * only swaps the reference without refreshing anything itself.
 */
package com.cyvorio.en.modules.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyena.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.UnitWordDataBean;
import com.cyvorio.en.question.carnival.util.NewRoundBitmapDisplayer;
import com.cyvorio.en.widgets.WrapPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LearnWordPagerAdapter extends WrapPagerAdapter implements View.OnClickListener {

    /**
     * Starts as an empty list so getCount returns 0 before any list is set; setWordList may still
     * store null here, which getCount and getWord both handle.
     */
    private List<UnitWordDataBean> wordList = new ArrayList<>();
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Card size in pixels, converted once from 184 by 146 dp, so every bound card gets the same
     * size.
     */
    private final int itemHeight;
    private final int itemWidth;

    public LearnWordPagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        itemHeight = UIUtils.dip2px(184f);
        itemWidth = UIUtils.dip2px(146f);
    }

    public void setWordList(List<UnitWordDataBean> wordList) {
        this.wordList = wordList;
    }

    /**
     * Returns null only for a null or empty list; any other out-of-range position is not checked
     * and the list's get throws.
     */
    public UnitWordDataBean getWord(int position) {

        if (wordList == null || wordList.isEmpty())
            return null;
        return wordList.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder h;
        if (convertView == null) {
            h = new ViewHolder();
            // Inflated without a parent, so no parent layout params are attached; the size is set
            // explicitly on every bind below.
            convertView = inflater.inflate(R.layout.layout_word_learn_item, null);
            h.bindViews(convertView);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        // The current position is written into the root's tag on each bind, so a recycled card
        // never carries a stale position; the adapter itself is the click listener.
        h.rootLayout.setTag(position);
        h.rootLayout.setOnClickListener(this);

        // Fresh params are applied on every bind, recycled or not, keeping each card at itemWidth
        // by itemHeight.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        h.rootLayout.setLayoutParams(lp);

        UnitWordDataBean wordBean = wordList.get(position);
        h.wordEn1.setText(wordBean.word);
        h.wordEn2.setText(wordBean.word);
        h.wordCn.setText(wordBean.wordTranslation);

        // Only a progress of exactly 0 shows the image face; any other value shows the text face,
        // and each branch sets both views so recycled cards don't keep the old face.
        if (wordBean.progress == 0) {
            h.imageContent.setVisibility(View.VISIBLE);
            h.textContent.setVisibility(View.GONE);
        } else {
            h.imageContent.setVisibility(View.GONE);
            h.textContent.setVisibility(View.VISIBLE);
        }

        // A status of 4 gets the yellow card with the white cover; every other status gets the
        // white card with the gray cover.
        if (wordBean.status == 4) {
            h.imageContent.setBackgroundResource(R.drawable.bg_word_learn_yellow_card);
            h.lockedCover.setBackgroundResource(R.drawable.bg_word_card_cover_white);
        } else {
            h.imageContent.setBackgroundResource(R.drawable.bg_word_learn_white_card);
            h.lockedCover.setBackgroundResource(R.drawable.bg_word_card_cover_gray);
        }

        // The displayer rounds corners with a 9 dp radius, and the default icon is passed both to
        // it and to the loader.
        ImageFetcher.getImageFetcher().loadImage(wordBean.image,
                new NewRoundBitmapDisplayer(h.wordImage, UIUtils.dip2px(9f), R.mipmap.icon_default_img),
                R.mipmap.icon_default_img);

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0.
        return wordList == null || wordList.isEmpty() ? 0 : wordList.size();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Holds the child views found once per inflated card so rebinding skips the lookups.
     */
    class ViewHolder {
        public FrameLayout rootLayout;
        public View textContent;
        public TextView wordEn1;
        public TextView wordCn;
        public View imageContent;
        public ImageView lockedCover;
        public ImageView wordImage;
        public TextView wordEn2;

        public void bindViews(View view) {
            rootLayout = (FrameLayout) view.findViewById(R.id.fl_root_layout);
            textContent = (View) view.findViewById(R.id.ll_text_content);
            wordEn1 = (TextView) view.findViewById(R.id.tv_word_en_1);
            wordCn = (TextView) view.findViewById(R.id.tv_word_cn);
            imageContent = (View) view.findViewById(R.id.ll_image_content);
            lockedCover = (ImageView) view.findViewById(R.id.iv_word_image_locked_cover);
            wordImage = (ImageView) view.findViewById(R.id.tv_word_img);
            wordEn2 = (TextView) view.findViewById(R.id.tv_word_en_2);
        }
    }
}
