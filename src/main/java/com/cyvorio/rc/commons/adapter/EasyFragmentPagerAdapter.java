package com.cyvorio.rc.commons.adapter;

import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Passes a null FragmentManager to the base class. T is unused here.
 */
public abstract class EasyFragmentPagerAdapter<T> extends FragmentStatePagerAdapter {
    protected EasyFragmentPagerAdapter() {
        super(null);
    }
}
