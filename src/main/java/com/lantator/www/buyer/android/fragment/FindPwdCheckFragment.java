/*
 * First step of password recovery. It asks LoginFragment to send a code to the entered phone with
 * type 3, then checks that the phone is valid and the code is not empty. It sends the pair to
 * checkFindPwdCode. On success the phone and code saved at submit time go in a Bundle to
 * FindPwdResetFragment. Failures are left to HttpBack's default handling.
 */
package com.lantator.www.buyer.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.LoginActivity;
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
 * 找回密码第一步: the phone and a code sent to it (type 3) are checked by the server, then
 * FindPwdResetFragment gets both to set the new password.
 */
public class FindPwdCheckFragment extends BaseFragment {

    private View mBackView;
    private ClearableEditText mPhoneView;
    private ClearableEditText mCheckCodeView;
    private Button mCheckCodeBtn;
    private Button mSubmitBtn;
    /**
     * Set only on submit and read in the success callback. The values passed on are therefore the
     * ones that were sent, even if the fields are edited while the request is in flight.
     */
    private String mLoginName;
    private String mCheckCode;

    private HttpBack<BaseModel> mCheckHttpBack;

    @Override
    public int setLayoutId() {
        return R.layout.find_pwd_check_fragment;
    }

    @Override
    public void initView(View curView) {
        mBackView = curView.findViewById(R.id.back_view);
        TextView titleView = (TextView) curView.findViewById(R.id.title_view);
        titleView.setText(getText(R.string.account_find_pwd));
        mPhoneView = (ClearableEditText) curView.findViewById(R.id.et_login_phone);
        mCheckCodeView = (ClearableEditText) curView.findViewById(R.id.et_check_code);
        mCheckCodeBtn = (Button) curView.findViewById(R.id.find_pwd_get_checkcode);
        mSubmitBtn = (Button) curView.findViewById(R.id.btn_submit);
    }

    @Override
    public void initHttpBack() {
        mCheckHttpBack = new HttpBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                // The keys "loginName" and "checkCode" must match what FindPwdResetFragment reads
                // in initBundle.
                Bundle bundle = new Bundle();
                bundle.putString("loginName", mLoginName);
                bundle.putString("checkCode", mCheckCode);
                getBaseActivity().showFragment(FindPwdResetFragment.class.getSimpleName(), bundle, true);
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
                // The host activity is cast to LoginActivity, so this page must be shown inside
                // one. The phone is trimmed before it is passed on. The type value 3 is what
                // separates this code request from other uses of getCheckCode.
                LoginFragment.getCheckCode((LoginActivity) getActivity(), mCheckCodeBtn,
                        mPhoneView.getText().toString().trim(), 3);
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = mPhoneView.getText().toString().trim();
                String checkCodeStr = mCheckCodeView.getText().toString().trim();
                // If checkPhone returns false the submit stops here, and no code check or request
                // takes place.
                if (!LoginFragment.checkPhone(getActivity(), phoneStr)) {
                    return;
                }
                // An empty or all-space code stops the submit with a prompt.
                if (TextUtils.isEmpty(checkCodeStr)) {
                    ToastUtils.show(getActivity(), R.string.account_please_input_check_code);
                    return;
                }
                // Kept for the reset page: the server checks the same pair again there.
                mLoginName = phoneStr;
                mCheckCode = checkCodeStr;
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("loginName", phoneStr);
                paramMap.put("checkCode", checkCodeStr);
                RetrofitUtils.getInstance(true).checkFindPwdCode(ParamUtils.getParam(paramMap), mCheckHttpBack);
                // The keyboard closes as soon as the request is sent, without waiting for the
                // answer.
                KeyboardUtils.close(getActivity());
            }
        });
    }
}
