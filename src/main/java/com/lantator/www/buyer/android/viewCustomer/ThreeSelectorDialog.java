package com.lantator.www.buyer.android.viewCustomer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lantator.www.buyer.android.R;

/**
 * 三项选择对话框: two choices and a cancel button. The first listener belongs to the first label,
 * the second listener to the second label; the callers dismiss the dialog themselves.
 */
public class ThreeSelectorDialog extends Dialog {

    private Button mFirstBtn;
    private Button mSecondBtn;

    public ThreeSelectorDialog(Context context, View.OnClickListener firstListener, View.OnClickListener secondListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.three_selector_dialog);
        mFirstBtn = (Button) findViewById(R.id.three_dialog_first_btn);
        mSecondBtn = (Button) findViewById(R.id.three_dialog_second_btn);
        Button cancelBtn = (Button) findViewById(R.id.three_dialog_cancel_btn);
        mFirstBtn.setOnClickListener(firstListener);
        mSecondBtn.setOnClickListener(secondListener);
        // 取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 设置两个选项的文字
     *
     * @param firstLabelRes  第一项文字资源
     * @param secondLabelRes 第二项文字资源
     */
    public void setData(int firstLabelRes, int secondLabelRes) {
        mFirstBtn.setText(firstLabelRes);
        mSecondBtn.setText(secondLabelRes);
    }
}
