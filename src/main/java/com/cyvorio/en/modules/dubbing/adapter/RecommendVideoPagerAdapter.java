/*
 * Pages through a list of video URLs, one EnDubbingVideoView per page, each sized to the width and
 * height given at construction. instantiateItem inflates the page, adds it to the container and
 * returns the view itself as the page key. That is why isViewFromObject compares by identity and
 * destroyItem removes that same view.
 */
package com.cyvorio.en.modules.dubbing.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.en.R;
import com.cyvorio.en.modules.dubbing.view.EnDubbingVideoView;

import java.util.List;

public class RecommendVideoPagerAdapter extends PagerAdapter {
    private List<String> videoUrls;
    private int videoWidth, videoHeight;
    private Context context;

    public RecommendVideoPagerAdapter(Context context, List<String> videoUrls, int videoWidth, int videoHeight) {
        this.context = context;
        this.videoUrls = videoUrls;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.layout_en_dubbing_question_header, null);
        // The layout's root must be an EnDubbingVideoView, or this cast fails.
        EnDubbingVideoView videoView = (EnDubbingVideoView) view;
        videoView.setVideoSize(videoWidth, videoHeight);
        videoView.setVideoData(videoUrls.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // A null or empty URL list yields zero pages.
        return null == videoUrls || videoUrls.isEmpty() ? 0 : videoUrls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and recreate every page on
        // notifyDataSetChanged, so a changed URL list is reloaded.
        return POSITION_NONE;
    }

}
