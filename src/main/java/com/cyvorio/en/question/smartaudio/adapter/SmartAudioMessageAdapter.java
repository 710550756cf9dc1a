/*
 * Shows a chat-style list of messages in a RecyclerView, picking one of three row layouts from
 * each message's messageType: a left audio bubble, a right audio bubble with the logged-in user's
 * avatar, or a text row. Each holder's bind reads the shared messages list by position. Audio rows
 * store that position as the bubble's tag, so onClick can pass it on to the OnItemClickListener.
 * Play state comes from the item's highlighted flag: updatePlayIcon puts a looping animation on
 * playing rows and a still frame on the rest, so callers change highlighted and rebind to move the
 * indicator.
 */
package com.cyvorio.en.question.smartaudio.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyena.framework.imageloader.base.displayer.RoundDisplayer;
import com.hyena.framework.utils.ImageFetcher;
import com.cyvorio.en.R;
import com.cyvorio.en.beans.SmartAudioMessage;
import com.cyvorio.en.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话消息adapter
 */
public class SmartAudioMessageAdapter extends RecyclerView.Adapter<SmartAudioMessageAdapter.ViewHolder>
        implements View.OnClickListener {

    //播放图标
    private final AnimationDrawable leftAnimation;
    /**
     * Both animations are loaded once in the constructor, so every playing row on the same side
     * shows one shared drawable instance rather than its own copy.
     */
    private final AnimationDrawable rightAnimation;
    /**
     * Holds whichever of the two animations the latest updatePlayIcon call chose; each call
     * overwrites it.
     */
    private AnimationDrawable playingDrawable;

    /**
     * Starts empty so counts and lookups work before setMessages; setMessages replaces it with the
     * caller's list, which the adapter then reads directly.
     */
    private List<SmartAudioMessage> messages = new ArrayList<>();
    private Context context;

    private OnItemClickListener itemClickListener;

    public SmartAudioMessageAdapter(Context context) {
        this.context = context;
        // The cast requires each resource to inflate as an AnimationDrawable, otherwise
        // construction throws ClassCastException.
        leftAnimation = (AnimationDrawable) ContextCompat.getDrawable(this.context,
                R.drawable.smart_audio_play_left_anim);
        rightAnimation = (AnimationDrawable) ContextCompat.getDrawable(this.context,
                R.drawable.smart_audio_play_right_anim);
    }

    /**
     * Receives the raw messageType returned by getItemViewType; any value besides 0 and 2, for
     * example 1, falls through to the text layout.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        ViewHolder holder;
        // 0: 左侧语音, 2: 右侧语音, 其余为文本
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.smart_audio_message_left_audio, parent, false);
            holder = new AudioLeftViewHolder(view);
        }else if(viewType == 2){
            view = LayoutInflater.from(context).inflate(R.layout.smart_audio_message_right_audio,parent,false);
            holder = new AudioRightViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.smart_audio_message_left_text,parent,false);
            holder = new TextViewHolder(view);
        }
        return holder;
    }

    /**
     * View types are the messages' own messageType values, so any new value shows as a text row
     * unless onCreateViewHolder handles it.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).messageType;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Delegates to the concrete holder's bind, which fetches the item from messages by
        // position.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 after setMessages(null), so RecyclerView then asks for no rows and no bind
        // runs.
        return messages == null ? 0 : messages.size();
    }

    public void setMessages(List<SmartAudioMessage> messages) {
        // Keeps the caller's list by reference and redraws every row; later changes to that list
        // show only after another notify.
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Only the two audio bubbles register this adapter as their listener, and their tag is the
        // position set in bind, unboxed here. Example: tapping the bubble in row 3 calls
        // onItemClick(3).
        if (v.getId() == R.id.ll_play_left_audio
                || v.getId() == R.id.ll_play_right_audio) {
            if (itemClickListener != null) {
                int index = (int) v.getTag();
                itemClickListener.onItemClick(index);
            }
        }
    }

    /**
     * isRiWord true selects the left animation and left still frame, false the right ones. A
     * playing row gets the shared animation, which is started only if not already running, so
     * rebinding several playing rows does not restart it.
     */
    protected void updatePlayIcon(ImageView iconView, boolean playing, boolean isRiWord) {
        playingDrawable = isRiWord ? leftAnimation : rightAnimation;
        if (playing) {
            iconView.setImageDrawable(playingDrawable);
            if (!playingDrawable.isRunning()) {
                playingDrawable.start();
            }
        } else {
            // The animation is stopped only if it is running and this row shows it. The still
            // "_2" frame then replaces it.
            if (playingDrawable != null && iconView.getDrawable() == playingDrawable
                    && playingDrawable.isRunning()) {
                // Checking that this icon currently shows the animation keeps a recycled idle row
                // from stopping an animation that another row still displays.
                playingDrawable.stop();
            }
            iconView.setImageResource(isRiWord ? R.drawable.smart_audio_play_message_left_2 :
                    R.drawable.smart_audio_play_message_right_2);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Common base so onBindViewHolder can call bind without knowing the concrete row type.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }

        public abstract void bind(int position);
    }

    public class TextViewHolder extends ViewHolder {
        public TextView textView;

        public TextViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.tv_left_text);
        }

        /**
         * Replaces every {word} placeholder with the item's word and every {lab} placeholder with
         * its translation, each wrapped in a font tag, then parses the result as HTML. Example:
         * text "Say {word}" with word "apple" becomes "Say <font color='#f15d5d'>apple</font>",
         * and apple shows in that color.
         */
        public void bind(int position) {
            SmartAudioMessage item = messages.get(position);
            String txt = item.text;
            String wordHighLight = "<font color='#f15d5d'>" + item.word + "</font>";
            if (txt.contains("{word}")) {
                txt = txt.replace("{word}", wordHighLight);
            }
            String labHighLight = "<font color='#f15d5d'>" + item.translation + "</font>";
            if (txt.contains("{lab}")) {
                txt = txt.replace("{lab}", labHighLight);
            }
            textView.setText(Html.fromHtml(txt));
        }
    }

    public class AudioLeftViewHolder extends ViewHolder {
        public View audioLayout;
        public ImageView audioIcon;

        public AudioLeftViewHolder(View v) {
            super(v);
            audioLayout = v.findViewById(R.id.ll_play_left_audio);
            audioIcon = (ImageView) v.findViewById(R.id.iv_play_left_audio);
            // Clicks go through the adapter's onClick, which depends on the tag that bind sets.
            audioLayout.setOnClickListener(SmartAudioMessageAdapter.this);
        }

        public void bind(int position) {
            SmartAudioMessage item = messages.get(position);
            audioLayout.setTag(position);
            updatePlayIcon(audioIcon, item.highlighted, true);
        }
    }

    public class AudioRightViewHolder extends ViewHolder {
        public View audioLayout;
        public ImageView audioIcon;
        public ImageView headIcon;

        public AudioRightViewHolder(View v) {
            super(v);
            audioLayout = v.findViewById(R.id.ll_play_right_audio);
            audioIcon = (ImageView) v.findViewById(R.id.iv_play_right_audio);
            headIcon = (ImageView) v.findViewById(R.id.iv_user_head);
            audioLayout.setOnClickListener(SmartAudioMessageAdapter.this);
        }

        public void bind(int position) {
            SmartAudioMessage item = messages.get(position);
            audioLayout.setTag(position);
            updatePlayIcon(audioIcon, item.highlighted, false);
            // The avatar is requested on every bind with the default student head as the fallback
            // resource; with no logged-in user or an empty photo, headIcon is left as it was.
            if (Utils.getLoginUser() != null) {
                if (!TextUtils.isEmpty(Utils.getLoginUser().headPhoto)) {
                    ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headPhoto,
                            new RoundDisplayer(headIcon), R.drawable.smart_audio_student_head);
                }
            }
        }
    }
}
