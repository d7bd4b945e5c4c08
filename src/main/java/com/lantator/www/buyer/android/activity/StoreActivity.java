/*
 * Builds the fragment's arguments itself instead of forwarding the intent extras, then shows
 * StoreSearchProductFragment under its class-name tag.
 */
package com.lantator.www.buyer.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.fragment.StoreSearchProductFragment;

/**
 * 店铺商品页: StoreSearchProductFragment for the int extra "storeId", with no keyword (all products).
 */
public class StoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.common_activity);
        Bundle bundle = new Bundle();
        // A missing extra gives store id 0.
        bundle.putInt("storeId", getIntent().getIntExtra("storeId", 0));
        // 空关键字: 全部商品
        bundle.putString("searchKeyword", "");
        showFragment(StoreSearchProductFragment.class.getSimpleName(), bundle, false);
    }

    @Override
    public Fragment newFragmentByTag(String tag) {
        // Only StoreSearchProductFragment's simple class name yields a fragment, matching the tag
        // used in onCreate.
        Fragment fragment = null;
        if (StoreSearchProductFragment.class.getSimpleName().equals(tag)) {
            fragment = new StoreSearchProductFragment();
        }
        return fragment;
    }
}
