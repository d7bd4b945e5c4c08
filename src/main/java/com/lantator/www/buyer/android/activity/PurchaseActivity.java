/*
 * Hosts the cart page: onCreate forwards the intent's action and extras to showFragment, and
 * newFragmentByTag creates a CartFragment only for its simple class name.
 */
package com.lantator.www.buyer.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.fragment.CartFragment;

/**
 * 购物车页, started with the action CartFragment.
 */
public class PurchaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.common_activity);
        showFragment(getIntent().getAction(), getIntent().getExtras(), false);
    }

    @Override
    public Fragment newFragmentByTag(String tag) {
        // Null for any other tag or a missing action.
        Fragment fragment = null;
        if (CartFragment.class.getSimpleName().equals(tag)) {
            fragment = new CartFragment();
        }
        return fragment;
    }
}
