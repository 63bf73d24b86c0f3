// Stand-in for the daimajia AndroidSwipeLayout library (not served): keeps the swipe rows an
// adapter has bound, so that swiping one row open closes the others.
package com.daimajia.swipe;

import android.view.View;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.HashSet;
import java.util.Set;

public class SwipeItemManager {

    private final RecyclerSwipeAdapter<?> mAdapter;
    private final Set<SwipeLayout> mLayouts = new HashSet<>();

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void bindView(View view, int position) {
        SwipeLayout layout = view.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        layout.mManager = this;
        mLayouts.add(layout);
    }

    void closeOthers(SwipeLayout opened) {
        for (SwipeLayout layout : mLayouts) {
            if (layout != opened) {
                layout.close();
            }
        }
    }
}
