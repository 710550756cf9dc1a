/*
 * Implements an answer tile for a drag-and-drop library. It inflates its own content. When the
 * library calls startDrag, it notifies an optional listener, returns a ghost view linked back to
 * this tile and dims the tile; endDrag notifies the listener and restores the tile's normal look.
 * The ghost is built and animated once, then reused for every later drag. A flag checked in
 * onTouchEvent can switch touch handling off.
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
public class AnswerDraggableLayout extends RelativeLayout implements IDraggable {
    private TextView selectText;
    private View playView;
    /**
     * Created lazily in startDrag, so it stays null (and getGost returns null) until the first
     * drag.
     */
    public DraggableGhostLayout ghostLayout;
    private DragListener dragListener;
    private boolean touchEnabled = true;

    public AnswerDraggableLayout(Context context) {
        super(context);
        initView();
    }

    public AnswerDraggableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnswerDraggableLayout(Context context, AttributeSet attrs, int defStyle) {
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
        inflate(getContext(), R.layout.layout_drag_widget_view, this);
        selectText = (TextView) findViewById(R.id.ev_select);
        playView = findViewById(R.id.v_play);
        // Being clickable makes the base onTouchEvent consume touches, so this view claims the
        // touch stream while touch is enabled.
        setClickable(true);
    }


    @Override
    public IDraggableGhost startDrag() {
        if (dragListener != null) {
            dragListener.onDragStart(this);
        }
        // Because of this null check, the setup and the 1 to 1.1 scale-up on both axes over 300 ms
        // run only on the first drag; later drags get the same ghost at whatever scale it was left
        // at.
        if (ghostLayout == null) {
            ghostLayout = new DraggableGhostLayout(getContext());
            ghostLayout.setGravity(Gravity.CENTER);
            // The back link lets code that holds only the ghost reach this tile through
            // getNatureDraggable.
            ghostLayout.setNatureDraggable(this);
            ghostLayout.setBackground(getResources().getDrawable(R.drawable.bg_play_drag_green));

            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(ghostLayout, "scaleX", 1, 1.1f);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(ghostLayout, "scaleY", 1, 1.1f);
            animatorSet.setDuration(300);
            animatorSet.play(objectAnimator1).with(objectAnimator2);
            animatorSet.start();
        }
        // Selected state, a hidden play view and a changed text color mark the tile as the one
        // being dragged; endDrag reverses all three.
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
        // Forces the tile visible so it reappears even if it was hidden while the drag was in
        // progress.
        setVisibility(VISIBLE);
        playView.setVisibility(VISIBLE);
        selectText.setTextColor(0xff5da417);
        setSelected(false);
    }

    public DraggableGhostLayout getGost() {
        return ghostLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, returning false leaves the event unconsumed, so it passes to the parent
        // and this view takes no click or press from it.
        if (touchEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setEnableTouchEvent(boolean enable) {
        touchEnabled = enable;
    }

    public interface DragListener {
        void onDragStart(AnswerDraggableLayout drag);

        void onDragEnd(AnswerDraggableLayout drag);
    }
}
