/*
 * Single-fragment host: onCreate passes the intent's action to showFragment as the tag, and
 * newFragmentByTag builds the fragment that belongs to that tag.
 */
package com.lantator.www.buyer.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.fragment.PaySuccessFragment;

/**
 * 结算中心: shows the fragment named by the intent action (PaySuccessFragment), with the intent
 * extras as its arguments.
 */
public class CalcCenterActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.common_activity);
        showFragment(getIntent().getAction(), getIntent().getExtras(), false);
    }

    @Override public Fragment newFragmentByTag(String tag) {
        // Only PaySuccessFragment's simple class name yields a fragment; any other tag, or a null
        // action, returns null.
        Fragment fragment = null;
        if (PaySuccessFragment.class.getSimpleName().equals(tag)) {
            fragment = new PaySuccessFragment();
        }
        return fragment;
    }
}
