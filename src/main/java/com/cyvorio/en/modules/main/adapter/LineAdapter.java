/*
 * Shows itemCount LineView rows in a RecyclerView and hides the last row, and also the first when
 * showHead is false. Visible rows point up on even positions and down on odd ones. setItemCount
 * changes the count and refreshes the whole list.
 */
package com.cyvorio.en.modules.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.en.R;
import com.cyvorio.en.modules.main.view.LineView;

public class LineAdapter extends RecyclerView.Adapter<LineAdapter.ViewHolder> {

    private int itemCount;
    private boolean showHead;

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    public LineAdapter(int itemCount, boolean showHead) {
        this.itemCount = itemCount;
        this.showHead = showHead;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_main_line_item, null, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Because && binds tighter than ||, this reads (!showHead && position == 0) || last
        // position; for example itemCount 5 with showHead false hides 0 and 4, points 2 up and 1
        // and 3 down.
        if (!showHead && position == 0 || position == getItemCount() - 1) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
            // Visible rows are marked non-recyclable, so their holders are not reused for other
            // positions after scrolling away.
            holder.setIsRecyclable(false);
            if (position % 2 == 0) {
                holder.lineView.setIsUp(true);
            } else {
                holder.lineView.setIsUp(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LineView lineView;

        public ViewHolder(View itemView) {
            super(itemView);
            lineView = (LineView) itemView.findViewById(R.id.dv);

        }
    }
}
