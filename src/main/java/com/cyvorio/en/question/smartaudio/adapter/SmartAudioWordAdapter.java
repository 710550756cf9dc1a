/*
 * Lists a unit's words as tappable tiles in a RecyclerView and draws new words in a highlighted
 * style. setWords supplies the list. Each bind stores the row position as the word view's tag, and
 * onClick hands that position to the OnItemClickListener.
 */
package com.cyvorio.en.question.smartaudio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.en.R;
import com.cyvorio.en.beans.UnitWordDataBean;
import com.cyvorio.en.modules.main.adapter.OnItemClickListener;

import java.util.List;

public class SmartAudioWordAdapter extends RecyclerView.Adapter<SmartAudioWordAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * Null until setWords is called; getItemCount then reports 0, so no row is bound.
     */
    private List<UnitWordDataBean> words;
    private Context context;

    private OnItemClickListener itemClickListener;

    public SmartAudioWordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.smart_audio_word_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tag and click listener are set on every bind because recycled views move between
        // positions, and onClick needs the tag to match the current position.
        UnitWordDataBean item = words.get(position);
        holder.wordView.setText(item.word);
        holder.wordView.setTag(position);
        holder.wordView.setOnClickListener(this);
        // Both branches set the text color, tile background and bottom line color, so a recycled
        // tile never keeps the other style.
        if (item.isNew) {
            holder.wordView.setTextColor(Color.parseColor("#1afff7"));
            holder.wordView.setBackgroundResource(R.drawable.smart_audio_word_checked);
            holder.bottomLine.setBackgroundColor(Color.parseColor("#4acfdf"));
        } else {
            holder.wordView.setTextColor(Color.parseColor("#62a1e4"));
            holder.wordView.setBackgroundColor(Color.parseColor("#223091"));
            holder.bottomLine.setBackgroundColor(Color.parseColor("#2d3eac"));
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give 0; otherwise the full list size.
        return words == null || words.isEmpty() ? 0 : words.size();
    }

    public void setWords(List<UnitWordDataBean> words) {
        this.words = words;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_word) {
            if (itemClickListener != null) {
                // The tag is the position from onBindViewHolder; for example tapping the third
                // word passes 2.
                int index = (int) v.getTag();
                itemClickListener.onItemClick(index);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView wordView;
        public View bottomLine;

        public ViewHolder(View v) {
            super(v);
            wordView = (TextView) v.findViewById(R.id.tv_word);
            bottomLine = v.findViewById(R.id.view_bottom_line);
        }
    }
}
