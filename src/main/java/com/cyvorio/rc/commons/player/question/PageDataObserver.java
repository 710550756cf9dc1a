/*
 * Pager data observer that ignores changes and only passes invalidation on to the base class.
 */
package com.cyvorio.rc.commons.player.question;

import android.database.DataSetObserver;

class PageDataObserver extends DataSetObserver{

    @Override
    public void onChanged() {
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
    }
}
