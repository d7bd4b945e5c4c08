/*
 * Logs in with phone number and password. It also holds the static steps that
 * RegisterMobileFragment and the other account pages reuse: phone and new-password checks that
 * toast the first failure, a verification-code request with a countdown on its button, and the
 * finish of a successful login. A login reply goes to loginSuccess, which saves the user and sends
 * the local cart to the server unless CartUtils says that was already done. Only then does
 * finishLogin set RESULT_OK and close the activity. finishLogin runs on sync success, failure and
 * timeout alike, so a failed cart upload never holds up the login.
 */
package com.lantator.www.buyer.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantator.www.buyer.android.R;
import com.lantator.www.buyer.android.activity.LoginActivity;
import com.lantator.www.buyer.android.base.BaseFragment;
import com.lantator.www.buyer.android.bean.CaptchaTime;
import com.lantator.www.buyer.android.bean.SaleProduct;
import com.lantator.www.buyer.android.bean.User;
import com.lantator.www.buyer.android.utils.CartUtils;
import com.lantator.www.buyer.android.utils.CommunityUtils;
import com.lantator.www.buyer.android.utils.UserUtils;
import com.lantator.www.buyer.android.utils.http.HttpBack;
import com.lantator.www.buyer.android.utils.http.ParamUtils;
import com.lantator.www.buyer.android.utils.http.RetrofitUtils;
import com.lantator.www.library.android.common.CheckUtils;
import com.lantator.www.library.android.common.KeyboardUtils;
import com.lantator.www.library.android.common.ToastUtils;
import com.lantator.www.library.android.viewCustomer.ClearableEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 密码登录. On success the login is kept, the local cart is sent to the server once, and the
 * activity finishes with RESULT_OK. Also holds the steps the other account pages share.
 */
public class LoginFragment extends BaseFragment {

    private View mBackView;
    private ClearableEditText mPhoneView;
    private ClearableEditText mPwdView;
    private Button mSubmitBtn;
    private TextView mCheckCodeLoginView;
    private TextView mRegisterView;
    private TextView mForgetPwdView;

    private HttpBack<User> mLoginHttpBack;

    @Override
    public int setLayoutId() {
        return R.layout.login_fragment;
    }

    @Override
    public void initView(View curView) {
        mBackView = curView.findViewById(R.id.back_view);
        TextView titleView = (TextView) curView.findViewById(R.id.title_view);
        titleView.setText(getText(R.string.account_login));
        mPhoneView = (ClearableEditText) curView.findViewById(R.id.et_login_phone);
        mPwdView = (ClearableEditText) curView.findViewById(R.id.et_login_pwd);
        mSubmitBtn = (Button) curView.findViewById(R.id.btn_submit);
        mCheckCodeLoginView = (TextView) curView.findViewById(R.id.tv_check_code_login);
        mRegisterView = (TextView) curView.findViewById(R.id.tv_register);
        mForgetPwdView = (TextView) curView.findViewById(R.id.tv_forget_pwd);
    }

