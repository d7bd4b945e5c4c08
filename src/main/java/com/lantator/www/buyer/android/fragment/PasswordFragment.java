/*
 * Changes the logged-in user's password. Three fields are checked locally, then the old and new
 * password are sent. On success the stored login info is cleared and the login screen is shown, so
 * the user has to sign in again.
 */
package com.lantator.www.buyer.android.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.BaseModel;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.CheckUtils;
import com.lantator.www.library.android.common.KeyboardUtils;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.viewCustomer.ClearableEditText;

import java.util.HashMap;
import java.util.Map;

public class PasswordFragment extends BaseFragment {

    private View mBackView;
    private TextView mTitleTV;
    private Button mSubmitBtn;
    private ClearableEditText mPrimaryPwd;
    private ClearableEditText mNewPwd;
    private ClearableEditText mSurePwd;

    private HttpBack<BaseModel> mUpdatePwdHttpBack;

    @Override
    public int setLayoutId() {
        return R.layout.password_fragment;
    }

    @Override
    public void initView(View curView) {
        mBackView = curView.findViewById(R.id.back_view);
        mTitleTV = (TextView) curView.findViewById(R.id.title_view);
        mTitleTV.setText(getText(R.string.login_update_pwd));
        mSubmitBtn = (Button) curView.findViewById(R.id.btn_submit);
        mPrimaryPwd = (ClearableEditText) curView.findViewById(R.id.et_primary_pwd);
        mNewPwd = (ClearableEditText) curView.findViewById(R.id.et_new_pwd);
        mSurePwd = (ClearableEditText) curView.findViewById(R.id.et_sure_pwd);
    }

    @Override
    public void initHttpBack() {
        mUpdatePwdHttpBack = new HttpBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                // The login info is cleared before the login screen is shown, so the old session
                // is gone by the time it appears.
                UserUtils.clearLoginInfo();
                getBaseActivity().showFragment(LoginFragment.class.getSimpleName(), null, false);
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
                // Trimming means leading and trailing spaces are not part of the password, and a
                // field holding only spaces counts as empty.
                String primaryPwdStr = mPrimaryPwd.getText().toString().trim();
                String newPwdStr = mNewPwd.getText().toString().trim();
                String surePwdStr = mSurePwd.getText().toString().trim();
                // The checks run in order and each failure shows one toast and returns, so the
                // user sees only the first problem.
                if (TextUtils.isEmpty(primaryPwdStr)) {
                    ToastUtils.show(getActivity(), R.string.login_please_input_primary_pwd);
                    return;
                }
                if (TextUtils.isEmpty(newPwdStr)) {
                    ToastUtils.show(getActivity(), R.string.login_please_input_new_pwd);
                    return;
                }
                if (TextUtils.isEmpty(surePwdStr)) {
                    ToastUtils.show(getActivity(), R.string.login_please_again_input_pwd);
                    return;
                }
                // All three values, including the old password, must pass CheckUtils.checkPwd; one
                // shared message is shown whichever field fails.
                if (!(CheckUtils.checkPwd(primaryPwdStr) && CheckUtils.checkPwd(newPwdStr) && CheckUtils.checkPwd(surePwdStr))) {
                    ToastUtils.show(getActivity(), R.string.login_pwd_under_6);
                    return;
                }
                // The match is checked only after all three values pass the format check.
                if (!newPwdStr.equals(surePwdStr)) {
                    ToastUtils.show(getActivity(), R.string.login_pwd_not_same);
                    return;
                }

                // The confirmation value is not sent; it only serves the equality check above.
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("oldPassword", primaryPwdStr);
                paramMap.put("password", newPwdStr);
                RetrofitUtils.getInstance(true).modifyPassword(ParamUtils.getParam(paramMap), mUpdatePwdHttpBack);
                // The keyboard closes right after the request is sent; the result is handled later
                // in mUpdatePwdHttpBack.
                KeyboardUtils.close(getActivity());
            }
        });
    }
}
