/*
 * Splits a word list into pages of eight and shows each page in a ViewPager as a GridView backed
 * by its own WordCardAdapter. setWords recomputes the pages and refreshes the pager.
 * instantiateItem inflates a fresh grid for the requested page. A tap on any grid cell is resolved
 * to its word and passed to the single OnItemClickListener, if one is set.
 */
package com.cyvorio.en.modules.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyvorio.en.R;
import com.cyvorio.en.beans.UnitWordDataBean;

import java.util.ArrayList;
import java.util.List;

public class WordCardPagerAdapter extends PagerAdapter {
    private Context context;
    private List<UnitWordDataBean> words = new ArrayList<>();
    private List<List<UnitWordDataBean>> pages = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public WordCardPagerAdapter(Context context) {
        this.context = context;
    }

    public List<UnitWordDataBean> getWords() {
        return this.words;
    }

    /**
     * A null or empty list sets pages to null, which getCount reports as zero pages.
     */
    public void setWords(List<UnitWordDataBean> words) {
        this.words = words;
        if (null != words && !words.isEmpty()) {
            this.pages = splitIntoPages(words);
        } else {
            this.pages = null;
        }
        notifyDataSetChanged();
    }

    /**
     * 分页, 每页4列 * 2行 共8个
     */
    private List<List<UnitWordDataBean>> splitIntoPages(List<UnitWordDataBean> words) {
        // Example with 19 words: the loop makes two full pages, [0,8) and [8,16), then 19 % 8 = 3
        // adds a last page [16,19). The pages are subList views backed by the given list, not
        // copies.
        List<List<UnitWordDataBean>> pages = new ArrayList<>();
        if (null != words && !words.isEmpty()) {
            int size = words.size();
            for (int i = 0; i < size / 8; i++) {
                pages.add(words.subList(i * 8, (i + 1) * 8));
            }
            int m = words.size() % 8;
            if (m != 0) {
                pages.add(words.subList(size - m, size));
            }
        }
        return pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.layout_word_card_viewpager_item, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        List<UnitWordDataBean> words = pages.get(position);
        // Each page gets a new adapter of its own, which sizes its cards from the screen when it
        // is created.
        WordCardAdapter wordAdapter = new WordCardAdapter(context);
        wordAdapter.setWordList(words);
        gridView.setAdapter(wordAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != itemClickListener) {
                    // The position counts from the start of this page's grid, so the word is read
                    // from this page's adapter.
                    UnitWordDataBean word = (UnitWordDataBean) parent.getAdapter().getItem(position);
                    itemClickListener.onWordClick(word);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getCount() {
        return null != pages && !pages.isEmpty() ? pages.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page after
        // notifyDataSetChanged, so a new word list replaces the pages already shown.
        return POSITION_NONE;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onWordClick(UnitWordDataBean word);
    }
}
