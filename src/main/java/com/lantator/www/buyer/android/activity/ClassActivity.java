/*
 * Hosts the category page: onCreate uses the common layout and forwards the intent's action and
 * extras to showFragment, and newFragmentByTag creates a ClassFragment for its simple class name.
 */
package com.lantator.www.buyer.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.fragment.ClassFragment;

/**
 * 分类商品页, started with the action ClassFragment and the extra "classCode".
 */
public class ClassActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.common_activity);
        showFragment(getIntent().getAction(), getIntent().getExtras(), false);
    }

    @Override
    public Fragment newFragmentByTag(String tag) {
        // Null for any other tag, so a start without the ClassFragment action gets no fragment
        // from here.
        Fragment fragment = null;
        if (ClassFragment.class.getSimpleName().equals(tag)) {
            fragment = new ClassFragment();
        }
        return fragment;
    }
}
