/*
 * Supplies one MapFragment per course entry to a ViewPager, passing the course as the "mapInfo"
 * serializable argument along with the shared callback. instantiateItem and destroyItem keep a
 * position-to-fragment SparseArray of the pages currently live. getItemPosition returns
 * POSITION_NONE, so each notifyDataSetChanged makes the pager drop and rebuild every page.
 * setCallBack must come before pages are created, because getItem hands the callback over only at
 * creation.
 */
package com.cyvorio.en.modules.main.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.cyvorio.en.beans.OnlineMainCourseIndexInfo;
import com.cyvorio.en.modules.main.MapFragment;

import java.util.ArrayList;
import java.util.List;

public class MainMapPagerAdapter extends FragmentStatePagerAdapter {

    private List<OnlineMainCourseIndexInfo> courseList = new ArrayList<>();
    private MapFragment.MapCallBack callBack;
    /**
     * Position to live fragment; filled as pages are instantiated and cleared as they are
     * destroyed.
     */
    private SparseArray<MapFragment> fragments = new SparseArray<>();

    /**
     * Swaps the reference without refreshing; notifyDataSetChanged is needed for the pager to see
     * the new list.
     */
    public void setCourseList(List<OnlineMainCourseIndexInfo> courseList) {
        this.courseList = courseList;
    }

    public MainMapPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mapInfo", courseList.get(i));
        MapFragment mapFragment = new MapFragment();
        mapFragment.setCallBack(callBack);
        mapFragment.setArguments(bundle);
        return mapFragment;
    }

    @Override
    public int getCount() {
        return courseList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (fragments.get(position) != null) {
            fragments.remove(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast holds because getItem only ever creates MapFragment instances.
        MapFragment fragment = (MapFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    public void setCallBack(MapFragment.MapCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Treats every page as changed, trading page reuse for always matching the current course
        // list.
        return POSITION_NONE;
    }


}
