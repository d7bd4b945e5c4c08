/*
 * Logs a user in with a phone number and a check code. Requesting the code, validating the phone
 * and finishing login are left to static helpers on LoginFragment, so this screen only collects
 * input and sends the checkCodeLogin request. The code button sends the trimmed phone with type 1.
 * Submit checks the phone, then checks for a non-empty code, before posting loginName and
 * checkCode.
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
 * 验证码登录: a code sent to the phone (type 1) logs in like the password does.
 */
public class CheckCodeLoginFragment extends BaseFragment {

    private View mBackView;
    private ClearableEditText mPhoneView;
    private ClearableEditText mCheckCodeView;
    private Button mCheckCodeBtn;
    private Button mSubmitBtn;

    /**
     * Built in initHttpBack, before initListener wires the submit button that uses it.
     */
    private HttpBack<User> mLoginHttpBack;

    @Override
    public int setLayoutId() {
        return R.layout.check_code_login_fragment;
    }

    @Override
    public void initView(View curView) {
        mBackView = curView.findViewById(R.id.back_view);
        TextView titleView = (TextView) curView.findViewById(R.id.title_view);
        titleView.setText(getText(R.string.account_check_code_login));
        mPhoneView = (ClearableEditText) curView.findViewById(R.id.et_login_phone);
        mCheckCodeView = (ClearableEditText) curView.findViewById(R.id.et_check_code);
        mCheckCodeBtn = (Button) curView.findViewById(R.id.btn_get_check_code);
        mSubmitBtn = (Button) curView.findViewById(R.id.btn_submit);
    }

    @Override
    public void initHttpBack() {
        mLoginHttpBack = new HttpBack<User>() {
            @Override
            public void onSuccess(User user) {
                // Success is handed to LoginFragment.loginSuccess with the host activity and the
                // returned user.
                LoginFragment.loginSuccess(getActivity(), user);
            }
        };
    }

    @Override
    public void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getBaseActivity casts the host, so this screen must sit in a BaseActivity.
                getBaseActivity().onBackPressed();
            }
        });
        mCheckCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a LoginActivity for this cast. The phone goes to the helper
                // unchecked, and the button is passed along so the helper can act on it.
                LoginFragment.getCheckCode((LoginActivity) getActivity(), mCheckCodeBtn,
                        mPhoneView.getText().toString().trim(), 1);
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = mPhoneView.getText().toString().trim();
                String checkCodeStr = mCheckCodeView.getText().toString().trim();
                // A false result from checkPhone stops the submit before the code is looked at.
                if (!LoginFragment.checkPhone(getActivity(), phoneStr)) {
                    return;
                }
                // Only emptiness is checked here; the length and format of the code are not.
                if (TextUtils.isEmpty(checkCodeStr)) {
                    ToastUtils.show(getActivity(), R.string.account_please_input_check_code);
                    return;
                }
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("loginName", phoneStr);
                paramMap.put("checkCode", checkCodeStr);
                RetrofitUtils.getInstance(true).checkCodeLogin(ParamUtils.getParam(paramMap), mLoginHttpBack);
                // The keyboard closes right after the request is sent, without waiting for the
                // reply.
                KeyboardUtils.close(getActivity());
            }
        });
    }
}
