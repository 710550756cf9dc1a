/*
 * A second answer tile that behaves the same as AnswerDraggableLayout but uses its own layout,
 * ghost background and resting text color, and has a listener typed to this class. startDrag
 * notifies the listener, lazily builds a ghost linked back to this tile and dims the tile; endDrag
 * notifies the listener and restores the tile. The ghost is created and animated once, then
 * reused. Touch can be turned off through setEnableTouchEvent.
 */
package com.cyvorio.en.widgets.drag;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyean.dd.IDraggable;
import com.hyean.dd.IDraggableGhost;
import com.cyvorio.en.R;

@SuppressLint("AppCompatCustomView")
public class AnswerDraggableLayoutB extends RelativeLayout implements IDraggable {
    private TextView selectText;
    private View playView;
    /**
     * Null until the first startDrag builds it; getGost returns null before then.
     */
    public DraggableGhostLayout ghostLayout;
    private DragListener dragListener;
    private boolean touchEnabled = true;

    public AnswerDraggableLayoutB(Context context) {
        super(context);
        initView();
    }

    public AnswerDraggableLayoutB(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnswerDraggableLayoutB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setSelect(String select) {
        selectText.setText(select);
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_drag_widget_view_b, this);
        selectText = (TextView) findViewById(R.id.ev_select);
        playView = findViewById(R.id.v_play);
        // Being clickable makes the base onTouchEvent consume touches while the touchEnabled flag
        // allows them.
        setClickable(true);
    }


    @Override
    public IDraggableGhost startDrag() {
        if (dragListener != null) {
            dragListener.onDragStart(this);
        }
        // The scale-up from 1 to 1.1 over 300 ms runs only when the ghost is first made; every
        // later drag returns the cached ghost without animating.
        if (ghostLayout == null) {
            ghostLayout = new DraggableGhostLayout(getContext());
            ghostLayout.setGravity(Gravity.CENTER);
            // The ghost keeps this tile as its source, so a drop target can find the real tile
            // from the ghost.
            ghostLayout.setNatureDraggable(this);
            ghostLayout.setBackground(getResources().getDrawable(R.drawable.bg_play_drag_yelloe_normal));

            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(ghostLayout, "scaleX", 1, 1.1f);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(ghostLayout, "scaleY", 1, 1.1f);
            animatorSet.setDuration(300);
            animatorSet.play(objectAnimator1).with(objectAnimator2);
            animatorSet.start();
        }
        // Dragged look: selected, play view hidden and text recolored; endDrag undoes each of
        // these with this variant's own text color.
        setSelected(true);
        playView.setVisibility(INVISIBLE);
        selectText.setTextColor(0xffe5e5e5);
        return ghostLayout;
    }

    @Override
    public void endDrag() {
        if (dragListener != null) {
            dragListener.onDragEnd(this);
        }
        // Makes the tile visible again in case it was hidden during the drag.
        setVisibility(VISIBLE);
        playView.setVisibility(VISIBLE);
        selectText.setTextColor(0xffec9813);
        setSelected(false);
    }

    public DraggableGhostLayout getGost() {
        return ghostLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled, the event is returned unconsumed to the parent.
        if (touchEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setEnableTouchEvent(boolean enable) {
        touchEnabled = enable;
    }

    public interface DragListener {
        void onDragStart(AnswerDraggableLayoutB drag);

        void onDragEnd(AnswerDraggableLayoutB drag);
    }
}
