/*
 * A centred, clickable LinearLayout that holds one 15sp TextView; setText and setTextColor pass
 * straight through to that inner view, so callers style the label without reaching the child.
 */
package com.lantator.www.library.android.viewCustomer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏右侧按钮: a clickable box holding the button's text.
 */
public class ImgTxtButton extends LinearLayout {

    private TextView textView;

    public ImgTxtButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Makes the box itself take taps, so a click listener set on it fires across its whole
        // area and not just over the text.
        setClickable(true);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
