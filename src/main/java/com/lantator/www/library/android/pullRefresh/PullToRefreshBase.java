/*
 * Lays out the header label, the subclass's scrolling view and the footer label in one column,
 * with header and footer at zero height. onInterceptTouchEvent takes over a gesture once it passes
 * the touch slop toward an edge the subclass reports as reached. onTouchEvent then grows the
 * matching label to half the finger's travel. On release past the threshold, startRefreshing pins
 * the label at threshold height and calls the listener. Touches are then ignored until
 * onRefreshComplete collapses both labels.
 */
package com.lantator.www.library.android.pullRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantator.www.library.android.R;

/**
 * 下拉刷新/上拉加载: a header, the refreshable view and a footer in a column. Pulling down at the
 * top past the threshold calls onRefreshPullDown, pulling up at the bottom calls onRefreshPullUp;
 * the header or footer says it is refreshing until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefreshPullDown();

        void onRefreshPullUp();
    }

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private T refreshableView;
    private TextView headerView;
    private TextView footerView;
    private OnRefreshListener onRefreshListener;
    private int touchSlop;
    /**
     * This is 60dp in pixels, computed once in the constructor.
     */
    private int threshold; // 触发刷新的拉动距离(px)
    private float initialY;
    /**
     * Says which label the current gesture drives. It is set by either touch method and reset on
     * ACTION_DOWN in intercept and by onRefreshComplete.
     */
    private int pullMode = PULL_NONE;
    /**
     * While true, both touch methods return false, so gestures go to the child view and a second
     * refresh cannot start.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        headerView = newLabel(context);
        footerView = newLabel(context);
        refreshableView = createRefreshableView(context);
        // Zero heights hide the header and footer until a pull sets them; weight 1 lets the
        // refreshable view fill the rest.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    /** 创建可刷新的View */
    protected abstract T createRefreshableView(Context context);

    /** 是否已到顶部, so a pull down refreshes */
    protected abstract boolean isReadyForPullDown();

    /** 是否已到底部, so a pull up loads more */
    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * 刷新结束: hides the header and footer.
     */
    public void onRefreshComplete() {
        refreshing = false;
        pullMode = PULL_NONE;
        setPullHeight(headerView, 0);
        setPullHeight(footerView, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pullMode = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // Worked example: with a touch slop of 8px, a 12px move down while the grid is at
                // its top sets PULL_DOWN; the same move mid-list leaves PULL_NONE, and the child
                // keeps scrolling.
                if (dy > touchSlop && isReadyForPullDown()) {
                    pullMode = PULL_DOWN;
                } else if (dy < -touchSlop && isReadyForPullUp()) {
                    pullMode = PULL_UP;
                }
                break;
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return pullMode != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                // A down event reaches here only when no child took it. Claiming it only at an
                // edge lets the following moves arrive.
                return isReadyForPullDown() || isReadyForPullUp();
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // The mode can still be unset when the gesture came straight here. Until the slop
                // is crossed toward a ready edge, moves are consumed without effect.
                if (pullMode == PULL_NONE) {
                    if (dy > touchSlop && isReadyForPullDown()) {
                        pullMode = PULL_DOWN;
                    } else if (dy < -touchSlop && isReadyForPullUp()) {
                        pullMode = PULL_UP;
                    } else {
                        return true;
                    }
                }
                // Half the finger's distance, so the pull feels resisted.
                int distance = (int) Math.max(0, (pullMode == PULL_DOWN ? dy : -dy) / 2);
                TextView label = pullMode == PULL_DOWN ? headerView : footerView;
                // Worked example: a 60dp threshold at density 2 is 120px, so 250px of finger
                // travel gives a distance of 125 and the release text; travel the other way clamps
                // to 0.
                boolean pastThreshold = distance >= threshold;
                if (pullMode == PULL_DOWN) {
                    label.setText(pastThreshold ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
                } else {
                    label.setText(pastThreshold ? R.string.pullup_to_release : R.string.pullup_to_refresh);
                }
                // The label's height is the pull distance, and with weight 1 the refreshable view
                // shrinks to make room.
                setPullHeight(label, distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The label's current height, not the finger position, decides: a header at 125px
                // against a 120px threshold refreshes, and one at 100px collapses.
                int pulled = pullMode == PULL_DOWN ? headerView.getLayoutParams().height
                        : pullMode == PULL_UP ? footerView.getLayoutParams().height : 0;
                // ACTION_CANCEL always collapses, even past the threshold.
                if (event.getAction() == MotionEvent.ACTION_UP && pulled >= threshold) {
                    startRefreshing();
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startRefreshing() {
        // The flag is set before the callback, so a listener that calls onRefreshComplete at once
        // leaves the state reset rather than stuck refreshing.
        refreshing = true;
        TextView label = pullMode == PULL_DOWN ? headerView : footerView;
        label.setText(R.string.pull_to_refresh_refreshing_label);
        setPullHeight(label, threshold);
        // With no listener, the label stays on the refreshing text and touches stay ignored until
        // onRefreshComplete is called elsewhere.
        if (onRefreshListener != null) {
            if (pullMode == PULL_DOWN) {
                onRefreshListener.onRefreshPullDown();
            } else {
                onRefreshListener.onRefreshPullUp();
            }
        }
    }

    private void setPullHeight(View view, int height) {
        // The cast holds because the constructor added both labels with LinearLayout.LayoutParams.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
