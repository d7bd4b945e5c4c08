/*
 * Registers a new account from a phone number, a verification code and a password entered twice,
 * then logs the new user in. The code button calls LoginFragment.getCheckCode with type 2 and this
 * button, so the countdown shows here. The submit button checks the phone, that a code was entered
 * and the two passwords, in that order, and stops at the first failure. A registration reply is
 * handled exactly like a login, through LoginFragment.loginSuccess, which saves the user, syncs
 * the cart and finishes the activity.
 */
package com.lantator.www.buyer.android.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.LoginActivity;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.User;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.KeyboardUtils;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.viewCustomer.ClearableEditText;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号注册: a code sent to the phone (type 2) and a password; the new user is logged in.
 */
public class RegisterMobileFragment extends BaseFragment {

    private View mBackView;
    private ClearableEditText mPhoneView;
    private ClearableEditText mCheckCodeView;
    private ClearableEditText mPwdView;
    private ClearableEditText mSurePwdView;
    private Button mCheckCodeBtn;
    private Button mSubmitBtn;

    private HttpBack<User> mRegisterHttpBack;

    @Override
    public int setLayoutId() {
        return R.layout.register_mobile_fragment;
    }

    @Override
    public void initView(View curView) {
        mBackView = curView.findViewById(R.id.back_view);
        TextView titleView = (TextView) curView.findViewById(R.id.title_view);
        titleView.setText(getText(R.string.account_register));
        mPhoneView = (ClearableEditText) curView.findViewById(R.id.et_login_phone);
        mCheckCodeView = (ClearableEditText) curView.findViewById(R.id.et_check_code);
        mPwdView = (ClearableEditText) curView.findViewById(R.id.et_new_pwd);
        mSurePwdView = (ClearableEditText) curView.findViewById(R.id.et_sure_pwd);
        mCheckCodeBtn = (Button) curView.findViewById(R.id.btn_get_check_code);
        mSubmitBtn = (Button) curView.findViewById(R.id.btn_submit);
    }

    @Override
    public void initHttpBack() {
        mRegisterHttpBack = new HttpBack<User>() {
            @Override
            public void onSuccess(User user) {
                // The registration reply is a User, so it goes through the same finish path as a
                // password login.
                LoginFragment.loginSuccess(getActivity(), user);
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
        mCheckCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be a LoginActivity, which runs the countdown; the
                // phone is trimmed before it is checked.
                LoginFragment.getCheckCode((LoginActivity) getActivity(), mCheckCodeBtn,
                        mPhoneView.getText().toString().trim(), 2);
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = mPhoneView.getText().toString().trim();
                String checkCodeStr = mCheckCodeView.getText().toString().trim();
                String pwdStr = mPwdView.getText().toString().trim();
                String surePwdStr = mSurePwdView.getText().toString().trim();
                // Checks run in field order, so only the first problem is toasted; for example, a
                // missing code is reported before any password error.
                if (!LoginFragment.checkPhone(getActivity(), phoneStr)) {
                    return;
                }
                if (TextUtils.isEmpty(checkCodeStr)) {
                    ToastUtils.show(getActivity(), R.string.account_please_input_check_code);
                    return;
                }
                // checkNewPwd shows its own toast on failure, so this only returns.
                if (!LoginFragment.checkNewPwd(getActivity(), pwdStr, surePwdStr)) {
                    return;
                }
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("loginName", phoneStr);
                paramMap.put("checkCode", checkCodeStr);
                // Only the first password is sent, since the confirmation has already been checked
                // equal to it.
                paramMap.put("password", pwdStr);
                RetrofitUtils.getInstance(true).register(ParamUtils.getParam(paramMap), mRegisterHttpBack);
                KeyboardUtils.close(getActivity());
            }
        });
    }
}
