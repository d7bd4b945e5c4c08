/*
 * A vertical picker that draws the adapter's items as text around a highlighted middle band, the
 * current item in black and the others in grey. currentItem and scrollingOffset together fix where
 * the text is drawn: dragging adds to the offset, and once it passes half an item height
 * setCurrentItem moves the index and the offset drops by the same amount, so the text stays under
 * the finger. Changing listeners hear index changes; scrolling listeners hear when a drag starts
 * and ends. Nothing is drawn or dragged until setAdapter is called.
 */
package com.lantator.www.library.android.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮控件: shows the adapter's current item in the middle with its neighbours above and below;
 * dragging moves the items, one item per item height dragged.
 */
public class WheelView extends View {

    /** 可见条目数 */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private int itemHeight;
    private float scrollingOffset; // 当前拖动偏移(px)
    private float lastTouchY;
    /**
     * True from the first ACTION_MOVE of a drag until its ACTION_UP or ACTION_CANCEL, so each drag
     * reports started and finished once.
     */
    private boolean isScrollingPerformed;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Each row is twice the text size tall; measuring, drawing and dragging all step by this
        // height.
        itemHeight = (int) (textPaint.getTextSize() * 2);
        centerPaint.setColor(0x220000FF);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A new adapter starts with no leftover drag offset.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前条目 (kept within the adapter's items); a change is reported to the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamped to 0..count-1, so with 10 items index 12 becomes 9 and -3 becomes 0; an
        // unchanged index fires no listeners and no redraw.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // Width is the longest item counted in widths of the "0" glyph, plus one item height of
        // spare room and the padding; with no adapter it allows one glyph.
        int width = (int) (Math.max(maxLength, 1) * textPaint.measureText("0")) + itemHeight
                + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, centerPaint);
        if (adapter == null) {
            return;
        }
        // Half the sum of the negative ascent and the descent is the baseline shift that centres
        // each line of text on its row.
        float textOffset = (textPaint.ascent() + textPaint.descent()) / 2;
        // One item beyond the visible ones on each side (i from -3 to 3 with five visible) is
        // drawn, so a row sliding in during a drag is already there.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            float y = centerY + i * itemHeight + scrollingOffset - textOffset;
            canvas.drawText(text, getWidth() / 2f, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollingPerformed) {
                    isScrollingPerformed = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollingOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Dragging down brings earlier items to the middle, dragging up later ones.
                int old = currentItem;
                // With itemHeight 60 and currentItem 5, an offset of +35 rounds to 1, so the index
                // becomes 4 and the next line sets the offset to 35 - 60 = -25, leaving the text
                // where it was; an offset of +25 rounds to 0 and changes nothing.
                setCurrentItem(currentItem - Math.round(scrollingOffset / itemHeight));
                scrollingOffset += (currentItem - old) * itemHeight;
                // At the first item a downward pull, and at the last item an upward one, has
                // nothing more to show, so the offset is dropped rather than dragging past the
                // ends.
                if ((currentItem == 0 && scrollingOffset > 0)
                        || (currentItem == adapter.getItemsCount() - 1 && scrollingOffset < 0)) {
                    scrollingOffset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the wheel snaps to currentItem with no leftover offset; no fling or
                // settling animation follows.
                scrollingOffset = 0;
                invalidate();
                if (isScrollingPerformed) {
                    isScrollingPerformed = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }
}