    @Override
    public void initHttpBack() {
        // Created once here and passed to every login request, so all submits share this one
        // callback.
        mLoginHttpBack = new HttpBack<User>() {
            @Override
            public void onSuccess(User user) {
                loginSuccess(getActivity(), user);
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
        // The three links open the code-login, registration and password-recovery pages by their
        // class simple names, with no arguments.
        mCheckCodeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().showFragment(CheckCodeLoginFragment.class.getSimpleName(), null, true);
            }
        });
        mRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().showFragment(RegisterMobileFragment.class.getSimpleName(), null, true);
            }
        });
        mForgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().showFragment(FindPwdCheckFragment.class.getSimpleName(), null, true);
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so surrounding spaces are not sent and a password of
                // only spaces counts as empty.
                String phoneStr = mPhoneView.getText().toString().trim();
                String pwdStr = mPwdView.getText().toString().trim();
                // Checks stop at the first failure, so only one toast appears per tap.
                if (!checkPhone(getActivity(), phoneStr)) {
                    return;
                }
                if (TextUtils.isEmpty(pwdStr)) {
                    ToastUtils.show(getActivity(), R.string.account_please_input_pwd);
                    return;
                }
                // A password that fails CheckUtils.checkPwd gets the under-six message.
                if (!CheckUtils.checkPwd(pwdStr)) {
                    ToastUtils.show(getActivity(), R.string.login_pwd_under_6);
                    return;
                }
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("loginName", phoneStr);
                paramMap.put("password", pwdStr);
                // The request goes out before the keyboard is closed; the result arrives later
                // through mLoginHttpBack.
                RetrofitUtils.getInstance(true).login(ParamUtils.getParam(paramMap), mLoginHttpBack);
                KeyboardUtils.close(getActivity());
            }
        });
    }

    /**
     * 手机号校验: not empty and a mobile number; toasts the first failure.
     */
    static boolean checkPhone(Context context, String phone) {
        // Emptiness is checked first so an empty field gets its own prompt instead of the format
        // error.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(context, R.string.account_please_input_phone);
            return false;
        }
        if (!CheckUtils.isMobileNO(phone)) {
            ToastUtils.show(context, R.string.account_phone_error);
            return false;
        }
        return true;
    }

    /**
     * 新密码校验: both entered, 6-20 characters, the same; toasts the first failure.
     */
    static boolean checkNewPwd(Context context, String pwdStr, String surePwdStr) {
        // The order decides which single toast appears: missing password, missing confirmation,
        // length, then mismatch. For example, if checkPwd rejects "abc", then "abc" twice stops at
        // the length check and never reaches the equality test.
        if (TextUtils.isEmpty(pwdStr)) {
            ToastUtils.show(context, R.string.account_please_input_pwd);
            return false;
        }
        if (TextUtils.isEmpty(surePwdStr)) {
            ToastUtils.show(context, R.string.login_please_again_input_pwd);
            return false;
        }
        // Both entries must pass checkPwd on their own before they are compared.
        if (!(CheckUtils.checkPwd(pwdStr) && CheckUtils.checkPwd(surePwdStr))) {
            ToastUtils.show(context, R.string.login_pwd_under_6);
            return false;
        }
        if (!pwdStr.equals(surePwdStr)) {
            ToastUtils.show(context, R.string.login_pwd_not_same);
            return false;
        }
        return true;
    }

    /**
     * 获取验证码 (type 1 login, 2 register, 3 find password); the countdown then runs on the button.
     */
    static void getCheckCode(final LoginActivity activity, final Button codeBtn, String phone, int type) {
        // An invalid phone stops here with a toast, so no code request is sent.
        if (!checkPhone(activity, phone)) {
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("loginName", phone);
        // The type selects which flow the code is for; registration passes 2.
        paramMap.put("type", type);
        RetrofitUtils.getInstance(true).getCheckCode(ParamUtils.getParam(paramMap), new HttpBack<CaptchaTime>() {
            @Override
            public void onSuccess(CaptchaTime captchaTime) {
                // The listener is handed to the activity before startCountDown is called, so it is
                // in place before the countdown starts.
                activity.setCountDownListener(new LoginActivity.CountDownListener() {
                    @Override
                    public void countTimer(long millisUntilFinished) {
                        // The button stays disabled for the whole countdown, so no second code can
                        // be requested until it ends.
                        codeBtn.setEnabled(false);
                        // Adding 999 before dividing rounds up to whole seconds, so the label
                        // never shows 0 while time remains: 59001 ms shows 60, 59000 shows 59 and
                        // 1 ms shows 1.
                        codeBtn.setText("(" + ((millisUntilFinished + 999) / 1000) + ")"
                                + activity.getText(R.string.login_again_get_check_code));
                    }

                    @Override
                    public void countFinish() {
                        // At the end the button is enabled again and the number is dropped from
                        // the label.
                        codeBtn.setEnabled(true);
                        codeBtn.setText(activity.getText(R.string.login_again_get_check_code));
                    }
                });
                // The remaining time comes in seconds and is multiplied as a long, so 60 becomes
                // 60000 ms without int overflow for large values.
                activity.startCountDown(captchaTime.getRemainClock() * 1000L);
            }
        });
    }

    /**
     * 登录成功: keeps the login; sends the local cart to the server once (the reply becomes the
     * cart); then finishes the activity with RESULT_OK.
     */
    static void loginSuccess(final Activity activity, User user) {
        // The login is saved first, so it stands even when the cart sync below fails or times out.
        UserUtils.saveLoginInfo(user);
        // Once a sync has succeeded the flag is set, and later logins skip the upload.
        if (CartUtils.getSynchronizeCartFlag()) {
            finishLogin(activity);
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        // The request carries the local cart and the current community id.
        paramMap.put("cartInfo", CartUtils.getCartInfo());
        paramMap.put("communityId", CommunityUtils.getCurrentCommunityId());
        RetrofitUtils.getInstance(true).synchronizeCart(ParamUtils.getParam(paramMap), new HttpBack<List<SaleProduct>>() {
            @Override
            public void onSuccess(List<SaleProduct> cartList) {
                // The server's list replaces the local cart. The flag is set only on this success
                // path, so a failed or timed-out sync is tried again at the next login.
                CartUtils.setCartInfo(cartList);
                CartUtils.synchronizeCartFlag(true);
                finishLogin(activity);
            }

            @Override
            public void onFailure(String msg) {
                // The base failure handling runs first, then the login finishes anyway.
                super.onFailure(msg);
                finishLogin(activity);
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                finishLogin(activity);
            }
        });
    }

    private static void finishLogin(Activity activity) {
        // getActivity() returns null once the fragment is detached, which a late network reply can
        // meet; then nothing is finished.
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
