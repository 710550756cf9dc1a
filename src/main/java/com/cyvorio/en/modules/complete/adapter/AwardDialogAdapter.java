/*
 * Shows award rows in a RecyclerView list, where each row is a map whose "name", "count" and
 * "value" entries fill three text views. Callers add rows one at a time through addItem, which
 * redraws the whole list. RecyclerView then calls onCreateViewHolder and onBindViewHolder to
 * inflate and fill each row layout.
 */
package com.cyvorio.en.modules.complete.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.en.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AwardDialogAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Each map is one row. Keys other than "name", "count" and "value" are ignored.
     */
    private List<Map<String, String>> items = new ArrayList<>();


    public AwardDialogAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createItemViewHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createItemViewHolder is the only place in this adapter that
        // creates holders.
        bindItemViewHolder((ViewHolder) viewHolder, i);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_award_dialog_content_item, null, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * A missing key gives null from the map, and that null is passed to setText as is.
     */
    public void bindItemViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.nameText.setText(items.get(i).get("name"));
        viewHolder.countText.setText(items.get(i).get("count"));
        viewHolder.valueText.setText(items.get(i).get("value"));
    }
    @Override
    public int getItemCount() {
        // items starts as an empty list and is never reassigned here, so this returns the list
        // size, which is 0 when the list is empty.
        if (items == null || items.isEmpty()) {
            return 0;
        } else {
            return items.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView countText;
        TextView valueText;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_award_name);
            countText = (TextView) itemView.findViewById(R.id.tv_award_count);
            valueText = (TextView) itemView.findViewById(R.id.tv_award_value);
        }
    }

    public void addItem(Map<String, String> item) {
        items.add(item);
        // Refreshes every row rather than just the new one, so each add rebinds the whole list.
        notifyDataSetChanged();
    }
}
