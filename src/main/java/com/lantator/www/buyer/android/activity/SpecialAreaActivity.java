/*
 * Always shows SpecialAreaFragment, whatever the intent's action. Back presses go to the
 * BackHandledFragment last passed to setSelectedFragment, and the activity handles back itself
 * only when none is set or that fragment returns false.
 */
package com.lantator.www.buyer.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.fragment.SpecialAreaFragment;
import com.lantator.www.buyer.android.viewCustomer.BackHandledFragment;
import com.lantator.www.buyer.android.viewCustomer.BackHandledInterface;

/**
 * 专区JS页面: shows SpecialAreaFragment with the intent's extras ("type_agreement"); back walks
 * the page's history first.
 */
public class SpecialAreaActivity extends BaseActivity implements BackHandledInterface {

    /**
     * Null until setSelectedFragment is called; back then behaves as usual.
     */
    private BackHandledFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.common_activity);
        // The tag is fixed here rather than read from the action, so subclasses such as
        // ZoneJSActivity get the same page.
        showFragment(SpecialAreaFragment.class.getSimpleName(), getIntent().getExtras(), false);
    }

    @Override
    public Fragment newFragmentByTag(String tag) {
        if (SpecialAreaFragment.class.getSimpleName().equals(tag)) {
            return new SpecialAreaFragment();
        }
        return null;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // A later call replaces the earlier fragment; only one receives back presses.
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // A true return means the fragment used the press, so the activity stays.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
