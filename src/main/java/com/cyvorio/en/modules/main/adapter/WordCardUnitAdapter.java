/*
 * Lists unit numbers in a RecyclerView in which one selected item also shows a card label.
 * bindItem and onClick share the selection state: bindItem draws the selected card on each bind,
 * and onClick moves the selection and runs the animations. Clicking a unit slides the previous
 * card out, then slides the new one in, and reports the position to the listener.
 * setDefaultPosition should be called before the first bind so the first card appears on the
 * intended item.
 */
package com.cyvorio.en.modules.main.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;

import java.util.List;

public class WordCardUnitAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private List<Integer> unitNumbers;
    private OnItemClickListener itemClickListener;

    /*卡片滑入滑出的距离*/
    private int slideDistance = UIUtils.dip2px(32);
    /**
     * Starting selection; it is used only by a bind that finds no selected view yet.
     */
    private int defaultPosition;
    private int selectedPosition;
    private View previousView; //保存上一个选中的View
    private View selectedView; //当前选中的View

    public WordCardUnitAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sets both the starting and the current selection, so the matching item shows its card when
     * it is bound.
     */
    public void setDefaultPosition(int position) {
        defaultPosition = position;
        selectedPosition = position;
    }

    public ViewHolder createItemHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_word_card_unit_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        int unitNum = unitNumbers.get(position);
        holder.unitText.setText("" + unitNum);
        holder.cardText.setText("" + unitNum);
        // Tagging the root with the position at bind time lets the shared onClick tell which unit
        // was tapped.
        holder.rootLayout.setTag(position);
        holder.rootLayout.setOnClickListener(this);
        // Runs only while no card has been selected, so the slide-in plays once, on the first bind
        // of the default item.
        if (selectedView == null && position == defaultPosition) {
            selectedPosition = position;
            selectedView = holder.cardText;
            showCard(selectedView);
        }

        // A recycled holder may carry a shifted margin or a hidden card, so the selected item
        // resets its margin to zero and every other item hides its card.
        if (selectedPosition == position) {
            holder.cardText.setVisibility(View.VISIBLE);
            selectedView = holder.cardText;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cardText.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            holder.cardText.setLayoutParams(layoutParams);
        } else {
            holder.cardText.setVisibility(View.GONE);
        }
    }

    /**
     * 切换动画
     *
     * @param previousView  上一个View
     * @param selectedView  选中的View
     */
    private void switchSelection(final View previousView, final View selectedView) {
        // With no previous card to hide, the new card slides in straight away.
        if (previousView == null) {
            showCard(selectedView);
            return;
        }
        // Moves the old card's bottom margin from 0 to -slideDistance over 200 ms; at density 2
        // that is 0 to -64 px.
        ValueAnimator animator = ValueAnimator.ofInt(0, -slideDistance);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                if (previousView != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previousView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, margin);
                    previousView.setLayoutParams(layoutParams);
                    // The last frame of an int animator reports the exact end value, so this
                    // branch runs once and starts the new card's slide-in only after the old card
                    // is hidden.
                    if (margin == -slideDistance) {
                        previousView.setVisibility(View.GONE);
                        showCard(selectedView);
                    }
                }
            }
        });
        animator.start();
    }

    private void showCard(final View card) {
        // The card is made visible first, then its bottom margin animates from -slideDistance back
        // to 0 over 200 ms.
        card.setVisibility(View.VISIBLE);
        ValueAnimator animatorVisible = ValueAnimator.ofInt(-slideDistance, 0);
        animatorVisible.setDuration(200);
        animatorVisible.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) card.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, margin);
                card.setLayoutParams(layoutParams);
            }
        });
        animatorVisible.start();
    }

    @Override
    public int getItemCount() {
        return null != unitNumbers && !unitNumbers.isEmpty() ? unitNumbers.size() : 0;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list after setting the
     * numbers.
     */
    public void setUnitNumbers(List<Integer> unitNumbers) {
        this.unitNumbers = unitNumbers;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onClick(View v) {
        // All item roots share this listener, and the selection changes only when an item click
        // listener is set.
        int viewId = v.getId();
        if (viewId == R.id.rl_root_layout) {
            if (null != itemClickListener) {
                selectedPosition = (int) v.getTag();
                previousView = selectedView;
                // The card is looked up inside the tapped root, whose tag holds that item's
                // position.
                selectedView = v.findViewById(R.id.tv_card);
                switchSelection(previousView, selectedView);
                itemClickListener.onItemClick(selectedPosition);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootLayout;
        public TextView unitText;
        public TextView cardText;

        public ViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root_layout);
            unitText = (TextView) itemView.findViewById(R.id.tv_unit);
            cardText = (TextView) itemView.findViewById(R.id.tv_card);
        }
    }

}
