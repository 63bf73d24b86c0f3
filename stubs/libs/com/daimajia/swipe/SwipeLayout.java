// Stand-in for the daimajia AndroidSwipeLayout library (not served): a row whose surface view
// (its last child) slides left to uncover the bottom view registered for the right edge.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown }

    public enum DragEdge { Right }

    private final int mTouchSlop;
    private View mBottomView;
    private boolean mOpen;
    private boolean mDragging;
    private float mDownX, mDownY, mDownTranslation;
    /** Set by the item manager that bound this row; it closes the other rows on a swipe open. */
    SwipeItemManager mManager;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** LayDown is the only mode here: the bottom view lies still while the surface slides off it. */
    public void setShowMode(ShowMode showMode) {
    }

    public void addDrag(DragEdge dragEdge, View bottomView) {
        mBottomView = bottomView;
        requestLayout();
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        mOpen = open;
        getSurfaceView().setTranslationX(open ? -dragDistance() : 0);
    }

    private int dragDistance() {
        return mBottomView != null ? mBottomView.getWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mBottomView != null) {
            // The bottom view sits at the right edge, under the surface.
            int end = right - left - getPaddingRight();
            mBottomView.layout(end - mBottomView.getMeasuredWidth(), mBottomView.getTop(), end, mBottomView.getBottom());
        }
        if (!mDragging) {
            setOpen(mOpen);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        drag(ev);
        return true;
    }

    /** Follows a horizontal drag with the surface and settles it open or closed on release. */
    private boolean drag(MotionEvent ev) {
        View surface = getSurfaceView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownTranslation = surface.getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    surface.setTranslationX(Math.max(-dragDistance(), Math.min(0, mDownTranslation + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    setOpen(surface.getTranslationX() < -dragDistance() / 2f);
                    if (mOpen && mManager != null) {
                        mManager.closeOthers(this);
                    }
                    return true;
                }
                break;
        }
        return mDragging;
    }
}
