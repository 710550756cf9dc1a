package com.cyvorio.rc.commons.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Passes a null FragmentManager to the base class. T is unused here.
 * A subclass that shows pages hands its FragmentManager to the second constructor.
 */
public abstract class EasyFragmentPagerAdapter<T> extends FragmentStatePagerAdapter {
    protected EasyFragmentPagerAdapter() {
        super(null);
    }

    protected EasyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
