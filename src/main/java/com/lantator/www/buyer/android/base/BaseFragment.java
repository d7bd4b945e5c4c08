/*
 * Base class for the app's fragments that splits onCreateView into fixed hooks. Subclasses must
 * give a layout id and find their views. They may override the other hooks, which do nothing by
 * default.
 */
package com.lantator.www.buyer.android.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 功能描述: 碎片基类
 * onCreateView runs initBundle, inflates setLayoutId, then initView, initHttpBack, initData and
 * initListener; initRequest is left to the subclasses.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initBundle();
        View root = inflater.inflate(setLayoutId(), container, false);
        initView(root);
        // Callbacks are built before initData, so a subclass that starts a request from initData
        // already has them.
        initHttpBack();
        initData();
        initListener();
        return root;
    }

    public abstract int setLayoutId();

    public abstract void initView(View root);

    public void initBundle() {
    }

    public void initHttpBack() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    public void initRequest() {
    }

    public BaseActivity getBaseActivity() {
        // Casts the host activity; this fails if the host is not a BaseActivity and returns null
        // when the fragment is detached.
        return (BaseActivity) getActivity();
    }
}
