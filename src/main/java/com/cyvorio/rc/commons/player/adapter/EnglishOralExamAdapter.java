/*
 * Binds the rows of an oral English exam list, with two row kinds chosen by getItemViewType. Items
 * marked isMine, and null items, use a recording row backed by EnglishOralExamSubView; all other
 * items use a prompt row with text and a picture. Recording rows pass record state changes and
 * audio status to the parent list when it is an EnglishOralExamVoiceQuestionView. Prompt rows size
 * their picture from contentWidth and load it through ImageFetcher, using the view tag to ignore
 * results for an image the row no longer shows.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyena.framework.app.adapter.SingleTypeAdapter;
import com.hyena.framework.imageloader.base.ImageLoaderListener;
import com.hyena.framework.imageloader.base.displayer.ImageDisplayer;
import com.hyena.framework.utils.ImageFetcher;
import com.hyena.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.EnglishOralExamVoiceQuestionView;
import com.cyvorio.rc.commons.widgets.EnglishOralExamSubView;

public class EnglishOralExamAdapter extends SingleTypeAdapter<EnVoiceQuestionInfo> {

    private int contentWidth;

    protected EnglishOralExamAdapter() {
        super(null);
    }

    /**
     * Dispatches on the type from getItemViewType. A recycled view handed in by the list has the
     * same type, so each builder can trust the holder in its tag.
     */
    @Override
    public View getView(final int i, View view, final ViewGroup parent) {
        int type = getItemViewType(i);
        View convertView = null;
        switch (type) {
            case 0:
                convertView = getCommonView(i,view);
                break;
            case 1:
                convertView = getResponseView(i, view, parent);
                break;
            default:
                convertView = getCommonView(i,view);
                break;
        }

        return convertView;
    }

    /**
     * Both listeners are attached only when the row is inflated, so a recycled row keeps reporting
     * to the parent it was first created under. Only the data and the position are rebound on each
     * call, and setPosition gets both the row index and the total count.
     */
    private View getResponseView(final int i, View view, final ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.question_en_oral_exam_response_item, null);
            viewHolder = new ViewHolder();
            viewHolder.subView = (EnglishOralExamSubView) view;

            viewHolder.subView.setRecordStateListener(new EnglishVoiceAdapter.RecordStateListener() {
                @Override
                public void onRecordStateChanged(int state) {
                    if(parent instanceof EnglishOralExamVoiceQuestionView){
                        ((EnglishOralExamVoiceQuestionView)parent).notifyItemPlayed(state,false);
                    }
                }
            });

            // If the parent is any other kind of ViewGroup, no status listener is set.
            if(parent instanceof EnglishOralExamVoiceQuestionView){
                viewHolder.subView.setStatusListener(((EnglishOralExamVoiceQuestionView)parent).audioRecordStatusListener);
            }

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        EnVoiceQuestionInfo questionInfo = getItem(i);
        viewHolder.subView.setData(questionInfo);
        viewHolder.subView.setPosition(i, getCount());

        return view;
    }

    private View getCommonView(int index,View view){
        ViewHolder viewHolder;

        if (view == null) {
            view = View.inflate(context, R.layout.question_en_oral_exam_common_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textContent = (TextView) view.findViewById(R.id.tv_question_english_content);
            viewHolder.picture = (ImageView) view.findViewById(R.id.iv_pic);
            viewHolder.finishedIcon = view.findViewById(R.id.iv_finished);
            viewHolder.divider = view.findViewById(R.id.view_divider);
            viewHolder.rootLayout = view.findViewById(R.id.rl_content_root);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        EnVoiceQuestionInfo voiceQuestionInfo = getItem(index);
        // A null item leaves the recycled row showing whatever it bound last.
        if(voiceQuestionInfo != null){
            EnVoiceQuestionInfo.EnExamVoiceInfo voiceInfo = voiceQuestionInfo.examVoiceInfo;
            // The finished icon shows whenever questionTypeName is non-empty.
            if(TextUtils.isEmpty(voiceQuestionInfo.questionTypeName)){
                viewHolder.finishedIcon.setVisibility(View.GONE);
            }else{
                viewHolder.finishedIcon.setVisibility(View.VISIBLE);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams();
            // Items with sortNo 0 get a 10dp divider in color_f1f5f8 on a white row; all others
            // get a 1dp color_d9e2ea divider on a color_f1f5f8 row. Both branches set all three
            // values, so a recycled row never keeps the other style.
            if(voiceQuestionInfo.sortNo == 0){
                lp.height = UIUtils.dip2px(10f);
                viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_f1f5f8));
                viewHolder.rootLayout.setBackgroundResource(R.color.white);
            }else{
                lp.height = UIUtils.dip2px(1f);
                viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_d9e2ea));
                viewHolder.rootLayout.setBackgroundResource(R.color.color_f1f5f8);
            }
            // The last row never shows a divider.
            viewHolder.divider.setVisibility(index == getCount() - 1 ? View.GONE : View.VISIBLE);

            // The picture is inset 40dp from contentWidth and keeps a 335:188 width-to-height
            // ratio, with integer division rounding the height down. For example, a width of 670
            // px gives a height of 376 px.
            int width = contentWidth - UIUtils.dip2px(40f);
            int height = width * 188 / 335;
            viewHolder.picture.getLayoutParams().width = width;
            viewHolder.picture.getLayoutParams().height = height;

            // Word reading items (type 37) show either the picture, when img is set, or the
            // English text; all other types show both.
            if(voiceQuestionInfo.questionType == 37){
                //单词跟读
                if(TextUtils.isEmpty(voiceInfo.img)){
                    viewHolder.picture.setVisibility(View.GONE);

                    viewHolder.textContent.setText(voiceInfo.englishText);
                    viewHolder.textContent.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.picture.setVisibility(View.VISIBLE);
                    viewHolder.textContent.setVisibility(View.GONE);

                    // The tag records which URL this ImageView should show, so the loadImage
                    // callback can tell whether the row was rebound to another item in the
                    // meantime.
                    viewHolder.picture.setTag(voiceInfo.img);
                    loadImage(voiceInfo.img, viewHolder.picture);
                }
            }else{
                viewHolder.textContent.setVisibility(View.VISIBLE);
                viewHolder.textContent.setText(voiceInfo.englishText);

                viewHolder.picture.setVisibility(View.VISIBLE);
                viewHolder.picture.setTag(voiceInfo.img);
                loadImage(voiceInfo.img,viewHolder.picture);
            }
        }

        return view;
    }

    /**
     * Shows hw_english_exam_load_placeholder while loading. On a null bitmap it swaps in the
     * failure placeholder only if the view's tag still equals the URL, so a recycled view is not
     * marked failed for an image it no longer shows. Progress updates are ignored.
     */
    private void loadImage(String url, final ImageView imageView) {
        ImageDisplayer displayer = new ImageDisplayer(imageView.getContext(), imageView);
        ImageFetcher.getInstance().loadImage(url, displayer,
                R.drawable.hw_english_exam_load_placeholder, new ImageLoaderListener() {

                    @Override
                    public void onProgressUpdate(String url, View view, int progress, int total) {

                    }

                    @Override
                    public void onLoadComplete(String url, Bitmap bitmap, Object extra) {
                        if (bitmap == null && url != null && url.equals(imageView.getTag())) {
                            imageView.setImageResource(R.drawable.hw_english_exam_fail_placeholder);
                        }
                    }
                });
    }

    /**
     * Matches the two values that getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        EnVoiceQuestionInfo questionInfo = getItem(i);
        // isMine picks the recording row, and a null item also maps to it.
        return questionInfo != null ? (questionInfo.isMine ? 1 : 0) : 1;
    }

    private class ViewHolder {
        TextView textContent;
        ImageView picture;
        View finishedIcon;
        View divider;
        View rootLayout;
        EnglishOralExamSubView subView;
    }
}
