/*
 * Shows the retry text as a long toast and finishes the hosting fragment, instead of displaying an
 * empty state. The msg argument is not shown.
 */
package com.cyvorio.en.widgets;

import android.content.Context;

import com.cyvorio.en.utils.ToastUtil;
import com.cyvorio.rc.commons.widgets.BaseEmptyView;

public class EnEmptyView extends BaseEmptyView {
    public EnEmptyView(Context context) {
        super(context);
    }

    @Override
    public void showEmpty(String msg, String retry) {
        ToastUtil.showLongToast(getContext(), retry);
        getBaseUIFragment().finish();
    }
}
