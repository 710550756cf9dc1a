/*
 * Shows a listening question by inflating its layout and wiring the ListenView's status callbacks.
 * When playback finishes, the view either schedules an automatic advance after the time limit or
 * enables the next button. Status changes are forwarded to an optional PlayStatusListener, which
 * is dropped on detach. The builder, answer and index methods return null or do nothing.
 * hasTimeLimit reads questionInfo, so questionInfo must be non-null by the time playback finishes.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.coretext.CYSinglePageView;
import com.hyena.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.ListenView;

import java.io.Serializable;

public class ListenQuestionView extends RelativeLayout implements IQuestionView<ListenQuestionView.ListenQuestionInfo> {

    private ListenQuestionInfo questionInfo;
    private NextClickListener nextClickListener;
    ListenView listenView;
    private PlayStatusListener playStatusListener;
    private TextView nextButton;
    TextView stateView;
    private TextView progressSizeView;
    TextView progressView;


    public ListenQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout's children directly, so the
        // lookups below find them through the returned view.
        View view = View.inflate(getContext(), R.layout.layout_listen_question_view, this);
        listenView = (ListenView) view.findViewById(R.id.listen_v);
        stateView = (TextView) view.findViewById(R.id.tv_listen_state);
        progressView = (TextView) view.findViewById(R.id.tv_listen_progress);
        progressSizeView = (TextView) view.findViewById(R.id.tv_listen_progress_size);

        listenView.setStatusListener(new ListenView.PlayStatusListener() {
            @Override
            public void onPlayFinished() {
                // Only -1 disables the limit; any other value, including 0, schedules an automatic
                // advance.
                if (hasTimeLimit()) {
                    // The delay is timeLimit seconds converted to milliseconds, e.g. 5 gives 5000
                    // ms; nextClickListener must be set by then.
                    UiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextClickListener.onNextClicked();
                        }
                    }, questionInfo.timeLimit * 1000);
                } else {
                    // Without a limit the user advances manually, and the next button is enabled
                    // only after playback has finished.
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void onPlayStatusChanged() {
                // Every status change from ListenView is reported outward as onPlayCompleted.
                if (playStatusListener != null) {
                    playStatusListener.onPlayCompleted();
                }
            }
        });
    }

    public void setPlayStatusListener(PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    private boolean hasTimeLimit() {
        return questionInfo.timeLimit != -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener on detach stops status callbacks from reaching it after the view
        // leaves the window.
        if (playStatusListener != null) {
            playStatusListener = null;
        }
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        // do nothing
        return null;
    }

    @Override
    public void setAnswer(String answer) {
        // do nothing
    }

    @Override
    public String getAnswer() {
        // do nothing
        return null;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        // do nothing
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }


    @Override
    public int getCorrectScore() {
        return 0;
    }


    public interface PlayStatusListener {
        void onPlayCompleted();
    }

    public static class ListenQuestionInfo implements Serializable {
        /**
         * Measured in seconds (it is multiplied by 1000 when scheduling), and -1 means no limit.
         */
        public int timeLimit;
        public String audioUrl;
        public int maxPlayTimes;
        public int playTimes;
    }

}
