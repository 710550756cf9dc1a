// Stand-in for the maker's framework class com.hyena.framework.app.widget.EmptyView:
// the layer shown when a fragment's first load fails (a text built in code).
package com.hyena.framework.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hyena.framework.app.fragment.BaseUIFragment;

public class EmptyView extends FrameLayout {

    private BaseUIFragment<?> mBaseUIFragment;
    private TextView mHintView;

    public EmptyView(Context context) {
        super(context);
        setClickable(true);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        mBaseUIFragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return mBaseUIFragment;
    }

    /** Shows the empty layer with the hint for the failure (errorCode: the raw result that failed). */
    public void showEmpty(String errorCode, String hint) {
        if (mHintView == null) {
            mHintView = new TextView(getContext());
            addView(mHintView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mHintView.setText(hint);
        setVisibility(View.VISIBLE);
    }
}
