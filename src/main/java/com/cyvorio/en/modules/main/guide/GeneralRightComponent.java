/*
 * Supplies the right-side guide bubble for several guide steps and chooses its text and width by
 * guideType. The four messages are the carnival PK description, the start-journey prompt, today's
 * rap content and reviewing one's own works.
 */
package com.cyvorio.en.modules.main.guide;

import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.en.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class GeneralRightComponent extends GuideComponent {

    /**
     * Read by getView to pick the message.
     */
    private String guideType;

    public GeneralRightComponent() {
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.guide_layout_right, null);
        TextView tvMapGuide = (TextView) contentView.findViewById(R.id.tv_map_guide);
        Spanned text = null;
        // A null guideType is switched on as an empty string, so it matches no case instead of
        // throwing. Any unmatched type leaves text null and the bubble blank.
        switch (guideType == null ? "" : guideType){
            case "guide_type_second":
                text = Html.fromHtml("课程中的每个第七天会开放英语嘉年华，在这里你可以和小伙伴进行<font color='#57b0f7'>英语游戏PK</font>，获得各种<font color='#57b0f7'>奖励</font>和<font color='#57b0f7'>神秘礼物</font>，不要错过哦！");
                tvMapGuide.setMaxEms(18);
                break;
            case "guide_type_third":
                text = Html.fromHtml("现在从这里开始，跟着小象一起<font color='#57b0f7'>开启环游世界之旅</font>吧~");
                // Only this case widens the text view, to 268 dp, before capping it at 14 ems.
                tvMapGuide.getLayoutParams().width = UIUtils.dip2px(268.0F);
                tvMapGuide.setMaxEms(14);
                break;
            case "guide_show_type_second":
                text = Html.fromHtml("这是今天要说唱的内容哦~");
                tvMapGuide.setMaxEms(16);
                break;
            case "guide_show_type_third":
                text = Html.fromHtml("从这里可以<font color='#57b0f7'>回顾自己的作品</font>哦~");
                tvMapGuide.setMaxEms(16);
                break;
        }

        tvMapGuide.setText(text);
        return contentView;
    }

    @Override
    public int getXOffset() {
        // Every message shares this negative 30 dp x offset, along with the same anchor and fit
        // position.
        return -UIUtils.dip2px(30.0F);
    }

    @Override
    public int getAnchor() {
        return 3;
    }

    @Override
    public int getFitPosition() {
        return 64;
    }

}
