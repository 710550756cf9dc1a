// Part of the stand-in for the maker's framework (com.hyena.framework.app.widget): the title bar
// a BaseUIFragment shows above its content when its title style is not TITLE_STYLE_NONE; its back
// button finishes the fragment.
package com.hyena.framework.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hyena.framework.app.fragment.BaseUIFragment;
import com.hyena.framework.utils.UIUtils;

public class TitleBar extends FrameLayout {

    public TitleBar(Context context, final BaseUIFragment<?> fragment) {
        super(context);
        TextView backView = new TextView(context);
        backView.setText("\u2039");
        backView.setTextSize(28);
        backView.setGravity(Gravity.CENTER);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.finish();
            }
        });
        addView(backView, new LayoutParams(UIUtils.dip2px(context, 48), UIUtils.dip2px(context, 48)));
    }

    public void setTitleVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
