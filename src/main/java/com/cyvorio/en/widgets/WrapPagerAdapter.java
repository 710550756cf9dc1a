/*
 * Gives ViewPager pages list-adapter style view reuse: a destroyed page goes into a RecycleBin
 * under its view type and position, and instantiateItem hands a stored view back to the subclass's
 * getView as convertView. The page object is the view itself, and notifyDataSetChanged scraps the
 * active views before the pager refreshes.
 */
package com.cyvorio.en.widgets;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.en.beans.RecycleBin;

public abstract class WrapPagerAdapter extends PagerAdapter {

    private final RecycleBin recycleBin;

    public WrapPagerAdapter() {
        this(new RecycleBin());
    }

    WrapPagerAdapter(RecycleBin recycleBin) {
        this.recycleBin = recycleBin;
        // getViewTypeCount runs during construction, before subclass fields are set, so an
        // override must not rely on them.
        this.recycleBin.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        recycleBin.scrapActiveViews();
        super.notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getItemViewType(position);
        View view = null;
        // A view type of -1 is never recycled
        if (viewType != -1) {
            View scrapView = recycleBin.getScrapView(position, viewType);
            view = getView(position, scrapView, container);
        } else {
            view = getView(position, null, container);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The type is recomputed here, so getItemViewType must give the same answer for a position
        // as when its page was created; type -1 pages are dropped.
        int viewType = getItemViewType(position);
        if (viewType != -1) {
            recycleBin.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
