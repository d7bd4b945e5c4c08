/*
 * Two-column GridView for the pull-to-refresh container. Its two readiness checks compare the
 * first and last child views with the grid's padding to tell whether it is scrolled fully to its
 * top or its bottom.
 */
package com.lantator.www.library.android.pullRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的两列GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(2);
        return gridView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        GridView gridView = getRefreshableView();
        View first = gridView.getChildAt(0);
        // An empty grid counts as at the top, so pulling down still refreshes. Otherwise position
        // 0 must be visible with its top not above the top padding.
        return gridView.getCount() == 0
                || (gridView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= gridView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        GridView gridView = getRefreshableView();
        int count = gridView.getCount();
        View last = gridView.getChildAt(gridView.getChildCount() - 1);
        // An empty grid is never ready for pull up, so loading more needs at least one item. The
        // last item's view must end inside the bottom padding.
        return count > 0 && gridView.getLastVisiblePosition() == count - 1
                && last != null && last.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
    }
}
