/*
 * Second step of password recovery. It takes the phone and the checked code from the arguments and
 * validates the two password fields with LoginFragment.checkNewPwd. It sends all three to
 * resetPassword. On success it shows a toast, pops the whole back stack and shows LoginFragment.
 */
package com.lantator.www.buyer.android.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseActivity;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.BaseModel;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.KeyboardUtils;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.viewCustomer.ClearableEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码第二步: sets the new password for the checked phone and code (arguments "loginName",
 * "checkCode"), then goes back to the login page.
 */
public class FindPwdResetFragment extends BaseFragment {

    private View mBackView;
    private ClearableEditText mPwdView;
    private ClearableEditText mSurePwdView;
    private Button mSubmitBtn;
    /**
     * Both come from the Bundle that FindPwdCheckFragment builds. Without arguments they stay null
     * and are sent as null.
     */
    private String mLoginName;
    private String mCheckCode;

    private HttpBack<BaseModel> mResetHttpBack;

    @Override
    public void initBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLoginName = bundle.getString("loginName");
            mCheckCode = bundle.getString("checkCode");
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.find_pwd_reset_fragment;
    }

    @Override
    public void initView(View curView) {
        mBackView = curView.findViewById(R.id.back_view);
        TextView titleView = (TextView) curView.findViewById(R.id.title_view);
        titleView.setText(getText(R.string.account_reset_pwd));
        mPwdView = (ClearableEditText) curView.findViewById(R.id.et_new_pwd);
        mSurePwdView = (ClearableEditText) curView.findViewById(R.id.et_sure_pwd);
        mSubmitBtn = (Button) curView.findViewById(R.id.btn_submit);
    }

    @Override
    public void initHttpBack() {
        mResetHttpBack = new HttpBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                // The activity is read before the back stack is popped. After the pop this
                // fragment may no longer be attached, and the toast and showFragment still need
                // the activity.
                BaseActivity activity = getBaseActivity();
                ToastUtils.show(activity, R.string.account_reset_pwd_success);
                // The find-password pages leave the back stack, so the login page shows again.
                getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Called with the flag false, whereas FindPwdCheckFragment opens this page with
                // true.
                activity.showFragment(LoginFragment.class.getSimpleName(), null, false);
            }
        };
    }

    @Override
    public void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().onBackPressed();
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passwords are trimmed, so leading and trailing spaces are neither checked nor
                // sent.
                String pwdStr = mPwdView.getText().toString().trim();
                String surePwdStr = mSurePwdView.getText().toString().trim();
                // If checkNewPwd returns false the submit stops and no request is sent.
                if (!LoginFragment.checkNewPwd(getActivity(), pwdStr, surePwdStr)) {
                    return;
                }
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("loginName", mLoginName);
                paramMap.put("checkCode", mCheckCode);
                paramMap.put("password", pwdStr);
                // The checked code is sent again with the new password, so the server can match it
                // to the phone from the first step.
                RetrofitUtils.getInstance(true).resetPassword(ParamUtils.getParam(paramMap), mResetHttpBack);
                KeyboardUtils.close(getActivity());
            }
        });
    }
}
