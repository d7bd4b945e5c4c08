/*
 * Untitled dialog with a message and two buttons. Cancel dismisses the dialog; confirm runs only
 * the caller's listener, which must dismiss the dialog itself if needed. setData fills in the
 * texts after construction.
 */
package com.lantator.www.library.android.viewCustomer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantator.www.library.android.R;

/**
 * 通用确认对话框: a message with cancel (closes) and confirm (the caller's listener) buttons.
 */
public class CommonDialog extends Dialog {

    private TextView contentView;
    private TextView confirmButton;

    public CommonDialog(Context context, View.OnClickListener confirmListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog_layout);
        contentView = (TextView) findViewById(R.id.content_view);
        confirmButton = (TextView) findViewById(R.id.confirm_button);
        // The caller's listener is attached as given; a null listener leaves the confirm button
        // doing nothing.
        confirmButton.setOnClickListener(confirmListener);
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 设置提示内容和确认按钮文字
     */
    public void setData(String content, String confirmText) {
        // Until setData runs, both views keep whatever text the layout defines.
        contentView.setText(content);
        confirmButton.setText(confirmText);
    }
}
