// Stand-in for the maker's framework class com.hyena.framework.app.adapter.SingleTypeAdapter:
// a list adapter over items of one type; subclasses make the views.
package com.hyena.framework.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SingleTypeAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private List<T> mItems = new ArrayList<T>();

    public SingleTypeAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
