/*
 * Caches Android views taken off screen for reuse, keeping one SparseArray per view type keyed by
 * the position each view last held. setViewTypeCount must run before any other call, since it
 * creates the caches. addScrapView and scrapActiveViews fill them, getScrapView hands views back
 * and removes them, and pruneExcessScrap trims each cache after a bulk scrap. With one view type,
 * every call goes through singleTypeCache, which is the same object as viewTypeCaches[0].
 */
package com.cyvorio.en.beans;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class RecycleBin {

    private SparseArray<View>[] viewTypeCaches;

    private View[] scrapViews = new View[0];

    private int[] scrapViewTypes = new int[0];

    private int viewTypeCount;

    private SparseArray<View> singleTypeCache;

    public void setViewTypeCount(int types) {
        if (types < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        // Fresh caches replace any earlier ones, so calling this again drops every cached view.
        @SuppressWarnings("unchecked")
        SparseArray<View>[] caches = new SparseArray[types];
        for (int i = 0; i < types; i++) {
            caches[i] = new SparseArray<View>();
        }
        this.viewTypeCount = types;
        this.singleTypeCache = caches[0];
        viewTypeCaches = caches;
    }

    /**
     * Negative types are never cached; scrapActiveViews drops such views.
     */
    protected boolean shouldRecycleViewType(int viewType) {
        return viewType >= 0;
    }

    public View getScrapView(int position, int type) {
        if (viewTypeCount == 1) {
            return retrieveFromScrap(singleTypeCache, position);
        } else {
            // Out-of-range types give null instead of throwing.
            if (type >= 0 && type < viewTypeCaches.length) {
                return retrieveFromScrap(viewTypeCaches[type], position);
            }
            return null;
        }
    }

    public void addScrapView(View scrap, int position, int type) {
        if (viewTypeCount == 1) {
            singleTypeCache.put(position, scrap);
        } else {
            viewTypeCaches[type].put(position, scrap);
        }
        // setAccessibilityDelegate exists only from API 14, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scrap.setAccessibilityDelegate(null);
        }
    }

    public void scrapActiveViews() {
        View[] activeViews = scrapViews;
        int[] activeViewTypes = scrapViewTypes;
        final boolean multipleCaches = viewTypeCount > 1;
        SparseArray<View> scrapViews = singleTypeCache;
        // Each non-null active view is cached under its array index as its position, and its slot
        // is reset to null with type -1 whether or not the view is kept.
        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];
            if (victim != null) {
                int whichScrap = activeViewTypes[i];
                activeViews[i] = null;
                activeViewTypes[i] = -1;
                if (!shouldRecycleViewType(whichScrap)) {
                    continue;
                }
                if (multipleCaches) {
                    scrapViews = viewTypeCaches[whichScrap];
                }
                scrapViews.put(i, victim);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    victim.setAccessibilityDelegate(null);
                }
            }
        }
        pruneExcessScrap();
    }

    private void pruneExcessScrap() {
        int maxScrap = scrapViews.length;
        final int viewTypeCount = this.viewTypeCount;
        final SparseArray<View>[] scrapViews = viewTypeCaches;
        for (int i = 0; i < viewTypeCount; i++) {
            final SparseArray<View> scrap = scrapViews[i];
            final int size = scrap.size();
            // Removes entries from the highest position keys down until the cache is no larger
            // than maxScrap; for example, size 5 and maxScrap 3 give extras 2, removing the keys
            // at indices 4 and 3, while extras of 0 or less removes nothing.
            final int extras = size - maxScrap;
            int j = size - 1;
            for (int k = 0; k < extras; k++) {
                scrap.remove(scrap.keyAt(j--));
            }
        }
    }

    // Prefers the view cached for the same position, otherwise takes the last cached one.
    static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                int fromPosition = scrapViews.keyAt(i);
                View view = scrapViews.get(fromPosition);
                if (fromPosition == position) {
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }
            // SparseArray keeps its keys sorted, so this takes the highest position: with keys 2,
            // 5 and 9, asking for 5 returns the view at 5 and asking for 7 returns the one at 9;
            // either way the view leaves the cache.
            int index = size - 1;
            View r = scrapViews.valueAt(index);
            scrapViews.remove(scrapViews.keyAt(index));
            return r;
        } else {
            return null;
        }
    }
}
