/*
 * Hosts the search and community-selection fragments, chosen by the intent's action.
 * selectCommunity takes the chosen Community: when the intent has isAddressList it returns the
 * community as "locationInfo", otherwise ChangeCommunityUtils changes it and reports back through
 * ChangeHandler. The handler's message what is returned as "changeCommunityChoice". Both paths
 * finish through AppManager with result code 1.
 */
package com.lantator.www.buyer.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.bean.Community;
import com.lantator.www.buyer.android.fragment.LocationHistoryFragment;
import com.lantator.www.buyer.android.fragment.LocationNearbyFragment;
import com.lantator.www.buyer.android.fragment.SearchFragment;
import com.lantator.www.buyer.android.fragment.SearchLocationFragment;
import com.lantator.www.buyer.android.fragment.SearchLocationResultFragment;
import com.lantator.www.buyer.android.fragment.StoreSearchProductFragment;
import com.lantator.www.buyer.android.utils.ChangeCommunityUtils;
import com.lantator.www.library.android.common.AppManager;

import java.lang.ref.WeakReference;

/**
 * 搜索相关的activity：小区选择(搜索、历史、附近)和商品搜索。
 */
public class SearchActivity extends BaseActivity {

    /**
     * Created with the activity and passed to ChangeCommunityUtils, which reports the change
     * outcome back through it.
     */
    private ChangeHandler changeHandler = new ChangeHandler(this);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomContentView(R.layout.common_activity);
        showFragment(getIntent().getAction(), getIntent().getExtras(), false);
    }

    @Override public Fragment newFragmentByTag(String tag) {
        // The checks are independent, but the class names differ, so at most one matches; an
        // unknown tag gives null.
        Fragment fragment = null;
        if (SearchLocationFragment.class.getSimpleName().equals(tag)) {
            fragment = new SearchLocationFragment();
        }
        if (LocationHistoryFragment.class.getSimpleName().equals(tag)) {
            fragment = new LocationHistoryFragment();
        }
        if (SearchLocationResultFragment.class.getSimpleName().equals(tag)) {
            fragment = new SearchLocationResultFragment();
        }
        if (LocationNearbyFragment.class.getSimpleName().equals(tag)) {
            fragment = new LocationNearbyFragment();
        }
        if (SearchFragment.class.getSimpleName().equals(tag)) {
            fragment = new SearchFragment();
        }
        if (StoreSearchProductFragment.class.getSimpleName().equals(tag)) {
            fragment = new StoreSearchProductFragment();
        }
        return fragment;
    }

    /**
     * 选中小区：地址编辑页打开时(isAddressList)返回该小区，否则切换当前小区。
     * Either way the activity finishes with result code 1.
     */
    public void selectCommunity(Community community) {
        // The extra defaults to false, so only a caller that sets it gets the community back
        // without a change.
        if (getIntent().getBooleanExtra("isAddressList", false)) {
            Intent intent = new Intent();
            intent.putExtra("locationInfo", community);
            // The Community goes into the Intent as an extra, so its type must fit Intent extras.
            setResult(1, intent);
            AppManager.getAppManager().finishActivity(this);
        } else {
            // The activity stays open until ChangeHandler receives the result.
            ChangeCommunityUtils.changeCommunity(this, community, changeHandler);
        }
    }

    /**
     * Returns the community change outcome as "changeCommunityChoice" with result code 1, as
     * SearchLocationFragment does.
     */
    private void onChangeResult(int what) {
        // what is passed on unchanged; the caller reads it as "changeCommunityChoice".
        Intent intent = new Intent();
        intent.putExtra("changeCommunityChoice", what);
        setResult(1, intent);
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * 该handler处理切换小区的返回
     */
    private static class ChangeHandler extends Handler {
        /**
         * Weak, so a pending change result does not keep a closed activity alive.
         */
        WeakReference<SearchActivity> activityWeakReference;

        public ChangeHandler(SearchActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // A result that arrives after the activity is collected is dropped, and nothing is
            // returned.
            SearchActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.onChangeResult(msg.what);
            }
        }
    }
}
