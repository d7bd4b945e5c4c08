/*
 * Draws a horizontal line below every RecyclerView item. getItemOffsets reserves size pixels under
 * each child, and onDraw paints a rectangle of that height into the gap, across the parent's
 * padded width minus the margins. The Builder resolves colour and margin resources through its
 * context; build copies the values into a decoration whose fields are final. Unset values default
 * to 1px, light grey and no margins.
 */
package com.lantator.www.library.android.viewCustomer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView的横向分割线: a line of the given size and colour under each item, inset by the
 * left and right margins.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int size;
    private final int marginLeft;
    private final int marginRight;
    private final Paint paint = new Paint();

    private HorizontalDividerItemDecoration(Builder builder) {
        size = builder.size;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
        paint.setColor(builder.color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the gap, including the last, so a line also shows after the final item.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Worked example: parent width 1080, no padding and margins of 32 each give a line from x
        // 32 to x 1048.
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the translation keeps the line under its item while item animations move it;
            // bottomMargin puts it below the item's margin.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + size, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int size = 1;
        private int color = Color.LTGRAY;
        private int marginLeft;
        private int marginRight;

        public Builder(Context context) {
            this.context = context;
        }

        /** 线高(px) */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder colorResId(int colorResId) {
            // The colour is resolved right away, so later theme changes do not affect this
            // decoration.
            this.color = ContextCompat.getColor(context, colorResId);
            return this;
        }

        public Builder marginResId(int leftMarginResId, int rightMarginResId) {
            // getDimensionPixelSize rounds each margin to whole pixels, at least 1 when the
            // dimension is nonzero.
            this.marginLeft = context.getResources().getDimensionPixelSize(leftMarginResId);
            this.marginRight = context.getResources().getDimensionPixelSize(rightMarginResId);
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
