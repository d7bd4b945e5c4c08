/*
 * Hosts the address screens in the shared common_activity layout: onCreate hands the intent's
 * action to showFragment as the fragment tag, together with the extras, and newFragmentByTag turns
 * a tag equal to a fragment's simple class name into a new fragment.
 */
package com.lantator.www.buyer.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.fragment.AddressFragment;
import com.lantator.www.buyer.android.fragment.AddressListFragment;

/**
 * 收货地址相关的activity：地址列表和地址添加/编辑。
 */
public class AddressActivity extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.common_activity);
        showFragment(getIntent().getAction(), getIntent().getExtras(), false);
    }

    @Override public Fragment newFragmentByTag(String tag) {
        // Stays null for any tag that matches neither class name, including a missing action.
        Fragment fragment = null;
        if (AddressListFragment.class.getSimpleName().equals(tag)) {
            fragment = new AddressListFragment();
        }
        if (AddressFragment.class.getSimpleName().equals(tag)) {
            fragment = new AddressFragment();
        }
        return fragment;
    }
}
