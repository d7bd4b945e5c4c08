/*
 * Activity that shows the fragment named by the intent action in the common layout, and owns a
 * 60-second timer ticking once a second that relabels the get-code button inside
 * FindPwdCheckFragment's view.
 */
package com.lantator.www.buyer.android.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.fragment.FindPwdCheckFragment;

public class FindPwdActivity extends BaseActivity{
    private CountDownTimer mCountDownTimer;
    private Button mCheckCodeBtn;
    private Fragment fragment;

    public FindPwdActivity() {
        mCountDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override public void onTick(long millisUntilFinished) {


                // The fragment is found by its simple class name on every tick, so it must be
                // added under that tag and have a view, or the next line throws.
                fragment= getSupportFragmentManager().findFragmentByTag(FindPwdCheckFragment.class.getSimpleName());


                mCheckCodeBtn = (Button) fragment.getView()
                    .findViewById(R.id.find_pwd_get_checkcode);
                // The shown seconds include 15 extra: with 45,000 ms left, (45000 + 15000) / 1000
                // gives "(60)" before the text.
                mCheckCodeBtn.setText("(" + ((millisUntilFinished + 15 * 1000) / 1000) + ")"
                    +
                    getText(R.string.login_again_get_check_code).toString());

            }


            @Override public void onFinish() {
                // Uses the button found by the latest tick.
                mCheckCodeBtn.setText(getText(R.string.login_again_get_check_code).toString());

            }
        };
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.common_activity);
        showFragment(getIntent().getAction(), getIntent().getExtras(), false);
    }

    /**
     * Returns null for every tag.
     */
    @Override public Fragment newFragmentByTag(String tag) {

        return null;
    }
}
