// Stand-in for the maker's framework class com.hyena.framework.app.widget.LoadingView:
// the loading layer over a fragment's content (a progress bar and a hint, built in code).
package com.hyena.framework.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyena.framework.app.fragment.BaseUIFragment;

public class LoadingView extends FrameLayout {

    private BaseUIFragment<?> mBaseUIFragment;
    private TextView mHintView;

    public LoadingView(Context context) {
        super(context);
        // While loading, touches stay off the content.
        setClickable(true);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        mBaseUIFragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return mBaseUIFragment;
    }

    public void setTopMargin(int topMargin) {
        if (getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).topMargin = topMargin;
            requestLayout();
        }
    }

    /** Shows the loading layer with the hint (an empty hint keeps the current one), hiding the empty view. */
    public void showLoading(String hint) {
        if (mHintView == null) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            column.addView(new ProgressBar(getContext()));
            mHintView = new TextView(getContext());
            column.addView(mHintView);
            addView(column, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (!TextUtils.isEmpty(hint)) {
            mHintView.setText(hint);
        }
        setVisibility(View.VISIBLE);
        if (mBaseUIFragment != null && mBaseUIFragment.getEmptyView() != null) {
            mBaseUIFragment.getEmptyView().setVisibility(View.GONE);
        }
    }
}
