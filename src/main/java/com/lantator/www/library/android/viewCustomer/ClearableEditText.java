/*
 * An EditText that shows a clear icon in the right compound-drawable slot only while it has focus
 * and text. Text and focus callbacks both recompute the icon, and a release over the icon strip at
 * the right edge empties the field. The left, top and bottom drawables are carried over unchanged.
 */
package com.lantator.www.library.android.viewCustomer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lantator.www.library.android.R;

/**
 * 带清除按钮的输入框: the clear icon shows on the right while the field has focus and text;
 * tapping it empties the field.
 */
public class ClearableEditText extends EditText {

    private Drawable clearDrawable;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // setCompoundDrawables uses bounds as given, so without these intrinsic bounds the icon
        // would draw at zero size.
        clearDrawable = getResources().getDrawable(R.mipmap.edittext_clear_normal);
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (clearDrawable == null) {
            return; // still inside the super constructor
        }
        boolean visible = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot. Drawables are reset only when visibility actually changes,
        // not on every keystroke.
        if ((drawables[2] == clearDrawable) != visible) {
            setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test uses x only, so a release anywhere in that strip clears the field: with
        // width 600, paddingRight 20 and a 48px icon, any x of 532 or more.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearDrawable
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
            // setText("") fires onTextChanged, which removes the icon again.
            setText("");
            // Returning without calling super keeps this release out of EditText's own touch
            // handling.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
